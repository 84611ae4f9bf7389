/*
 * Robolectric tests drive the login screen, both sign-up forms, password recovery, the main
 * screen's side panel and log-out. They run against the in-process site reached through `site`,
 * and read results from Server's static session and from that site's state. The @Before method
 * clears the stored token and turns the sign-up captcha on, so each test starts signed out.
 * Asynchronous steps are followed by waitFor with a described condition. Dialogs are read through
 * ShadowAlertDialog's latest dialog, so a test must read each dialog before the next tap replaces
 * it. logIn and openMenuEntry are public static and usable from other test classes.
 */
package com.dorvitra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.dorvitra.mobile.activities.AboutFragment;
import com.dorvitra.mobile.activities.ForgotPasswordActivity;
import com.dorvitra.mobile.activities.HomeFragment;
import com.dorvitra.mobile.activities.LoginActivity;
import com.dorvitra.mobile.activities.MainActivity;
import com.dorvitra.mobile.activities.NewUserSignupActivity;
import com.dorvitra.mobile.captcha.Captcha;
import com.dorvitra.mobile.utils.Server;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import site.Member;

/** The way in: log in, sign up, recover a password, the main screen and log out. */
public class LoginTest extends AppTestBase {

    /**
     * Runs before every test. An empty access token leaves no stored session, so LoginActivity
     * shows its form instead of logging in by itself, as the last part of
     * storedTokenLogsInByItselfAndLogOutEndsIt checks. Turning the site's sign-up captcha on puts
     * the captcha dialog in the sign-up tests' path.
     */
    @Before
    public void signedOut() {
        Server.setAccessToken("");
        site.state().setSignupCaptcha(true);
    }

    /** Starts LoginActivity as the launcher does. */
    static LoginActivity openLogin() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and any automatic login has begun before the caller looks.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login screen and returns the main screen that it opens. */
    public static MainActivity logIn(String email, String password) {
        // The form helper returns the controller of the MainActivity it started; get() hands back
        // that activity.
        return logInThroughTheForm(email, password).get();
    }

    /** Taps the side menu's entry with this label. */
    public static void openMenuEntry(MainActivity main, String label) {
        // Entries are matched by the exact string form of each adapter item, and the first match
        // wins. The click passes a null view. Idling the main looper lets the fragment swap finish
        // before the caller inspects MainActivity.f. An unmatched label fails with an
        // AssertionError.
        ListView menu = main.findViewById(R.id.actionsMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Null when no alert has been shown, or when the latest one is a ProgressDialog. This keeps a
     * spinner shown while the site answers from being read as the answer itself.
     */
    static String latestAlertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null
                : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheMainScreen() {
        // The logged-in user's nickname must match the site's record for that email, and some
        // token must have been stored.
        MainActivity main = logIn("demo@example.com", "demo123");
        Member demo = site.state().memberByEmail("demo@example.com");
        assertEquals(demo.nickname, Server.getUser().nickname);
        assertTrue(Server.getAccessToken().length() > 0);
        assertNotNull(main.findViewById(R.id.content));
    }

    @Test
    public void wrongPasswordShowsTheSiteErrorAndEmptyEmailTheScreensCheck() {
        LoginActivity login = openLogin();
        typeLogin(login, "demo@example.com", "wrong-password");
        // The site's refusal is recognised by its message mentioning "password". No started
        // activity means the screen stayed on the login form.
        waitFor("the site's refusal", () -> latestAlertText() != null
                && latestAlertText().contains("password"));
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The empty email is caught by the screen itself. The alert is compared at once, with no
        // wait, against the invalid_email string.
        typeLogin(login, "", "demo123");
        assertEquals(login.getString(R.string.invalid_email), latestAlertText());
    }

    @Test
    public void storedTokenLogsInByItselfAndLogOutEndsIt() {
        MainActivity main = logIn("demo@example.com", "demo123");
        // The token stored by the first login lets a fresh LoginActivity open MainActivity without
        // any typing.
        LoginActivity again = openLogin();
        waitFor("the automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Logging out must both clear the token and send the user back to LoginActivity.
        openMenuEntry(main, "Log out");
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Server.getAccessToken());
        // After the looper idles, a new login screen still starts nothing, because no token
        // remains.
        LoginActivity afterLogout = openLogin();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(afterLogout).peekNextStartedActivity());
    }

    /** The captcha dialog's Verify button keeps its Captcha; its answer is what a person reads. */
    static String captchaAnswer(AlertDialog dialog) throws Exception {
        // Verify is the dialog's negative button. Its click listener is searched by reflection for
        // the first field whose type is Captcha, and that captcha's answer field is returned. If
        // no such field exists, the helper fails instead of returning null.
        View.OnClickListener verify = shadowOf(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
                .getOnClickListener();
        for (Field field : verify.getClass().getDeclaredFields()) {
            if (Captcha.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return ((Captcha) field.get(verify)).answer;
            }
        }
        throw new AssertionError("no captcha behind Verify");
    }

    /**
     * Types into the first EditText of the dialog's view tree, then taps Verify, the negative
     * button.
     */
    static void answerCaptcha(AlertDialog dialog, String answer) {
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(answer);
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    /**
     * Depth-first, in child order, so the first EditText wins. Returns null when the tree holds
     * none, which callers would then hit when setting text.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signUpFromTheSignUpTabCreatesTheAccountAfterTheCaptcha() throws Exception {
        LoginActivity login = openLogin();
        // Waits until Server.showCaptcha reports the sign-up settings loaded with the captcha on,
        // so that createAccount leads to the captcha dialog.
        waitFor("the sign-up settings", Server::showCaptcha);
        ((EditText) login.findViewById(R.id.nickname)).setText("Newcomer1");
        tap(login.findViewById(R.id.maleBtn));
        ((CheckBox) login.findViewById(R.id.privacyConsent)).setChecked(true);
        tap(login.findViewById(R.id.createAccount));
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(captcha.isShowing());

        // A wrong answer keeps the same dialog open, and the site has no member by that nickname
        // yet.
        answerCaptcha(captcha, "not-the-answer");
        assertTrue("a wrong answer is refused", captcha.isShowing());
        assertNull(site.state().memberByNickname("Newcomer1"));

        // The real answer creates the member, logs in as them and starts the next activity.
        answerCaptcha(captcha, captchaAnswer(captcha));
        waitFor("the new member's main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertNotNull(site.state().memberByNickname("Newcomer1"));
        assertEquals("Newcomer1", Server.getUser().nickname);
    }

    @Test
    public void choosingTheSexInItsDialogStillAsksForThePrivacyConsent() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.nickname)).setText("Newcomer3");
        tap(login.findViewById(R.id.createAccount));
        AlertDialog askSex = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you a male or female?", String.valueOf(shadowOf(askSex).getTitle()));

        tap(askSex.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Please accept our Privacy Policy!", latestAlertText());
        assertNull(site.state().memberByNickname("Newcomer3"));
    }

    @Test
    public void newUserSignupScreenCreatesTheAccount() throws Exception {
        NewUserSignupActivity signup = Robolectric.buildActivity(NewUserSignupActivity.class).setup().get();
        waitFor("the sign-up settings", Server::showCaptcha);
        ((EditText) signup.findViewById(R.id.nickname)).setText("Newcomer2");
        tap(signup.findViewById(R.id.femaleBtn));
        // The consent view is ticked only when it is a CheckBox on this screen.
        View consent = signup.findViewById(R.id.privacyConsent);
        if (consent instanceof CheckBox) {
            ((CheckBox) consent).setChecked(true);
        }
        tap(signup.findViewById(R.id.createAccount));
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        answerCaptcha(captcha, captchaAnswer(captcha));
        waitFor("the account", () -> site.state().memberByNickname("Newcomer2") != null);
        waitFor("the login", () -> "Newcomer2".equals(Server.getUser().nickname));
    }

    @Test
    public void forgotPasswordByEmailAndByPhone() {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.forgotButton));
        // Tapping the forgot button records an intent for ForgotPasswordActivity, and the activity
        // is then built from that same intent.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), opened.getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, opened)
                .setup().get();
        ((EditText) forgot.findViewById(R.id.emailId)).setText("nobody@example.com");
        tap(forgot.findViewById(R.id.forgotPassword));
        waitFor("the site's refusal", () -> latestAlertText() != null);
        // The refusal dialog is kept so that the next wait can require a newer alert, not this
        // stale one.
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(site.state().lastMailTo("nobody@example.com"));

        ((EditText) forgot.findViewById(R.id.emailId)).setText("demo@example.com");
        tap(forgot.findViewById(R.id.forgotPassword));
        // Success needs both a mail recorded by the site for demo and an alert other than the
        // earlier refusal.
        waitFor("the reset mail", () -> site.state().lastMailTo("demo@example.com") != null
                && latestAlertText() != null && ShadowAlertDialog.getLatestAlertDialog() != refusal);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();

        // Phone recovery takes the member's stored phone and answers the first dialog with it. The
        // code dialog is awaited by skipping both the phone dialog and any ProgressDialog shown
        // meanwhile. The site's last SMS code for that phone is typed in, and success logs in as
        // demo.
        String phone = site.state().memberByEmail("demo@example.com").phone;
        tap(forgot.findViewById(R.id.recover));
        AlertDialog askPhone = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(askPhone != sent);
        findEditText(askPhone.getWindow().getDecorView()).setText(phone);
        tap(askPhone.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != askPhone
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog askCode = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(askCode.getWindow().getDecorView()).setText(site.state().lastSmsCode(phone));
        tap(askCode.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the main screen", () -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals("demo@example.com", Server.getUser().email);
    }

    @Test
    public void mainScreenPanelHomeAboutAndMenuEntries() {
        MainActivity main = logIn("demo@example.com", "demo123");
        // The panel is held statically on MainActivity. Showing the actions and then the content
        // toggles isActionsShown from true to false.
        MainActivity.viewActionsContentView.showActions();
        assertTrue(MainActivity.viewActionsContentView.isActionsShown());
        MainActivity.viewActionsContentView.showContent();
        assertFalse(MainActivity.viewActionsContentView.isActionsShown());

        // Each menu entry replaces MainActivity.f with its fragment, and the screen text shows
        // that fragment's heading.
        openMenuEntry(main, "Home");
        assertTrue(MainActivity.f instanceof HomeFragment);
        assertTrue(screenText(main).contains("Dorvitra\nMeet the members who are online"));
        openMenuEntry(main, "About");
        assertTrue(MainActivity.f instanceof AboutFragment);
        assertTrue(screenText(main).contains("Dorvitra\nVersion 1.0"));
        View content = main.findViewById(R.id.content);
        // The About fragment's view must be a descendant of the content container.
        assertTrue(isInside(MainActivity.f.getView(), content));
    }

    static boolean isInside(View view, View container) {
        // Climbs from view through getParent while the parent is a View, stopping at the top (for
        // example a view root that is not a View). The result is true when view itself is the
        // container, and false for a null view.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == container) {
                return true;
            }
        }
        return false;
    }
}
