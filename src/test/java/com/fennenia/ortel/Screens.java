package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.fennenia.ortel.Activities.BaseActivity;
import com.fennenia.ortel.Activities.LauncherActivity;
import com.fennenia.ortel.Activities.LoginActivity;
import com.fennenia.ortel.Parsers.JSONParser;
import com.fennenia.ortel.Util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.backend.BackendServer;

/**
 * Runs each test against a fresh stand-in backend, with the app's background tasks held until
 * settle() runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    protected BackendServer backend;
    private PausedExecutorService background;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(JSONParser.BACKEND, backend.url());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Constants.page_status = "";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the background tasks, and what they start in turn, until none is left. */
    protected void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen that the activity started last, opened. */
    protected <T extends Activity> T next(Activity activity) throws Exception {
        return open(shadowOf(activity).getNextStartedActivity());
    }

    protected static String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The splash screen as the launcher opens it, run through to the login screen. */
    protected LoginActivity launch() throws Exception {
        return next(open(new Intent(Intent.ACTION_MAIN).setClassName("com.fennenia.ortel", LauncherActivity.class.getName())));
    }

    protected BaseActivity login(String id, String password) throws Exception {
        LoginActivity login = launch();
        type(login, R.id.customer_id_edt, id);
        type(login, R.id.password_edt, password);
        click(login, R.id.login_button);
        return next(login);
    }

    /** The login screen's quick pay with the customer id typed and fetched: QuickPayActivity. */
    protected Activity quickPay(String id) throws Exception {
        LoginActivity login = launch();
        click(login, R.id.quick_pay_lay);
        Activity quick = next(login);
        type(quick, R.id.customer_id_edt, id);
        click(quick, R.id.fetch_button);
        return quick;
    }

    /**
     * Opens the screen, picks the menu items, then closes it: each banner Timer thread that it
     * started has ended.
     */
    protected void assertTimersEndWhenClosed(Class<? extends Activity> screen, int... menuItems) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        for (int item : menuItems) {
            menu(controller.get(), item);
        }
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertFalse(timers.isEmpty());
        controller.pause().stop().destroy();
        for (Thread timer : timers) {
            timer.join(5000);
            assertFalse(timer.getName(), timer.isAlive());
        }
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Picks an options-menu item and settles. */
    protected void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    /** The fragment shown in BaseActivity's frame_layout. */
    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Presses the button with the fields empty: each field in turn gets its error, and is filled
     * before the next press.
     */
    protected void assertErrorsInTurn(Activity activity, int button, int[] fields, String... errors) {
        for (int i = 0; i < fields.length; i++) {
            click(activity, button);
            assertEquals(errors[i], error(activity, fields[i]));
            type(activity, fields[i], "1001");
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
