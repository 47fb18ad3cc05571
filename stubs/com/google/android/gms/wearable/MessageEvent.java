/* Stand-in for Google Play services Wearable (not served here): no watch is paired, so a sent data item reaches no device. */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();
}
