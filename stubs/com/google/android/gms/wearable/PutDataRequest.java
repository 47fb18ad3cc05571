/* Stand-in for Google Play services Wearable (not served here): no watch is paired, so a sent data item reaches no device. */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest extends DataItem {
    PutDataRequest(Uri uri, DataMap dataMap) {
        super(uri, dataMap);
    }
}
