// Stand-in for Firebase Storage's UploadTask: a real Task, completed through a TaskCompletionSource.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * An upload. The bytes are stored when the upload is made; on the main thread the progress
 * listeners are then told transferred == total and the task succeeds (or fails). Every add...
 * method returns this task, for chaining.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** How far an upload has got, and the stored object's metadata. */
    public static class TaskSnapshot {

        private final long byteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long byteCount, StorageMetadata metadata) {
            this.byteCount = byteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return byteCount;
        }

        /**
         * The total always equals the bytes transferred, because this stub stores the bytes before
         * any listener runs. Firebase reports transferred counts that grow during an upload, up to
         * the total.
         */
        public long getTotalByteCount() {
            return byteCount;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private TaskSnapshot finished;

    UploadTask() {
    }

    void succeedLater(TaskSnapshot snapshot) {
        // Progress listeners get exactly one call per upload, with the full byte count. Firebase's
        // UploadTask calls them repeatedly while the bytes are sent.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnProgressListener<? super TaskSnapshot>> listeners;
            synchronized (this) {
                finished = snapshot;
                listeners = new ArrayList<>(progressListeners);
            }
            for (OnProgressListener<? super TaskSnapshot> listener : listeners) {
                listener.onProgress(snapshot);
            }
            source.setResult(snapshot);
        });
    }

    void failLater(Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> source.setException(error));
    }

    /** Called on the main thread; a listener added after the upload is told at once (posted). */
    public synchronized UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        if (finished != null) {
            TaskSnapshot snapshot = finished;
            new Handler(Looper.getMainLooper()).post(() -> listener.onProgress(snapshot));
        }
        return this;
    }

    /** Never called: the stand-in's uploads don't pause. */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        // The listener is dropped rather than stored. Firebase's UploadTask keeps it and calls it
        // when the upload is paused with pause().
        return this;
    }

    private Task<TaskSnapshot> task() {
        return source.getTask();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(OnCanceledListener listener) {
        task().addOnCanceledListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task().addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task().addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> continuation) {
        return task().continueWith(continuation);
    }

    @Override
    public <R> Task<R> continueWith(Executor executor, Continuation<TaskSnapshot, R> continuation) {
        return task().continueWith(executor, continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) {
        return task().continueWithTask(continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor executor, Continuation<TaskSnapshot, Task<R>> continuation) {
        return task().continueWithTask(executor, continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> continuation) {
        return task().onSuccessTask(continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TaskSnapshot, R> continuation) {
        return task().onSuccessTask(executor, continuation);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        // Stays false here, because the shown code only ever sets a result or an exception on the
        // source. Firebase's UploadTask can be cancelled with cancel().
        return task().isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }
}
