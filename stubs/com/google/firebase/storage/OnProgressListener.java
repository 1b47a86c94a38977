// Stand-in for Firebase Storage's OnProgressListener.
package com.google.firebase.storage;

/** Told how far a transfer has got. */
public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
