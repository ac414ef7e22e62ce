/*
 * Service that shows and removes one overlay button, which opens the profile screen; bound clients
 * get the service through FloatViewBinder and call showFloat and hideFloat on it. The floatButton
 * field is the only state: null means no overlay is attached. Because of this, repeated showFloat
 * calls add nothing, and hideFloat does nothing when no button is shown.
 */
package com.netease.npsdk.sh.floatview;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.profile.NeProfilePortActivity;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The float button over the game that opens the user centre: a small overlay window (the SDK
 * checks the overlay permission before showing it).
 */
public class FloatViewService extends Service {
    private final FloatViewBinder binder = new FloatViewBinder();
    private Button floatButton;

    public class FloatViewBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showFloat() {
        if (floatButton != null) {
            return;
        }
        floatButton = new Button(this);
        floatButton.setText(ResourceUtils.getString(this, "ne_sh_float_user"));
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As NPUserCenter.showUserCenter opens it, from a context outside any task.
                Intent intent = new Intent(FloatViewService.this, ToolUtils.isLandScreen(FloatViewService.this)
                        ? NeProfileActivity.class : NeProfilePortActivity.class);
                intent.putExtra("user_name", UserInfo.getUserName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // From Android O on, app overlay windows must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE
        // is used only below it; FLAG_NOT_FOCUSABLE leaves key input with the game window under
        // the button.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The button sits at the start edge, vertically centred.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatButton, params);
    }

    public void hideFloat() {
        if (floatButton != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatButton);
            // Clearing the field lets a later showFloat build and attach a new button.
            floatButton = null;
        }
    }
}
