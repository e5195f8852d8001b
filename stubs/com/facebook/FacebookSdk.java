/* Stand-in for the Facebook SDK's entry point: initialising it does nothing. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
