// Stand-in for the Play Core in-app update library (not served on Maven Central): there is no
// store here, so the store never offers an update. Only the members the app calls.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
