/*
 * Checks the app-indexing path. The receiver turns an UPDATE_INDEX broadcast into one scheduled
 * job for PkmnIndexingService. The service, when run directly, logs one line per indexed species
 * under the FirebaseAppIndex tag, and the assertions read those lines through ShadowLog. An action
 * other than UPDATE_INDEX must log nothing.
 */
package com.norrora.pocketdexter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String UPDATE_INDEX = "com.google.firebase.appindexing.UPDATE_INDEX";
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void updateIndexBroadcastIndexesEverySpecies() {
        // The receiver only schedules the work through JobScheduler, and exactly one pending job,
        // for PkmnIndexingService, is expected.
        new PkmnIndexingReceiver().onReceive(context, new Intent(UPDATE_INDEX));
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(PkmnIndexingService.class.getName(), jobs.get(0).getService().getClassName());

        PkmnIndexingService service = Robolectric.buildService(PkmnIndexingService.class).create().get();
        // onHandleWork is called directly, bypassing the job queue, so indexing runs synchronously
        // inside the test.
        service.onHandleWork(new Intent(UPDATE_INDEX));
        List<String> indexed = ShadowLog.getLogsForTag("FirebaseAppIndex").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // Each log message is the species name, a space and its page address.
        assertTrue(indexed.contains("Bulbasaur http://monsters.example/pkmn/1"));
        assertTrue(indexed.contains("Pikachu http://monsters.example/pkmn/25"));
    }

    @Test
    public void otherActionsIndexNothing() {
        PkmnIndexingService service = Robolectric.buildService(PkmnIndexingService.class).create().get();
        service.onHandleWork(new Intent(Intent.ACTION_VIEW));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAppIndex").isEmpty());
    }
}
