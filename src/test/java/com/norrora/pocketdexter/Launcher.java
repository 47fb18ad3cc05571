package com.norrora.pocketdexter;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line entry point: runs {@link ScreenLauncher} under Robolectric outside surefire. */
public final class Launcher {
    public static void main(String[] args) {
        try { // the stand-in sprite host that the app's downloads go to (R.string.sprite_host)
            spritehost.SpriteServer.start(spritehost.SpriteServer.DEFAULT_PORT);
        } catch (java.io.IOException e) {
            System.err.println("sprite server not started (" + e + "); another one may be serving");
        }
        Result result = new JUnitCore().run(ScreenLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
