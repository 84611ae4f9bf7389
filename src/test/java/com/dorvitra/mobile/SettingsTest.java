/*
 * Robolectric tests that drive the app's settings and account screens against the test site and
 * then check what the site stored. Each test makes a fresh member with a unique nickname and logs
 * in, either with email and password through LoginTest.logIn or with a session token. The test
 * opens a screen by tapping and capturing the Intent that tap starts, then fills in views the way
 * a person would. It waits on the main looper for a toast or alert and asserts the member's fields
 * and the values read through SettingsState. Rows are found by question text, counted through
 * Server's question groups.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvitra.mobile.activities.AboutMeSettingsActivity;
import com.dorvitra.mobile.activities.ChangeEmailActivity;
import com.dorvitra.mobile.activities.ChangePasswordActivity;
import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.MembersFragment;
import com.dorvitra.mobile.activities.SetEmailPwdActivity;
import com.dorvitra.mobile.activities.SettingsActivity;
import com.dorvitra.mobile.activities.SignupActivity;
import com.dorvitra.mobile.siteObjects.QuestionItem;
import com.dorvitra.mobile.siteObjects.Questions;
import com.dorvitra.mobile.utils.RangeSeekBar;
import com.dorvitra.mobile.utils.Server;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import site.Member;
import site.SettingsState;

/** Settings and account: profile, privacy and email settings, about me, email, password, web sign-up. */
public class SettingsTest extends AppTestBase {
    /**
     * Shared by every test and bumped by nickname(), so the nicknames and emails made in one run
     * stay distinct.
     */
    private static int serial;

    // ---- settings ----

    @Test
    public void profileSettingsAreSavedAndShownAgain() {
        Member me = member("Pia");
        me.dob = "1990-03-07";
        MainActivity main = LoginTest.logIn(me.email, me.password);
        SettingsActivity screen = openSettings(main);
        // The stored date 1990-03-07 is shown as month/day/year without zero padding.
        assertEquals("3/7/1990", text(row(screen.profileList, "Date of birth"), R.id.textLbl));
        assertEquals("From 18 To 100", text(row(screen.profileList, "Interact with ages"), R.id.interactionAge));

        click(screen.profileList, "Date of birth");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 is November, which the site stores as
        // 1988-11-23.
        date.updateDate(1988, 10, 23);
        button(date, DialogInterface.BUTTON_POSITIVE);
        type(screen.profileList, "Location", "Lisbon");
        type(screen.profileList, "Status", "Out for coffee");
        // Choosing No on this row opens an alert that explains the choice; the assertion reads
        // that alert.
        answer(row(screen.profileList, "Show my age"), R.id.no);
        assertEquals("Members will not see your age on your profile.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Each drag starts on the thumb at its current age: the left thumb moves from 18 to 25 and
        // the right one from 100 to 40, which is saved as start 25 and end 40.
        drag(row(screen.profileList, "Interact with ages").findViewById(R.id.interactionAgeRange), 18, 25);
        drag(row(screen.profileList, "Interact with ages").findViewById(R.id.interactionAgeRange), 100, 40);
        pick(row(screen.profileList, "Relationship status"), "Single");

        tap(screen.findViewById(R.id.saveSettings));
        waitForToast("Settings Saved");
        assertEquals("1988-11-23", me.dob);
        assertEquals("Lisbon", me.place);
        assertEquals("Out for coffee", me.status);
        // No on "Show my age" is stored as "0".
        assertEquals("0", settings().get(me.id, "show_age"));
        assertEquals("25", settings().get(me.id, "interaction_age_start"));
        assertEquals("40", settings().get(me.id, "interaction_age_end"));
        // The label "Single" is stored as its code, not as text.
        assertEquals("1", settings().get(me.id, "relationship_status"));

        // A second settings screen loads the values from the site again, so these checks show the
        // save round-trips and not only the first screen's local state.
        SettingsActivity again = openSettings(main);
        assertEquals("11/23/1988", text(row(again.profileList, "Date of birth"), R.id.textLbl));
        assertEquals("Lisbon", text(row(again.profileList, "Location"), R.id.textLbl));
        assertEquals("Out for coffee", text(row(again.profileList, "Status"), R.id.textLbl));
        assertEquals(R.id.no, ((RadioGroup) row(again.profileList, "Show my age").findViewById(R.id.yesno)).getCheckedRadioButtonId());
        assertEquals("From 25 To 40", text(row(again.profileList, "Interact with ages"), R.id.interactionAge));
        assertEquals("Single", selected(row(again.profileList, "Relationship status")));
    }

    @Test
    public void privacyAndEmailPreferencesAreSavedAndShownAgain() {
        Member me = member("Kai");
        MainActivity main = LoginTest.logIn(me.email, me.password);
        SettingsActivity screen = openSettings(main);

        // Tab 1 holds privacyList and tab 2 holds emailList; showTab also lets the tab's rows draw
        // before they are read.
        showTab(screen, 1);
        // This row is inverted: No on "Show me as online" is stored as stealth "1".
        answer(row(screen.privacyList, "Show me as online"), R.id.no);
        pick(row(screen.privacyList, "Who can message me"), "Friends");
        pick(row(screen.privacyList, "Who can see my photos"), "Nobody");
        tap(screen.findViewById(R.id.saveSettings));
        waitForToast("Settings Saved");
        assertEquals("1", settings().get(me.id, "stealth"));
        assertEquals("2", settings().get(me.id, "msg_privacy"));
        assertEquals("0", settings().get(me.id, "photo_privacy"));

        showTab(screen, 2);
        pick(row(screen.emailList, "New messages"), "Never");
        pick(row(screen.emailList, "Gifts and bling"), "Every time");
        // Without the reset, the "Settings Saved" toast from the first save would satisfy the wait
        // before the second save finishes.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.saveSettings));
        waitForToast("Settings Saved");
        assertEquals("0", settings().get(me.id, "email_messages"));
        // The untouched Friend requests row is saved with the others, as "1", which is later shown
        // as "Once a day".
        assertEquals("1", settings().get(me.id, "email_friendreqs"));
        assertEquals("-1", settings().get(me.id, "email_gifts"));

        SettingsActivity again = openSettings(main);
        assertEquals(R.id.no, ((RadioGroup) row(again.privacyList, "Show me as online").findViewById(R.id.yesno)).getCheckedRadioButtonId());
        assertEquals("Friends", selected(row(again.privacyList, "Who can message me")));
        assertEquals("Nobody", selected(row(again.privacyList, "Who can see my photos")));
        assertEquals("Never", selected(row(again.emailList, "New messages")));
        assertEquals("Once a day", selected(row(again.emailList, "Friend requests")));
        assertEquals("Every time", selected(row(again.emailList, "Gifts and bling")));
    }

    @Test
    public void aSavedNoOnShowMyAgeIsShownWithoutItsWarning() {
        Member me = member("Uma");
        settings().put(me.id, "show_age", "0");
        SettingsActivity screen = openSettings(LoginTest.logIn(me.email, me.password));
        assertEquals(R.id.no, ((RadioGroup) row(screen.profileList, "Show my age").findViewById(R.id.yesno)).getCheckedRadioButtonId());
        // message() returns "" when there is no dialog, so this passes whether no alert appeared
        // or a different one did; a stored No must not raise the warning again.
        assertNotEquals("Members will not see your age on your profile.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aRefusedSaveShowsTheSiteTextAndKeepsTheSettings() {
        Member me = member("Ned");
        me.dob = "1991-01-02";
        SettingsActivity screen = openSettings(LoginTest.logIn(me.email, me.password));
        click(screen.profileList, "Date of birth");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar young = java.util.Calendar.getInstance();
        // January 1 ten years before the current year makes the member under 18, so the site
        // refuses the save and its text is shown in an alert.
        date.updateDate(young.get(java.util.Calendar.YEAR) - 10, 0, 1);
        button(date, DialogInterface.BUTTON_POSITIVE);
        tap(screen.findViewById(R.id.saveSettings));
        waitForAlert("You must be 18 or older to use the site.");
        // The refused save leaves the stored date of birth as it was.
        assertEquals("1991-01-02", me.dob);
    }

    // ---- about me ----

    @Test
    public void aboutMeFieldsAreEditedAndSavedEachOnItsOwn() {
        Member me = member("Abe");
        MainActivity main = LoginTest.logIn(me.email, me.password);
        AboutMeSettingsActivity about = openAboutMe(openSettings(main));
        ListView list = about.findViewById(android.R.id.list);
        // The three rows map, in order, to aboutme, interests and lookingfor, as the later
        // assertions show.
        assertEquals(3, list.getAdapter().getCount());

        // Each row has its own save button, so saving row 0 leaves interests as "".
        saveAboutMe(list, 0, "Baker by day, drummer by night.");
        waitForToast("Settings Saved");
        assertEquals("Baker by day, drummer by night.", settings().get(me.id, "aboutme"));
        assertEquals("", settings().get(me.id, "interests"));
        // Clears the first save's toast so the next wait sees only the second save's result.
        ShadowToast.reset();
        saveAboutMe(list, 1, "Jazz, bread, long walks");
        waitForToast("Settings Saved");
        assertEquals("Jazz, bread, long walks", settings().get(me.id, "interests"));

        AboutMeSettingsActivity again = openAboutMe(openSettings(main));
        ListView list2 = again.findViewById(android.R.id.list);
        assertEquals("Baker by day, drummer by night.", text(row(list2, 0), R.id.data));
        assertEquals("Jazz, bread, long walks", text(row(list2, 1), R.id.data));
        assertEquals("", text(row(list2, 2), R.id.data));
    }

    @Test
    public void aTooLongAboutMeTextIsRefusedWithTheSiteText() {
        Member me = member("Lia");
        AboutMeSettingsActivity about = openAboutMe(openSettings(LoginTest.logIn(me.email, me.password)));
        // 501 characters is one more than the 500 the site allows for Looking For.
        saveAboutMe(about.findViewById(android.R.id.list), 2, "x".repeat(501));
        waitForAlert("Looking For can be up to 500 characters.");
        assertEquals("", settings().get(me.id, "lookingfor"));
    }

    // ---- change email ----

    @Test
    public void changedEmailLogsIn() {
        Member me = member("Eve");
        ChangeEmailActivity screen = openFromRow(openSettings(LoginTest.logIn(me.email, me.password)),
                "Email", ChangeEmailActivity.class);
        // serial keeps the new address distinct from those used by other tests in the run.
        String newEmail = "eve.new" + serial + "@settings.example";
        changeEmail(screen, newEmail, me.password);
        waitForAlert("Your email address is now " + newEmail + ".");
        // me reflects the site's stored record, so a successful change shows up in its email
        // field.
        assertEquals(newEmail, me.email);

        MainActivity main = LoginTest.logIn(newEmail, me.password);
        assertEquals(me.nickname, Server.getUser().nickname);
        assertNotNull(main);
    }

    @Test
    public void changeEmailIsRefusedForAWrongPasswordATakenOrAMalformedAddress() {
        Member me = member("Ray"), other = member("Oda");
        String email = me.email;
        ChangeEmailActivity screen = openFromRow(openSettings(LoginTest.logIn(me.email, me.password)),
                "Email", ChangeEmailActivity.class);
        // The refusals run on the same screen in sequence; each expected text differs, so an
        // earlier alert cannot satisfy a later wait.
        changeEmail(screen, "ray.new@settings.example", "wrong-password");
        waitForAlert("The password you entered is incorrect.");
        changeEmail(screen, other.email, me.password);
        waitForAlert("The email address " + other.email + " is already registered.");
        changeEmail(screen, "ray.at.nowhere", me.password);
        waitForAlert("Please enter a valid email address.");
        changeEmail(screen, "", me.password);
        waitForAlert("Please enter new email address");
        // None of the refused attempts changed the stored address.
        assertEquals(email, me.email);
    }

    // ---- change password ----

    @Test
    public void changedPasswordLogsIn() {
        Member me = member("Gus");
        ChangePasswordActivity screen = openFromRow(openSettings(LoginTest.logIn(me.email, me.password)),
                "Password", ChangePasswordActivity.class);
        changePassword(screen, me.password, "newpass77", "newpass77");
        // Success is reported as the dialog's title, not its message, which is why
        // waitForAlertTitle is used here.
        waitForAlertTitle("Your password has been changed.");
        assertEquals("newpass77", me.password);

        LoginTest.logIn(me.email, "newpass77");
        assertEquals(me.nickname, Server.getUser().nickname);
    }

    @Test
    public void changePasswordIsRefusedForAWrongOldPasswordOrAMismatch() {
        Member me = member("Hal");
        ChangePasswordActivity screen = openFromRow(openSettings(LoginTest.logIn(me.email, me.password)),
                "Password", ChangePasswordActivity.class);
        changePassword(screen, "not-my-password", "newpass77", "newpass77");
        waitForAlertTitle("Your current password is incorrect.");
        changePassword(screen, me.password, "newpass77", "newpass78");
        waitForAlertTitle("Passwords dont match");
        // pw1234 is the password every member() starts with, so neither refused attempt changed
        // it.
        assertEquals("pw1234", me.password);
    }

    // ---- set email and password ----

    @Test
    public void memberWithoutEmailSetsEmailAndPasswordThenLogsInWithThem() {
        // A member created with an empty email and password can only log in with a session token,
        // and the site marks them with force_email_update.
        Member me = site.state().create(nickname("Noe"), "F", "", "");
        MainActivity main = logInByToken(me);
        assertTrue(Server.getUser().force_email_update);
        // With force_email_update set, the Email row opens SetEmailPwdActivity instead of
        // ChangeEmailActivity; openFromRow asserts that type.
        openFromRow(openSettings(main), "Email", SetEmailPwdActivity.class);

        SetEmailPwdActivity screen = open(main, "Set email & password", SetEmailPwdActivity.class);
        String email = me.nickname.toLowerCase() + "@settings.example";
        setEmailPwd(screen, email, "secret55");
        waitForToast("You can now log in with " + email);
        assertEquals(email, me.email);
        assertTrue(MainActivity.f instanceof MembersFragment);
        // Once email and password are set, the flag is cleared.
        assertFalse(Server.getUser().force_email_update);

        LoginTest.logIn(email, "secret55");
        assertEquals(me.nickname, Server.getUser().nickname);
    }

    @Test
    public void setEmailAndPasswordRefusesAMalformedOrTakenAddress() {
        Member me = site.state().create(nickname("Ula"), "M", "", ""), other = member("Tia");
        SetEmailPwdActivity screen = open(logInByToken(me), "Set email & password", SetEmailPwdActivity.class);
        setEmailPwd(screen, "ula.at.nowhere", "secret55");
        waitForAlert("Invalid email address");
        setEmailPwd(screen, other.email, "secret55");
        waitForAlert("The email address " + other.email + " is already registered.");
        // Both refusals leave the email and the password empty.
        assertEquals("", me.email);
        assertEquals("", me.password);
    }

    // ---- web sign-up ----

    @Test
    public void webSignUpSetsTheUserAndTheAppLogsIn() throws Exception {
        // With no token, the login screen does not log in automatically, so the app starts as it
        // would for a new visitor.
        Server.setAccessToken("");
        Robolectric.buildActivity(LoginActivity.class).setup(); // the app starts on its login screen
        String url = site.baseUrl() + "/mobile/signup.php";
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("webview_url", url).putExtra("webview_title", "Sign Up")).setup().get();
        WebView web = signup.findViewById(R.id.wv);
        assertEquals("Sign Up", text(signup.findViewById(android.R.id.content), R.id.featureTitle));
        // The sign-up screen shows the title passed in its Intent and loads the URL from its
        // extras.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // What the web view does with the page: the form, its post, then the page's script.
        String form = http(url, null);
        // Instead of running the page in the web view, the test fetches the form and posts it
        // itself, then feeds the page's script results to the app.
        assertTrue(form.contains("name=\"nickname\"") && form.contains("name=\"email\"") && form.contains("name=\"password\""));
        String name = nickname("Web");
        // Only the email is URL-encoded; the nickname is letters and digits from nickname().
        String done = http(url, "nickname=" + name + "&sex=F&email=" + enc(name.toLowerCase() + "@web.example")
                + "&password=webpass1&of_age=1");
        // The capture group takes the quoted JSON string assigned to document.cookie, and
        // JsonParser unescapes it into the plain cookie value.
        String cookie = JsonParser.parseString(find(done, "document\\.cookie = (\"[^\"]*\")")).getAsString();
        // The capture group takes one double-quoted string that may hold backslash escapes, which
        // is the argument the page passes to setUserObj.
        String user = JsonParser.parseString(find(done, "setUserObj\\((\"(?:[^\"\\\\]|\\\\.)*\")\\)")).getAsString();
        // Stores the site's cookie as the page's script would have done inside the web view.
        CookieManager.getInstance().setCookie(site.baseUrl(), cookie);
        // Fetches the object the screen registered under the name "Android", which page script
        // reaches as window.Android.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge's class is not public to the test, so the method is found and called by
        // reflection.
        Method setUserObj = bridge.getClass().getDeclaredMethod("setUserObj", String.class);
        setUserObj.setAccessible(true);
        for (Method m : new Method[] {setUserObj, bridge.getClass().getDeclaredMethod("showHTML", String.class)}) {
            // On Android a page's script can call only methods annotated with JavascriptInterface,
            // so both methods must carry it.
            assertNotNull(m.getName(), m.getAnnotation(android.webkit.JavascriptInterface.class)); // a page can call it
        }
        Object before = Server.getUser();
        // Reports a page on another host as the current page; the bridge must then ignore
        // setUserObj, leaving the same user object in place.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/", null);
        setUserObj.invoke(bridge, user);
        assertSame("a page off the site cannot set the user", before, Server.getUser());
        // Once the site's own page is current again, the same call sets the user.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        setUserObj.invoke(bridge, user);
        assertTrue(done.contains("inapp://close"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inapp://close"));

        assertTrue(signup.isFinishing());
        assertEquals(name, Server.getUser().nickname);
        // A new login screen finds the session from sign-up and starts MainActivity without asking
        // for a password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the automatic login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, Server.getUser().nickname);
    }

    // ---- helpers ----

    private static SettingsState settings() {
        // Reads the member's stored settings from the test site as strings, keyed by member id and
        // setting name.
        return SettingsState.of(site);
    }

    private static String nickname(String name) {
        // For example, "Pia" with serial 1 and a nanoTime remainder of 12345 gives "Pia19ix",
        // since 12345 is 9ix in base 36.
        return name + (++serial) + Long.toString(System.nanoTime() % 100000, 36);
    }

    /** A new member with an email and the password pw1234. */
    private static Member member(String name) {
        String nickname = nickname(name);
        // The email is the lowercase nickname at settings.example, so it is unique along with the
        // nickname.
        return site.state().create(nickname, "F", nickname.toLowerCase() + "@settings.example", "pw1234");
    }

    /**
     * A member who joined without an email or password: the app keeps the token of their session
     * (as sign-up does) and logs in with it when it starts again.
     */
    private static MainActivity logInByToken(Member m) {
        // The first login screen starts with no token, so it does not log in with a token left
        // over from another test.
        Server.setAccessToken("");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The second login screen finds this session's token and logs in by itself; the Intent it
        // starts becomes the returned MainActivity.
        Server.setAccessToken(site.state().openSession(m).token);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the automatic login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static SettingsActivity openSettings(MainActivity main) {
        SettingsActivity screen = open(main, "Settings", SettingsActivity.class);
        // The three lists fill from the server asynchronously, so the test waits until each
        // adapter has rows.
        waitFor("the settings", () -> count(screen.profileList) > 0 && count(screen.privacyList) > 0
                && count(screen.emailList) > 0);
        // Lets the lists lay out their rows before the test reads them.
        settle();
        return screen;
    }

    private static AboutMeSettingsActivity openAboutMe(SettingsActivity settings) {
        // The About me button opens the screen; the Intent it starts is checked and then used to
        // build the activity.
        Intent intent = startedBy(settings, () -> tap(settings.findViewById(R.id.aboutMe)));
        assertEquals(AboutMeSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutMeSettingsActivity.class, intent).setup().get();
    }

    /** Taps the settings row and starts the screen it opens, which must be of this type. */
    private static <T extends Activity> T openFromRow(SettingsActivity settings, String question, Class<T> type) {
        Intent intent = startedBy(settings, () -> click(settings.profileList, question));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent startedBy(Activity activity, Runnable action) {
        // Drains Intents started by earlier steps so the one returned below comes from this
        // action.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        // Runs the work the tap posted to the main looper, which is where the activity gets
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static void saveAboutMe(ListView list, int position, String text) {
        // Each about-me row holds its own text field and save button.
        View row = row(list, position);
        ((EditText) row.findViewById(R.id.data)).setText(text);
        tap(row.findViewById(R.id.save));
    }

    private static void changeEmail(ChangeEmailActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.newEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.currentPassword)).setText(password);
        tap(screen.findViewById(R.id.changeEmail));
    }

    private static void changePassword(ChangePasswordActivity screen, String current, String next, String verify) {
        ((EditText) screen.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(next);
        ((EditText) screen.findViewById(R.id.verifyPassword)).setText(verify);
        tap(screen.findViewById(R.id.changePassword));
    }

    private static void setEmailPwd(SetEmailPwdActivity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.newEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(password);
        tap(screen.findViewById(R.id.changeEmail));
    }

    /** Shows the tab and lets its list draw its rows, as the screen would before a person taps them. */
    private static void showTab(Activity activity, int tab) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Idles the main looper for 100 ms of its clock so posted work and short animations
        // finish.
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int count(ListView list) {
        // A list whose data has not arrived yet has no adapter and counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row shown at this position, or the one the adapter draws for it when it is off screen. */
    private static View row(ListView list, int position) {
        // For example, with first visible position 2 and position 5, child 3 is used if it exists;
        // otherwise the adapter builds a detached view for that position.
        int shown = position - list.getFirstVisiblePosition();
        if (shown >= 0 && shown < list.getChildCount()) return list.getChildAt(shown);
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the question's row, from the lists the screen shows (Server's settings). */
    private static int position(ListView list, String question) {
        // The list's resource name picks its groups: profileList uses getQuestions, privacyList
        // uses getProfileSettings, and any other name uses getEmailPrefs.
        String name = getResourceName(list);
        Questions[] groups = name.endsWith("profileList") ? Server.getQuestions()
                : name.endsWith("privacyList") ? Server.getProfileSettings() : Server.getEmailPrefs();
        // Positions count questions across all groups in order, with no header rows; the check on
        // the row's question text catches any mismatch between the list and that order.
        int i = 0;
        for (Questions group : groups) {
            for (QuestionItem item : group.questions) {
                if (question.equals(item.question)) {
                    assertEquals(question, text(row(list, i), R.id.question));
                    return i;
                }
                i++;
            }
        }
        throw new AssertionError("no row " + question);
    }

    private static String getResourceName(View view) {
        return view.getResources().getResourceEntryName(view.getId());
    }

    private static View row(ListView list, String question) {
        return row(list, position(list, question));
    }

    private static void click(ListView list, String question) {
        int position = position(list, question);
        // The position is passed as both the position and the id, then the looper runs so the
        // dialog or activity the click opens is ready.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a text row, types into the dialog it opens and confirms. */
    private static void type(ListView list, String question, String text) {
        click(list, question);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text field is found anywhere in the dialog's view tree.
        EditText input = LoginTest.findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        button(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps Yes or No in the row; the radio button's animation ends before the next tap. */
    private static void answer(View row, int button) {
        ((RadioGroup) row.findViewById(R.id.yesno)).check(button);
        // Lets the radio group's change and any alert it raises settle before the next step.
        settle();
    }

    /** Picks the entry with this label in the row's spinner, as a person's choice does. */
    private static void pick(View row, String label) {
        Spinner spinner = row.findViewById(R.id.choice);
        // Matches the label against the spinner's adapter items in order; a missing label fails
        // the test.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // The listener is called directly with the new index so the screen records the
                // choice at once.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    private static String selected(View row) {
        // String.valueOf returns "null" if nothing is selected.
        return String.valueOf(((Spinner) row.findViewById(R.id.choice)).getSelectedItem());
    }

    /** Drags the range bar's thumb at one age to another. */
    @SuppressWarnings("rawtypes")
    private static void drag(View view, int from, int to) {
        RangeSeekBar bar = (RangeSeekBar) view;
        // A row built off screen has no size yet, so it is given a 400 by 60 layout; otherwise the
        // touch positions would all be 0.
        if (bar.getWidth() == 0) {
            bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 400, 60);
        }
        // The thumb radius is taken as 12 dp, so thumb centres run from left to right inside the
        // padding.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius, right = bar.getWidth() - bar.getPaddingRight() - radius;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Ages 18 to 100 map linearly over the 82-year span; for example, 400 px wide with no
        // padding at density 1 puts age 25 at 12 + 7 * 376 / 82, about 44.1.
        float x0 = left + (from - 18) * (right - left) / 82f, x1 = left + (to - 18) * (right - left) / 82f;
        // Down on the starting thumb, a move to the target and an up, sharing one down time, make
        // a single drag gesture.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void button(AlertDialog dialog, int which) {
        // The looper is run so the dialog's click handler and whatever it posts finish before the
        // caller continues.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // A missing dialog reads as "" so callers can compare without a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void waitForAlert(String text) {
        // Polls until the latest alert's message equals the text exactly; an older alert with
        // other text does not match.
        waitFor("a dialog saying " + text, () -> text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
    }

    private static void waitForAlertTitle(String text) {
        // Polls the latest alert's title instead of its message.
        waitFor("a dialog titled " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    private static void waitForToast(String start) {
        // Matches only the toast's start, so text the app adds after it does not matter.
        waitFor("a toast starting " + start, () -> toastText().startsWith(start));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their text in a custom view with the texttoast id; a toast
        // without that view reads as "".
        if (toast == null || toast.getView() == null) return "";
        TextView text = toast.getView().findViewById(R.id.texttoast);
        return text == null ? "" : text.getText().toString();
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Fails with the pattern in its message if the page does not hold it, then returns the
        // first capture group.
        assertTrue("the page holds " + regex, m.find());
        return m.group(1);
    }

    private static String enc(String s) {
        // Encodes a form value for an application/x-www-form-urlencoded body, in UTF-8.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** GET (form null) or POST of a form, as the web view sends them; returns the page. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-null form turns the request into a POST whose body is the already-encoded form.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
