/* Stand-in for Firebase App Indexing (not served here): what is indexed is kept in the process, in the log. */
package com.google.firebase.appindexing;

import android.util.Log;

public final class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            Log.i("FirebaseAppIndex", indexable.name + " " + indexable.url);
        }
    }
}
