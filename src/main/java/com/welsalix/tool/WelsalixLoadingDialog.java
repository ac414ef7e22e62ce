/*
 * Shows a transparent, untitled dialog whose image spins without end. getInstance builds it with
 * the Activity constructor. onCreate sets up the window and the animation, and onStart starts the
 * animation. show only goes ahead while that Activity is still alive and not finishing.
 */
package com.welsalix.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.lang.ref.WeakReference;

/**
 * Loading spinner dialog kept as one static instance, tied to the Activity last passed to
 * getInstance until ClearInstance is called.
 */
public class WelsalixLoadingDialog extends Dialog {

    private ImageView iv_ing;
    private AnimationSet animationSet;
    /**
     * Set only by the Activity constructor, which is the only one getInstance uses; show and
     * getInstance both read it.
     */
    private WeakReference<Activity> activityWeakReference;

    private static WelsalixLoadingDialog instance = null;

    /**
     * A call with another Activity than the instance's makes a new instance for that Activity.
     */
    public static WelsalixLoadingDialog getInstance(Activity context) {
        // The Activity is compared by reference. Once it is collected, get returns null, so any
        // non-null argument gets a new instance. The old instance is replaced, not dismissed.
        if (instance == null || instance.activityWeakReference.get() != context) {
            instance = new WelsalixLoadingDialog(context);
        }
        return instance;
    }

    public static void ClearInstance() {
        instance = null;
    }

    private WelsalixLoadingDialog(@NonNull Activity activity) {
        super(activity);
        activityWeakReference = new WeakReference<>(activity);
    }

    private WelsalixLoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private WelsalixLoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, which is why the window is set up
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setDimAmount(0.0f);
        setContentView(R.layout.dialog_loading);
        // The back key cancels the dialog; a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        iv_ing = findViewById(R.id.iv_ing);

        loadIng();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Relies on onCreate having set iv_ing and animationSet; Dialog calls onCreate before the
        // first onStart.
        iv_ing.startAnimation(animationSet);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadIng() {
        animationSet = new AnimationSet(true);
        // Each 1000 ms cycle turns the image from 0 to 120 degrees about its center, then starts
        // again at 0, repeating without limit.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 120, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1000);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(rotateAnimation);
    }

    @Override
    public void show() {
        // Skipped when the Activity is gone or finishing, so no window is added for it.
        if (activityWeakReference.get() != null && !activityWeakReference.get().isFinishing()) {
            super.show();
        }
    }
}
