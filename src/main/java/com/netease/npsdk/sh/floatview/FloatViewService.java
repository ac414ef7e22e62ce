package com.netease.npsdk.sh.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The float button over the game that opens the user centre.
 */
public class FloatViewService extends Service {
    private final FloatViewBinder binder = new FloatViewBinder();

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
        // TODO(issue 4): show the float button.
    }

    public void hideFloat() {
        // TODO(issue 4): hide the float button.
    }
}
