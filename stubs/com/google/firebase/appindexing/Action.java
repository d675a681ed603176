// Stand-in for Firebase App Indexing's Action: a name and a URL.
package com.google.firebase.appindexing;

public class Action {
    public Action(String name, String url) {
    }
}
