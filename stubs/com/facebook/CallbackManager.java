// Stand-in for the Facebook SDK (not the real library): the host's hand-over of activity results, none of which is Facebook's here.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private CallbackManager() {
    }

    /** Logins are answered directly (see LoginManager), so no activity result is ever Facebook's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
