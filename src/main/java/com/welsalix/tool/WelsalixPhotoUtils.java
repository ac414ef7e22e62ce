/*
 * Shows a three-item dialog and routes the choice. Camera and album each start an activity for
 * result under requestCode, and the answer then reaches the web view through the activity's
 * onActivityResult. Either cancel route calls client.onActivityResult straight away with
 * RESULT_CANCELED and no data. The caller must supply imageUri, for example from FileProvider7,
 * before the dialog opens, because the camera writes to it.
 */
package com.welsalix.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Lets the user answer a page's file chooser with a camera photo or an album picture. The choice
 * comes back to BolrendWebView.onActivityResult under requestCode; cancelling answers the page at
 * once with RESULT_CANCELED.
 */
public class WelsalixPhotoUtils {

    public void popupDialog(final Activity activity, final Uri imageUri, final int requestCode,
                            final BolrendWebView.CustomWebChromeClient client) {
        // which in onClick is the index here: 0 camera, 1 album, 2 cancel, so reordering this
        // array changes the routing.
        String[] items = {activity.getString(R.string.tool_take_photo), activity.getString(R.string.tool_choose_album),
                activity.getString(R.string.tool_cancel)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full image to imageUri, so
                            // the returned Intent may carry no data and the photo must be read
                            // from imageUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // These flags let the camera app write to the content Uri it was
                            // given.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivityForResult(intent, requestCode);
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            // Picks from the shared image store; the chosen item's Uri comes back
                            // as the result's data.
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            // Choosing the cancel item dismisses the dialog rather than cancelling
                            // it, so onCancel does not run as well and the page is answered only
                            // once.
                            client.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back key or a touch outside also answers the page, so its file chooser
                        // is never left waiting.
                        client.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                    }
                })
                .show();
    }
}
