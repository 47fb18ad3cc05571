/* Stand-in for Firebase App Indexing's Indexable (not served here). */
package com.google.firebase.appindexing;

public final class Indexable {
    final String name;
    final String url;

    private Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public static final class Builder {
        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, url);
        }
    }
}
