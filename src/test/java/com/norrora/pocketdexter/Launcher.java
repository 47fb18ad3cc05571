package com.norrora.pocketdexter;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry point: runs {@link ScreenLauncher} under Robolectric outside surefire. */
public final class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ScreenLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
