// Stand-in for the Play Core in-app update library (not served on Maven Central): there is no
// store here, so the store never offers an update. Only the members the app calls.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int UNKNOWN = 0;
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
