// Stand-in for Firebase Realtime Database (FirebaseDatabase): a local tree in a JSON file, no server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandInData;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One tree per folder, kept in memory and saved to firebase-database.json in that folder after
 * every write. The folder is the system property magrotte.firebase.dir, else the app's files
 * folder. Every listener, completion listener and task result is delivered on the main thread,
 * for every write made by any part of the app.
 */
public class FirebaseDatabase {

    static final String FILE_NAME = "firebase-database.json";

    private static final Map<File, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final File file;
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(File folder) {
        file = new File(folder, FILE_NAME);
        root = load(file);
    }

    /** The database of the folder named now by magrotte.firebase.dir (or the app's files folder). */
    public static FirebaseDatabase getInstance() {
        // The property is read on every call, so changing it later gives another database; the
        // library's getInstance returns the one instance of the default app.
        File folder = StandInData.databaseFolder().getAbsoluteFile();
        synchronized (INSTANCES) {
            FirebaseDatabase database = INSTANCES.get(folder);
            if (database == null) {
                database = new FirebaseDatabase(folder);
                INSTANCES.put(folder, database);
            }
            return database;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    private static Object load(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return Nodes.fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Can't read " + file, e);
        }
    }

    private void save(Object tree) throws IOException, JSONException {
        file.getParentFile().mkdirs();
        File temporary = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            out.write(Nodes.toJsonText(tree).getBytes(StandardCharsets.UTF_8));
        }
        if (!temporary.renameTo(file)) {
            throw new IOException("Can't replace " + file);
        }
    }

    synchronized void listen(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        List<Runnable> events = new ArrayList<>();
        registration.start(root, events);
        post(events);
    }

    synchronized void readOnce(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = query.snapshot(root);
        post(Collections.singletonList(() -> listener.onDataChange(snapshot)));
    }

    synchronized void unlisten(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** Applies the changes (path to node, null removes), saves, then reports on the main thread. */
    synchronized void write(Map<List<String>, Object> changes, DatabaseReference ref,
                            DatabaseReference.CompletionListener listener, TaskCompletionSource<Void> done) {
        Object next = root;
        // Changes are applied in the map's iteration order, so with overlapping paths such as "a"
        // and "a/b" the result depends on that order; the library's updateChildren rejects
        // overlapping paths with a DatabaseException instead.
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            next = Nodes.put(next, change.getKey(), 0, change.getValue());
        }
        List<Runnable> events = new ArrayList<>();
        DatabaseError error = null;
        // A write that can't be saved leaves root unchanged and raises no listener events, only
        // the error; the library shows a write to listeners at once and reverts it if the server
        // rejects it.
        try {
            save(next);
            Object before = root;
            root = next;
            for (Registration registration : registrations) {
                registration.update(before, next, events);
            }
        } catch (IOException | JSONException e) {
            error = new DatabaseError("Can't save " + file + ": " + e.getMessage());
        }
        DatabaseError result = error;
        // The completion listener and task are posted after this write's listener events and
        // depend only on the local save, not on a server acknowledgement as in the library.
        events.add(() -> {
            if (listener != null) {
                listener.onComplete(result, ref);
            }
            if (result == null) {
                done.setResult(null);
            } else {
                done.setException(result.toException());
            }
        });
        post(events);
    }

    private static void post(List<Runnable> events) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            main.post(event);
        }
    }

    /** A listener on a query; it is told nothing more once removed. */
    private static final class Registration {

        final Query query;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void start(Object root, List<Runnable> events) {
            if (listener instanceof ValueEventListener) {
                value(query.snapshot(root), events);
                return;
            }
            String previous = null;
            for (Map.Entry<String, Object> child : query.children(root)) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String before = previous;
                events.add(() -> {
                    if (active) {
                        ((ChildEventListener) listener).onChildAdded(snapshot, before);
                    }
                });
                previous = child.getKey();
            }
        }

        void update(Object oldRoot, Object newRoot, List<Runnable> events) {
            if (Nodes.get(oldRoot, query.path) == Nodes.get(newRoot, query.path)) {
                return;
            }
            if (listener instanceof ValueEventListener) {
                DataSnapshot now = query.snapshot(newRoot);
                if (!Objects.equals(query.value(oldRoot), now.node())) {
                    value(now, events);
                }
                return;
            }
            ChildEventListener children = (ChildEventListener) listener;
            Map<String, Object> before = asMap(query.children(oldRoot));
            Map<String, Object> after = asMap(query.children(newRoot));
            Map<String, String> previous = previousKeys(new ArrayList<>(after.keySet()));
            List<String> kept = new ArrayList<>(before.keySet());
            kept.retainAll(after.keySet());
            Map<String, String> previousBefore = previousKeys(kept);
            kept = new ArrayList<>(after.keySet());
            kept.retainAll(before.keySet());
            Map<String, String> previousAfter = previousKeys(kept);
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    events.add(() -> {
                        if (active) {
                            children.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            for (Map.Entry<String, Object> child : after.entrySet()) {
                if (!before.containsKey(child.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    String at = previous.get(child.getKey());
                    events.add(() -> {
                        if (active) {
                            children.onChildAdded(snapshot, at);
                        }
                    });
                }
            }
            for (Map.Entry<String, Object> child : after.entrySet()) {
                String key = child.getKey();
                if (before.containsKey(key) && !before.get(key).equals(child.getValue())) {
                    DataSnapshot snapshot = new DataSnapshot(key, child.getValue());
                    String at = previous.get(key);
                    boolean moved = !Objects.equals(previousBefore.get(key), previousAfter.get(key));
                    events.add(() -> {
                        if (active && moved) {
                            children.onChildMoved(snapshot, at);
                        }
                        if (active) {
                            children.onChildChanged(snapshot, at);
                        }
                    });
                }
            }
        }

        private void value(DataSnapshot snapshot, List<Runnable> events) {
            events.add(() -> {
                if (active) {
                    ((ValueEventListener) listener).onDataChange(snapshot);
                }
            });
        }

        private static Map<String, Object> asMap(List<Map.Entry<String, Object>> children) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                map.put(child.getKey(), child.getValue());
            }
            return map;
        }

        /** Each key's previous key in keys (null for the first). */
        private static Map<String, String> previousKeys(List<String> keys) {
            Map<String, String> previous = new HashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                previous.put(keys.get(i), i == 0 ? null : keys.get(i - 1));
            }
            return previous;
        }
    }
}
