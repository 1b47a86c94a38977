// Stand-in for Firebase App Indexing's Indexable.
package com.google.firebase.appindexing;

/** Content of the app that can be put in the on-device index. */
public interface Indexable {
}
