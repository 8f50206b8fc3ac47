/*
 * Stands in for the uni-app runtime's SDK instance (the page a native module is called from):
 * the host creates it around its activity; modules read the activity through getContext().
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
