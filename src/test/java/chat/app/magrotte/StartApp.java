package chat.app.magrotte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import streetview.Num;

/**
 * The start command (README): launches the app's launcher activity in Robolectric as Android
 * would, follows the screens it opens, prints the texts on each screen and writes a screenshot of
 * it under target/. With -Dnumber (and -Dcode) it registers that number on the registration screen
 * and shows the four pages of the home screen. The Firebase data stay in target/magrotte-firebase,
 * so a later run finds the registered person. Its name does not end in Test: plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = AppHarness.start();
        for (File old : new File("target").listFiles((dir, name) -> name.startsWith("screen-") && name.endsWith(".png"))) {
            old.delete();
        }
        File data = new File("target/magrotte-firebase");
        data.mkdirs();
        System.setProperty("magrotte.firebase.dir", data.getAbsolutePath());
        // Android starts the manifest's content providers with the app's process.
        PackageManager pm = app.getPackageManager();
        int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), flags).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = pm.queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(main.activityInfo.packageName, main.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = follow(AppHarness.launch(Class.forName(main.activityInfo.name).asSubclass(Activity.class), launcher).get());
        show(screen, "");

        String number = System.getProperty("number");
        if (screen instanceof Num && number != null) {
            String code = System.getProperty("code");
            if (code != null) {
                ((EditText) screen.findViewById(R.id.cod)).setText(code);
            }
            // A touch on the number box sets the country picker from the code box.
            long t = SystemClock.uptimeMillis();
            View box = screen.findViewById(R.id.numero);
            box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ((EditText) box).setText(number);
            screen.findViewById(R.id.validatex).performClick();
            AppHarness.idle();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                shot(dialog, "Num-confirm");
                ArrayList<View> ok = new ArrayList<>();
                dialog.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
                ok.get(0).performClick();
                AppHarness.idle();
            }
            screen = follow(screen);
            if (screen instanceof MainActivity) {
                for (int page = 0; page < MainActivity.mPager.getAdapter().getCount(); page++) {
                    MainActivity.mPager.setCurrentItem(page, false);
                    AppHarness.idle();
                    show(screen, "-" + MainActivity.mPager.getAdapter().getPageTitle(page));
                }
            } else {
                show(screen, "");
            }
        }
    }

    /** Follows the screens that open while the current one closes; returns the one left showing. */
    private static Activity follow(Activity screen) {
        Intent next;
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            try {
                screen = AppHarness.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return screen;
    }

    /** Prints the texts that are on screen, then writes the screenshot. */
    private void show(Activity screen, String part) throws Exception {
        String name = screen.getClass().getSimpleName() + part;
        System.out.println("== " + name + " ==");
        View root = screen.getWindow().getDecorView();
        print(root);
        shot(root, name);
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (++shots) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screenshot " + file.getPath() + ")");
    }
}
