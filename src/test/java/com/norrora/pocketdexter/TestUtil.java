package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

public final class TestUtil {
    private TestUtil() {}

    /** Idles the main looper until the condition holds (work done on Dispatchers.IO posts back to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /**
     * Forgets the snackbar that an earlier test left showing: its timeout went with that test's
     * looper, and a new snackbar waits behind it held only weakly, so a GC can drop the new one.
     */
    public static void forgetSnackbars() throws ReflectiveOperationException {
        Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method getInstance = type.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object manager = getInstance.invoke(null);
        for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(manager, null);
        }
    }

    /** First view of the given class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
