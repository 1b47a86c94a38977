package chat.app.magrotte;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import streetview.Num;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @Test
    public void unregisteredUserGoesToRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Num.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registeredUserSeesHome() {
        AppHarness.register("33", "612345678");
        AppHarness.launch(MainActivity.class, null);
        assertEquals(4, MainActivity.mPager.getAdapter().getCount());
        assertNotNull(MainActivity.tt);
    }
}
