/*
 * Feeds a watch data item straight into MessageService and checks what it starts, depending on how
 * important the app's process is reported to be. appProcess sets the process list that
 * ActivityManager returns, and changed wraps a single item as one TYPE_CHANGED event. When the
 * process is only cached, the service is expected to launch WelcomeActivity with the item's id,
 * form and lang, and that splash then opens the Pokédex list together with the chosen Pokémon's
 * screen. When the app is in front, nothing is started.
 */
package com.norrora.pocketdexter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.norrora.pocketdexter.activities.PkmnActivity;
import com.norrora.pocketdexter.activities.PokedexActivity;
import com.norrora.pocketdexter.activities.WelcomeActivity;
import com.norrora.pocketdexter.tools.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * A minimal DataEvent that reports only its type and its item.
     */
    private static DataEventBuffer changed(DataItem item) {
        return new DataEventBuffer(Collections.singletonList(new DataEvent() {
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataItem getDataItem() { return item; }
        }));
    }

    /**
     * The ActivityManager shadow returns just this one process, named after the app's package, so
     * any check of running processes sees the given importance.
     */
    private void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void watchDataItemOpensThatPokemon() throws Exception {
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // A /message item carrying id, form and lang in its data map.
        PutDataMapRequest request = PutDataMapRequest.create("/message");
        request.getDataMap().putInt("id", 25);
        request.getDataMap().putInt("form", 0);
        request.getDataMap().putInt("lang", 8);
        Robolectric.buildService(MessageService.class).create().get().onDataChanged(changed(request.asPutDataRequest()));

        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(25, start.getIntExtra("pkmnId", -1));
        assertEquals(0, start.getIntExtra("formId", -1));
        assertEquals(8, start.getIntExtra("lang", -1));

        // the splash opens the list with that Pokémon's screen on top
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        // Each round moves the clock 50 ms so delayed splash work runs; idleUntil gives up after
        // about 500 rounds.
        TestUtil.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return splash.isFinishing();
        });
        Map<String, Intent> started = new HashMap<>();
        // Drains every activity the splash started and keys them by class, so their order does not
        // matter.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            started.put(next.getComponent().getClassName(), next);
        }
        // Exactly two are expected: the list and the Pokémon screen, the latter carrying pkmnId
        // 25.
        assertEquals(2, started.size());
        assertTrue(started.containsKey(PokedexActivity.class.getName()));
        Intent pkmn = started.get(PkmnActivity.class.getName());
        assertEquals(25, pkmn.getIntExtra("pkmnId", -1));
    }

    @Test
    public void appInFrontIsNotRelaunched() {
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Even an empty /message item starts nothing while the process is in the foreground.
        Robolectric.buildService(MessageService.class).create().get()
                .onDataChanged(changed(PutDataMapRequest.create("/message").asPutDataRequest()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
