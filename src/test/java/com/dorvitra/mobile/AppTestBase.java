package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import com.dorvitra.mobile.utils.Server;
import com.dorvitra.mobile.activities.ActivityHostFragment;
import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import site.Site;

/**
 * Base of the app's tests: one site stand-in per JVM on a free port, with site.url pointing the
 * app at it before Server is first loaded, and helpers that let the app's threads finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostedActivity.class, ShadowGifTextView.class})
public abstract class AppTestBase {
    protected static Site site;

    @BeforeClass
    public static void startSite() {
        if (site == null) {
            site = Site.start(0);
            System.setProperty("site.url", site.baseUrl());
        }
    }

    /**
     * The app talks to the site on plain threads (new Thread(), named Thread-N), hands each reply
     * to the main looper and stores the session cookie after it. A test's requests end in that
     * test: a late reply would otherwise run in the next one, on this test's screens, and could
     * store this test's member's cookie over the next login.
     */
    @After
    public void letThisTestsRequestsEnd() {
        letRequestsEnd();
    }

    /**
     * Runs the main looper until no request thread runs, and once more after the last has ended,
     * since a thread posts its reply as it ends (a reply may start another request).
     */
    static void letRequestsEnd() {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            boolean ended = requestThreads().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            if (ended && requestThreads().isEmpty()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the app's requests still run: " + requestThreads());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static List<Thread> requestThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Thread-")).collect(Collectors.toList());
    }

    /**
     * Types the email and password into the login form and taps Log in, once the form's own
     * start-up requests have ended: they carry the previous member's cookie, and a late reply
     * would store it over this login's.
     */
    static void typeLogin(Activity login, String email, String password) {
        letRequestsEnd();
        ((EditText) login.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.loginButton));
    }

    /** Logs in through the login form and starts the MainActivity that it opens. */
    static ActivityController<MainActivity> logInThroughTheForm(String email, String password) {
        Server.setAccessToken("");
        // A fresh start with no session cookie stored: the Log in tap also sends a tracking
        // request, which would carry the previous member's cookie and could answer after the
        // login, storing that cookie again. Server may still hold the previous start's settings.
        for (SharedPreferences settings : new SharedPreferences[] {Server.getSettings(),
                RuntimeEnvironment.getApplication().getSharedPreferences("fubar_mobile_prefs", 0)}) {
            if (settings != null) settings.edit().remove("fuCookieName").commit();
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, email, password);
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Taps the side menu's entry with this label and returns the screen it hosts. */
    static <T extends Activity> T open(MainActivity main, String label, Class<T> type) {
        ListView menu = main.findViewById(R.id.actionsMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return type.cast(((ActivityHostFragment) MainActivity.f).getHostedActivity());
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * LocalActivityManager (MainActivity's hosted screens) fails on SDK 35 under Robolectric
     * while the SDK-sandbox activity-context flag is on; a device without an SDK sandbox runs
     * with it off.
     */
    @Before
    public void hostActivitiesLikeADevice() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                (FeatureFlags) ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // A device has an ANDROID_ID (the app sends it as its device id); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the site. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Taps a view as a person would: the screens drop a tap that comes within a second of the
     * previous one (SystemClock.elapsedRealtime checks), so the clock moves on first.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the activity's window shows, in view order. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
