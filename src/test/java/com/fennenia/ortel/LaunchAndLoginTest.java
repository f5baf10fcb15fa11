/*
 * Tests the splash screen's three exits and the login step. With the backend up, the splash stores
 * banner URLs and opens login. With a stored login flag, it opens BaseActivity instead. With the
 * backend stopped, it shows a failure toast and still opens login. Login is checked through the
 * profile and bill fields it writes to default shared preferences.
 */
package com.fennenia.ortel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.fennenia.ortel.Activities.LauncherActivity;
import com.fennenia.ortel.Activities.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LaunchAndLoginTest extends Screens {

    /**
     * These are the same default preferences the app reads, so a value put here is seen by the
     * splash.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashStoresBannersAndOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, launch().getClass());
        assertTrue(prefs().getString("BannerImage", "").contains("/banners/1.png"));
    }

    @Test
    public void splashOpensHomeWhenLoggedIn() throws Exception {
        // commit writes synchronously, so the flag is in place before the splash starts and reads
        // it.
        prefs().edit().putBoolean("Login_Status", true).commit();
        Activity splash = open(new Intent().setClassName("com.fennenia.ortel", LauncherActivity.class.getName()));
        assertEquals("BaseActivity", nextScreen(splash));
    }

    @Test
    public void splashShowsFailureAndOpensLoginWithoutBanners() throws Exception {
        // Stopping the backend before the splash opens makes its banner request fail.
        backend.stop();
        Activity splash = open(new Intent().setClassName("com.fennenia.ortel", LauncherActivity.class.getName()));
        assertToast("Please try after sometimes");
        assertEquals(LoginActivity.class, next(splash).getClass());
    }

    @Test
    public void loginBannerTimerEndsWhenClosed() throws Exception {
        assertTimersEndWhenClosed(LoginActivity.class);
    }

    @Test
    public void loginStoresProfileAndOpensHome() throws Exception {
        login("1001", "ortel123");
        assertToast("Login Successful");
        assertEquals("1001", prefs().getString("VC_MEMBERSHIP_NO", null));
        assertEquals("799.00", prefs().getString("WEB_TOTAL_BILL_AMOUNT", null));
        assertTrue(prefs().getString("LOCATION_MAP", "").contains("Bhubaneswar"));
    }
}
