/* Stand-in for Google Play services Wearable (not served here): no watch is paired, so a sent data item reaches no device. */
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {
    DataClient() {
    }

    /** Completes at once with the item as stored locally; with no paired node it goes nowhere. */
    public Task<DataItem> putDataItem(PutDataRequest request) {
        Log.i("Wearable", "data item " + request.getUri() + " " + request.dataMap + " (no paired node)");
        return Tasks.forResult(request);
    }
}
