// Stand-in for Firebase App Indexing's Indexable, with the builder the app calls.
package com.google.firebase.appindexing;

public class Indexable {
    public static class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public Indexable build() {
            return new Indexable();
        }
    }
}
