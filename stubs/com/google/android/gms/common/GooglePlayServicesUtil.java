// Stand-in for Google Play services (not the real library): the services count as installed and up to date.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // This is always SUCCESS here, whatever the device.
        return ConnectionResult.SUCCESS;
    }
}
