// Stand-in for Firebase Storage's StorageMetadata (with its old getDownloadUrl()).
package com.google.firebase.storage;

import android.net.Uri;

/** What is known about a stored object. */
public class StorageMetadata {

    private final Uri downloadUrl;

    StorageMetadata(Uri downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** A file:// Uri of the stored object. */
    public Uri getDownloadUrl() {
        return downloadUrl;
    }
}
