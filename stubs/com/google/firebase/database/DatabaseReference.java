// Stand-in for Firebase Realtime Database's DatabaseReference.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One location of the tree, to read, listen to and write. */
public class DatabaseReference extends Query {

    /** Reports the end of a write on the main thread; error is null when it succeeded. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastPushTail = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, false, null, null);
    }

    /** The location at path below this one; path may hold "/" but not '.', '#', '$', '[' or ']'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Nodes.append(path, Nodes.parsePath(pathString)));
    }

    /** A new child whose key is unique and sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return new DatabaseReference(database, Nodes.append(path, Collections.singletonList(nextPushKey())));
    }

    /** The last key of this location, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, Nodes.fromApp(value)), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(path, Nodes.fromApp(value)), listener);
    }

    /** Writes each value at its path (relative to here, may hold "/") in one change. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<List<String>, Object> changes = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(Nodes.append(path, Nodes.parsePath(entry.getKey())), Nodes.fromApp(entry.getValue()));
        }
        write(changes, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private Task<Void> write(Map<List<String>, Object> changes, CompletionListener listener) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        database.write(changes, this, listener, done);
        return done.getTask();
    }

    /** 8 characters of the time in milliseconds, then 12 that are random or count up within a millisecond. */
    private static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastPushTail.length - 1;
            while (i >= 0 && lastPushTail[i] == PUSH_CHARS.length() - 1) {
                lastPushTail[i--] = 0;
            }
            if (i < 0) {
                now++;
            } else {
                lastPushTail[i]++;
            }
        } else {
            for (int i = 0; i < lastPushTail.length; i++) {
                lastPushTail[i] = RANDOM.nextInt(PUSH_CHARS.length());
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < lastPushTail.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushTail[i]);
        }
        return new String(key);
    }

    @Override
    public String toString() {
        return "DatabaseReference /" + String.join("/", path);
    }
}
