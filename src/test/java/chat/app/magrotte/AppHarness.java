package chat.app.magrotte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import splinter.JCGSQLiteHelper;

import streetview.Edit2;

/**
 * Test support: gives each test a fresh "device" (the app's process statics pointed at this test's
 * application, an empty Firebase stand-in folder, the manifest's providers started) and runs the
 * background tasks and the main looper until the app is quiet.
 */
public final class AppHarness {

    private static final String[] APP_PACKAGES = {"chat/app/magrotte", "splinter", "streetview", "dorlarix",
            "model", "customview", "widgets", "preference", "payprocess", "videocall", "voicemail"};
    private static PausedExecutorService background;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private AppHarness() {
    }

    /** Starts a new device: call it first in every test. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = Files.createTempDirectory("magrotte-firebase").toFile();
        System.setProperty("magrotte.firebase.dir", data.getAbsolutePath());
        System.clearProperty("magrotte.storage.dir");
        background = new PausedExecutorService();
        services.clear();
        ShadowPausedAsyncTask.overrideExecutor(background);
        restartProcess(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return app;
    }

    /** The prefs that registration writes, as a registered user has them. */
    public static void register(String code, String number) {
        prefs().edit().putString("coutrycode", code).putString("numero", number).commit();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches an activity as Android does: the services that its onCreate asks for start once
     * onCreate returns, before anything it posts from onResume runs.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(activity, intent).create();
        startServices();
        if (!c.get().isFinishing()) { // Android skips the rest for a screen that finished in onCreate
            c.start().postCreate(null).resume().visible();
        }
        idle();
        return c;
    }

    /** The sync service is started, as the app and its alarm start it, and runs until quiet. */
    public static void sync() {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, Edit2.class));
        startServices();
        idle();
    }

    /** Starts the services asked for so far; a running one gets the new start command. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> s = services.get(name);
                if (s == null) {
                    s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, s);
                }
                s.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What the Firebase stand-in holds at t_grotte/path, read once as the app reads it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("t_grotte").child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        out[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return out[0];
    }

    /** The bytes that the Storage stand-in holds at path; null when it holds none. */
    public static byte[] stored(String path) {
        final byte[][] out = new byte[1][];
        FirebaseStorage.getInstance().getReference().child(path).getBytes(1 << 24).addOnSuccessListener(b -> out[0] = b);
        idle();
        return out[0];
    }

    /** Runs queued AsyncTasks and main-looper messages until neither has work left. */
    public static void idle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * A new process would load the app's classes afresh: the statics that hold the application, its
     * default preferences or the database helper are pointed at this test's application.
     */
    private static void restartProcess(Application app) throws Exception {
        Field helper = JCGSQLiteHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (Class<?> type : appClasses()) {
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == SharedPreferences.class) {
                    f.set(null, prefs);
                } else if (t == SharedPreferences.Editor.class) {
                    f.set(null, prefs.edit());
                } else if (t == JCGSQLiteHelper.class) {
                    f.set(null, f.get(null) == null ? null : JCGSQLiteHelper.getHelper(app));
                } else if (Context.class.isAssignableFrom(t) && f.get(null) instanceof Application) {
                    f.set(null, app);
                }
            }
        }
    }

    private static List<Class<?>> appClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = AppHarness.class.getClassLoader();
        for (String pkg : APP_PACKAGES) {
            for (URL url : Collections.list(loader.getResources(pkg))) {
                if (!"file".equals(url.getProtocol()) || url.getPath().contains("test-classes")) {
                    continue;
                }
                for (File f : new File(url.toURI()).listFiles()) {
                String name = f.getName();
                    if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                        classes.add(Class.forName(pkg.replace('/', '.') + "." + name.substring(0, name.length() - 6),
                                false, loader));
                    }
                }
            }
        }
        return classes;
    }
}
