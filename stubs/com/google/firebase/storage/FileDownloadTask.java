// Stand-in for Firebase Storage's FileDownloadTask; only its TaskSnapshot is used by the app.
package com.google.firebase.storage;

/** A download into a local file. */
public class FileDownloadTask {

    /** How far a download into a file has got. */
    public static class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        public TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
