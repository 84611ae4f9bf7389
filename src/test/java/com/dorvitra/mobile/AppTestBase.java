package com.dorvitra.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import site.Site;

/**
 * Base of the app's tests: one site stand-in per JVM on a free port, with site.url pointing the
 * app at it before Server is first loaded, and helpers that let the app's threads finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostedActivity.class)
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
     * The app talks to the site on plain threads (new Thread(), named Thread-N) and stores the
     * session cookie after each reply: a request of the previous test still in flight would store
     * its member's cookie over this test's login. Let those finish first.
     */
    @Before
    public void letThePreviousTestsRequestsEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"))) {
            Thread.sleep(20);
        }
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
