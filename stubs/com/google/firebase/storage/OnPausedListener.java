// Stand-in for Firebase Storage's OnPausedListener.
package com.google.firebase.storage;

/** Told when a transfer pauses; the stand-in's transfers never pause. */
public interface OnPausedListener<ProgressT> {

    void onPaused(ProgressT snapshot);
}
