/* Stand-in for Google Play services' Task (not served here): a result that is already complete. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
