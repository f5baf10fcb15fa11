// The start command (see README): starts the stand-in backend, opens the app's launcher activity in
// Robolectric as the launcher does, follows it to the screen that it opens and prints that screen.
package com.fennenia.ortel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenia.ortel.Parsers.JSONParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0, used when the backend.port property is unset, lets BackendServer pick a free
        // port, so the address is always read back through url() rather than built from the
        // property.
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty(JSONParser.BACKEND, backend.url());
        // AsyncTask work is queued on this paused executor instead of running at once, so no
        // background task runs until runAll is called.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent for the app's own package carries an explicit component, which open
        // needs to find the activity class.
        Activity splash = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Runs the queued background tasks on this thread; idling the main looper next delivers
        // their completions, so whatever the first screen does with their results, such as
        // starting another activity, happens before the next started intent is read.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // If the first screen started nothing, this intent is null and open fails with a
        // NullPointerException on getComponent.
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Backend: " + backend.url());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        backend.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, and
        // the given intent becomes its getIntent().
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs whatever was posted to the main thread during setup, so the returned activity has
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an empty EditText with hint "Password"
            // prints "  Password"; with neither text nor hint nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, and every printed line gets the same two-space indent
            // whatever its depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
