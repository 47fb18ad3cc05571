/* Stand-in for Google Play services Wearable (not served here): no watch is paired, so a sent data item reaches no device. */
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;

    int getType();

    DataItem getDataItem();
}
