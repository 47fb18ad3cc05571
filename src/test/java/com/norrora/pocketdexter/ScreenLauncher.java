package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * "Runs the app" on the Robolectric host: starts an activity, follows each activity that a screen
 * starts, optionally clicks views, prints the last screen's view tree and saves a PNG drawn by Robolectric's native graphics. Not a test (its name matches no
 * surefire pattern); started by {@link Launcher#main} (mvn exec:exec@launch) or by
 * mvn test -Dtest=ScreenLauncher. System properties:
 *   poc.activity   activity class (default: the launcher activity, WelcomeActivity)
 *   poc.extras     extras, name=value,... (an int when the value is a number, else a string)
 *   poc.clicks     view id names to click in turn (e.g. fab_info)
 *   poc.qualifiers Robolectric device qualifiers (default w360dp-h640dp-xhdpi)
 *   poc.out        PNG file (default target/screens/ActivityName.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        RuntimeEnvironment.setQualifiers(prop("poc.qualifiers", "w360dp-h640dp-xhdpi"));
        String activityName = prop("poc.activity", "com.norrora.pocketdexter.activities.WelcomeActivity");
        Class<? extends Activity> type = Class.forName(activityName).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (String extra : prop("poc.extras", "").split(",")) {
            if (extra.contains("=")) {
                String[] kv = extra.split("=", 2);
                String value = kv[1].trim();
                if (value.matches("-?\\d+")) intent.putExtra(kv[0].trim(), Integer.parseInt(value));
                else intent.putExtra(kv[0].trim(), value);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        settle();
        // follow the screens that each screen starts (the splash leads to the main screen)
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> nextType = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + nextType.getSimpleName());
            type = nextType;
            controller = Robolectric.buildActivity(nextType, next).setup();
            activity = controller.get();
            settle();
        }
        {
            for (String click : prop("poc.clicks", "").split(",")) {
                if (click.isBlank()) continue;
                int id = activity.getResources().getIdentifier(click.trim(), "id", activity.getPackageName());
                View v = activity.findViewById(id);
                if (v == null) throw new IllegalArgumentException("no view with id " + click);
                System.out.println("click " + click);
                v.performClick();
                settle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("=== view tree of " + activity.getClass().getSimpleName() + " ===");
            print(root, "");

            Bitmap bitmap;
            try {
                // Robolectric composes all windows (dialogs, bottom sheets) as on a screen; but in
                // 4.18.1 it calls List.getFirst() (Java 21) and fails on Java 17
                bitmap = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
            } catch (Throwable e) {
                bitmap = drawAllWindows(root);
            }
            File out = new File(prop("poc.out", "target/screens/" + type.getSimpleName() + ".png"));
            File dir = out.getAbsoluteFile().getParentFile();
            if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("cannot create " + dir);
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out.getAbsolutePath());
        }
    }

    /** Draws every window's root view (activity, then dialogs) at its place on the screen. */
    private static Bitmap drawAllWindows(View activityRoot) {
        Bitmap bitmap = Bitmap.createBitmap(activityRoot.getWidth(), activityRoot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        java.util.List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (View r : roots) {
            if (r.getVisibility() != View.VISIBLE || r.getWidth() == 0) continue;
            android.view.ViewGroup.LayoutParams lp = r.getLayoutParams();
            if (r != activityRoot && lp instanceof android.view.WindowManager.LayoutParams
                    && (((android.view.WindowManager.LayoutParams) lp).flags
                        & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                int alpha = (int) (255 * ((android.view.WindowManager.LayoutParams) lp).dimAmount);
                canvas.drawColor(android.graphics.Color.argb(alpha, 0, 0, 0));
            }
            int[] loc = new int[2];
            r.getLocationOnScreen(loc);
            canvas.save();
            canvas.translate(loc[0], loc[1]);
            r.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static String prop(String name, String def) {
        String v = System.getProperty(name);
        return v == null || v.isBlank() ? def : v;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) { // let coroutines on Dispatchers.IO finish and post back
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // animations
    }

    private static void print(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
