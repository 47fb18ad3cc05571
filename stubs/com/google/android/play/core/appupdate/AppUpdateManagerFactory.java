// Stand-in for the Play Core in-app update library (not served on Maven Central): there is no
// store here, so the store never offers an update. Only the members the app calls.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
