/*
 * Drives the account screens end to end under Robolectric against a Parse server reached over the
 * network. Each test builds fresh users with unique addresses or Facebook IDs, clicks through the
 * real activities, and checks the toasts, the resulting ParseUser and the saved preferences.
 * Wherever an outcome depends on a server reply, the test hands Device.await a condition instead
 * of asserting at once. State shared between tests lives on the server and in GlobalSingleton's
 * preferences, so tests that need a clean start log out or clear the preferences first.
 */
package com.zenvaza.ranosys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/** Account jobs against the backend stand-in (stubs/with-server.sh). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * nanoTime gives each call a new address, so repeated runs do not collide with users left on
     * the server by earlier runs.
     */
    static String uniqueEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /**
     * Sets the field's text in one call, as if pasted, rather than typing it key by key.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs a user up on the server and logs it in as LoginActivity does. */
    static ParseUser loggedInUser(String email, String password) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.put("firstName", "Nora");
        // signUp waits for the server's answer and leaves the new user as the current one, which
        // the return reads back.
        user.signUp();
        // The login flag and password are stored here because signing up this way skips the app's
        // own screens, which would otherwise save them.
        GlobalSingleton.getInstance().getSavePreference().store_login(true);
        GlobalSingleton.getInstance().getSavePreference().store_password(password);
        return ParseUser.getCurrentUser();
    }

    static LoginActivity openLogin(HomeActivity home) {
        home.findViewById(R.id.login).performClick();
        // The cast fails if the click started a different activity.
        return (LoginActivity) Device.follow(home);
    }

    @Test
    public void signUpWithEmailCreatesUserAndLogsIn() {
        HomeActivity home = Device.launch(HomeActivity.class);
        home.findViewById(R.id.sign_up).performClick();
        SignUpActivity signUp = (SignUpActivity) Device.follow(home);
        String email = uniqueEmail();
        type(signUp, R.id.nameET, "Ann Marie Example");
        type(signUp, R.id.emailET, email);
        signUp.findViewById(R.id.dobET).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May and the expected birthdate reads 5/20/1990.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        type(signUp, R.id.passwordET, "secret1");
        type(signUp, R.id.confirmPasswordET, "secret1");
        signUp.findViewById(R.id.maleBtn).performClick();
        signUp.findViewById(R.id.signup_new_accountBtn).performClick();

        // Once the screen finishes, the checks read the user the app created, whose three-word
        // name was split at its first space into first and last name.
        Device.await(signUp::isFinishing);
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getUsername());
        assertEquals("Ann", user.getString("firstName"));
        assertEquals("Marie Example", user.getString("lastName"));
        assertEquals("Male", user.getString("gender"));
        assertEquals("5/20/1990", user.getString("birthdate"));
        assertNotNull(user.getString("groupId"));
        assertTrue(GlobalSingleton.getInstance().getSavePreference().get_login());
        assertEquals("secret1", GlobalSingleton.getInstance().getSavePreference().get_password());
    }

    @Test
    public void logInWithEmailAndThePasswordErrors() throws Exception {
        String email = uniqueEmail();
        loggedInUser(email, "right1");
        ParseUser.logOut();
        GlobalSingleton.getInstance().getSavePreference().removeAll();

        LoginActivity login = openLogin(Device.launch(HomeActivity.class));
        login.findViewById(R.id.loginBtn).performClick();
        // Empty fields are caught before any request, so the toast is checked without waiting.
        assertEquals("Please complete the log in form", ShadowToast.getTextOfLatestToast());

        type(login, R.id.emailET, email);
        type(login, R.id.passwordET, "wrong1");
        login.findViewById(R.id.loginBtn).performClick();
        // Waiting for the button to be enabled again marks the end of the failed attempt; the
        // server's message is then the latest toast, and the screen stays open.
        Device.await(() -> login.loginBtn.isEnabled());
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.passwordET, "right1");
        login.findViewById(R.id.loginBtn).performClick();
        Device.await(login::isFinishing);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        assertTrue(GlobalSingleton.getInstance().getSavePreference().get_login());
    }

    /** Plays Facebook's part: answers the login activity that the SDK started with a token. */
    static void answerFacebook(Activity activity, String facebookId) throws Exception {
        // The Facebook button must have started FacebookActivity for a result; that request is
        // answered here instead of showing a real login.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // The pending request, the Result factory and RESULT_KEY are private to the Facebook SDK,
        // so reflection reaches them; renaming any of them in the SDK makes this throw.
        Method pending = LoginManager.class.getDeclaredMethod("getPendingLoginRequest");
        pending.setAccessible(true);
        Object request = pending.invoke(LoginManager.getInstance());
        // The token carries the given ID as its user ID and expires an hour (3600000 ms) from now.
        AccessToken token = new AccessToken("token-" + facebookId, FacebookSdk.getApplicationId(), facebookId,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600000), new Date());
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Field key = Class.forName("com.facebook.login.LoginFragment").getDeclaredField("RESULT_KEY");
        key.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable((String) key.get(null), (Parcelable) create.invoke(null, request, token));
        // Delivers the result as if FacebookActivity had returned it with RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    @Test
    public void facebookLogInMakesNewUserThenFindsReturningOne() throws Exception {
        // The ID is fresh per run, so the first login must create a user.
        String facebookId = String.valueOf(System.nanoTime());
        LoginActivity login = openLogin(Device.launch(HomeActivity.class));
        login.findViewById(R.id.facebookBtn).performClick();
        answerFacebook(login, facebookId);
        Device.await(login::isFinishing);
        String userId = ParseUser.getCurrentUser().getObjectId();
        assertNotNull(userId);
        assertTrue(GlobalSingleton.getInstance().getSavePreference().get_login());

        ParseUser.logOut();
        // Logging in again through the sign-up screen with the same ID must find the user made
        // above, as the matching objectId shows.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.facebookBtn).performClick();
        answerFacebook(signUp, facebookId);
        Device.await(signUp::isFinishing);
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void forgotPasswordMailsKnownAddressAndRefusesOthers() throws Exception {
        String email = uniqueEmail();
        loggedInUser(email, "pass12");
        ParseUser.logOut();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // The empty-field toast needs no server call, so it is checked at once.
        forgot.findViewById(R.id.okBtn).performClick();
        assertEquals(forgot.getString(R.string.required_email_id), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.emailET, uniqueEmail());
        forgot.findViewById(R.id.okBtn).performClick();
        // An unknown address is refused only after the server answers, so the test waits for that
        // toast.
        Device.await(() -> forgot.getString(R.string.invalid_email).equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.emailET, email);
        forgot.findViewById(R.id.okBtn).performClick();
        Device.await(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.check_your_email), ShadowToast.getTextOfLatestToast());
        // Mail for the address is expected as a file under target/mail named after it; the test
        // waits for the file and looks for the reset marker in it.
        File mail = new File("target/mail/" + email + ".txt");
        Device.await(mail::exists);
        assertTrue(new String(Files.readAllBytes(mail.toPath())).contains("request_password_reset"));
    }

    @Test
    public void changePasswordFromMyProfile() throws Exception {
        String email = uniqueEmail();
        loggedInUser(email, "old123");
        HomeActivity home = Device.launch(HomeActivity.class);
        // Entry 7 opens My profile, whose password field starts ChangePasswordActivity.
        home.openItem(7);
        Device.idle();
        home.findViewById(R.id.passwordET).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) Device.follow(home);

        type(change, R.id.oldPasswordET, "nope12");
        type(change, R.id.newPasswordET, "new123");
        type(change, R.id.confirmPasswordET, "new123");
        change.findViewById(R.id.okBtn).performClick();
        // This is checked right after the click with no wait, so the wrong old password must be
        // caught without a server reply.
        assertEquals(change.getString(R.string.old_password_does_not_match), ShadowToast.getTextOfLatestToast());

        type(change, R.id.oldPasswordET, "old123");
        change.findViewById(R.id.okBtn).performClick();
        Device.await(change::isFinishing);
        assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());

        ParseUser.logOut();
        // logIn throws on failure, so reaching the next line proves the new password works.
        ParseUser.logIn(email, "new123");
        ParseUser.logOut();
        try {
            ParseUser.logIn(email, "old123");
            throw new AssertionError("the old password still logs in");
        } catch (ParseException e) {
            // Parse reports a wrong username or password with OBJECT_NOT_FOUND.
            assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
        }
    }

    @Test
    public void dashboardGreetsUserAndForgottenSessionLeadsToLogin() throws Exception {
        loggedInUser(uniqueEmail(), "pass12");
        HomeActivity home = Device.launch(HomeActivity.class);
        // The greeting uses the firstName saved by loggedInUser, and the message button is visible
        // for a logged-in user.
        assertEquals("Welcome Nora", ((TextView) home.findViewById(R.id.welcomeLogin)).getText().toString());
        assertTrue(home.findViewById(R.id.messageButton).isShown());

        // Ending the session on the server with its token leaves the client still holding that
        // token, so the app learns it is gone only on its next request.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", "zenvaza");
        logout.setRequestProperty("X-Parse-Client-Key", "zenvaza-client");
        logout.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
        assertEquals(200, logout.getResponseCode());

        // With the session ended, opening entry 3 is expected to start LoginActivity and clear the
        // saved login flag.
        home.openItem(3);
        Device.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GlobalSingleton.getInstance().getSavePreference().get_login());
    }
}
