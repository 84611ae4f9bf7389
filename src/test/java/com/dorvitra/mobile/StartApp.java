/*
 * Runs the app's launcher activity under Robolectric and dumps each screen it reaches as text plus
 * a PNG. start() drives the flow: it resolves and sets up the launcher, calls show(), and, only
 * when the email system property is set, fills the login form, taps login and sets up whatever
 * activity that started. show() is the shared output step, and the screens counter it bumps is
 * what numbers each screenshot file.
 */
package com.dorvitra.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, its host here (README: mvn -B -q test -Dtest=StartApp).
 * It starts the site stand-in, resolves the LAUNCHER activity from the manifest, runs it, prints
 * the texts on screen and saves target/screen-1.png. With -Demail=... -Dpassword=... it logs in
 * through the login form and shows the next screen the same way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    /**
     * Count of show() calls so far; it is bumped before it is used, so the first screenshot is
     * screen-1.png and the screen after login is screen-2.png.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        System.out.println("Site stand-in: " + site.baseUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first resolved activity; an empty result makes get(0) throw, and extra
        // launcher entries are ignored.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        waitFor("the first screen", () -> true);
        show(activity);
        String email = System.getProperty("email");
        // Without an email property the run stops after the first screen.
        if (email == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        // The password falls back to an empty string when its property is unset.
        tap(activity.findViewById(R.id.loginButton));
        // peekNextStartedActivity leaves the recorded intent in place, so getNextStartedActivity
        // below still returns it.
        waitFor("the screen after login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the target class is built here by hand,
        // with the same intent so its extras arrive.
        Activity after = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        waitFor("the screen to load", () -> true);
        Thread.sleep(1500);
        waitFor("the screen to load", () -> true);
        show(after);
    }

    private void show(Activity activity) throws Exception {
        screens++;
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        // Null when the layout has no tab host, and then no tab line is printed.
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        if (tabs != null) {
            // Robolectric keeps a TabHost's tabs in its shadow, not as views: print their labels.
            List<TabHost.TabSpec> specs = ReflectionHelpers.getField(Shadow.extract(tabs), "tabSpecs");
            StringBuilder labels = new StringBuilder("Tabs:");
            for (TabHost.TabSpec spec : specs) {
                labels.append(" [").append(spec.getTag()).append(']');
            }
            System.out.println(labels);
        }
        System.out.print(screenText(activity));
        View root = activity.getWindow().getDecorView().getRootView();
        // The decor view gets an exact 480×800 measure and layout before drawing; without this
        // step it would still have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // ARGB_8888 takes four bytes per pixel, so 480 × 800 × 4 = 1,536,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + screens + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: target/screen-" + screens + ".png)");
    }
}
