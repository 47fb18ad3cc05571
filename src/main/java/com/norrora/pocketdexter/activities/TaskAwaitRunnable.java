/*
 * Waits on a Play services task until it ends, printing any exception, including an interruption,
 * instead of passing it on.
 */
package com.norrora.pocketdexter.activities;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

// Blocks on the given task from a background thread
final class TaskAwaitRunnable implements Runnable {
    final Task task;

    TaskAwaitRunnable(Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            Tasks.await(this.task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
