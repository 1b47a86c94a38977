package chat.app.magrotte;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the running Application in a static so
 * that classes whose static fields need a Context (settings, database helper, icons) can reach it.
 * The reference is set in attachBaseContext, before onCreate and before any activity, service or
 * receiver of the app is created.
 */
public class AppData extends Application {

    private static AppData instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The application context. Its default SharedPreferences are the ones getInstance() reaches.
     */
    public static Context getAppContext() {
        return instance;
    }

    /**
     * The running application, the same object as getAppContext().
     */
    public static Context getInstance() {
        return instance;
    }
}
