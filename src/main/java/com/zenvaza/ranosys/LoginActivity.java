/*
 * Presents the sign-in screen. It scales the header, buttons and text fields to fractions of the
 * screen size, then lets the user log in with email and password through ParseHelper or with
 * Facebook through ParseFacebookUtils, or move on to sign-up or password reset. The password and
 * create-account buttons have their own listeners, while back, Facebook and forgot-password clicks
 * all go through the activity's onClick switch. Each successful login path closes the activity
 * with finish(). Facebook results reach their callback only because onActivityResult forwards them
 * to ParseFacebookUtils.
 */
package com.zenvaza.ranosys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The view fields are looked up once in onCreate. The anonymous login listener reads emailET
     * and passwordET when clicked, and both are assigned later in onCreate, before any click can
     * arrive.
     */
    public Button backButton, facebookBtn, forgotPasswordBtn, loginBtn, createAccount;
    public EditText emailET, passwordET;
    public ImageView orImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /**************** header ************************/
        final RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // deviceHeight, deviceWidth and mDialog are inherited rather than declared here. The
        // header takes 10% of screen height, for example 192 px on a 1920 px tall screen.
        header.getLayoutParams().height = (int) (deviceHeight * 0.1F);

        backButton = (Button) findViewById(R.id.backButton);
        final RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // The back button is a square whose side is 4% of screen height, so 76 px at 1920 px once
        // the int cast drops the .8. It is inset from the left by 3% of the width.
        backButton_param.height = (int) (deviceHeight * 0.04F);
        backButton_param.width = (int) (deviceHeight * 0.04F);
        backButton_param.leftMargin = (int) (deviceWidth * 0.03F);
        backButton.setLayoutParams(backButton_param);
        backButton.setOnClickListener(this);
        /**************** header ************************/

        facebookBtn = (Button) findViewById(R.id.facebookBtn);
        final LinearLayout.LayoutParams facebookBtn_param = (LinearLayout.LayoutParams) facebookBtn.getLayoutParams();
        // The main buttons share one size: 75% of screen width, with a height of 0.169 times that
        // width. A 1080 px wide screen gives 810 x 136 px.
        facebookBtn_param.height = (int) (deviceWidth * 0.75F * 0.169F);
        facebookBtn_param.width = (int) (deviceWidth * 0.75F);
        facebookBtn_param.topMargin = (int) (deviceHeight * 0.03F);
        facebookBtn.setLayoutParams(facebookBtn_param);
        facebookBtn.setOnClickListener(this);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        final LinearLayout.LayoutParams loginBtn_param = (LinearLayout.LayoutParams) loginBtn.getLayoutParams();
        loginBtn_param.height = (int) (deviceWidth * 0.75F * 0.169F);
        loginBtn_param.width = (int) (deviceWidth * 0.75F);
        loginBtn_param.topMargin = (int) (deviceHeight * 0.03F);
        loginBtn.setLayoutParams(loginBtn_param);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Connectivity is checked first. A tap while offline only shows the internet toast
                // and never reads the form.
                if (GlobalSingleton.getInstance().isDeviceOnline(LoginActivity.this)) {

                    String usernameText = emailET.getText().toString();
                    String passwordText = passwordET.getText().toString();

                    // The incomplete-form toast fires only when both fields are empty. If just one
                    // field is empty, the Util validators below run and decide.
                    if (usernameText.equals("") && passwordText.equals("")) {
                        Toast.makeText(LoginActivity.this, "Please complete the log in form", Toast.LENGTH_SHORT).show();

                    } else if (new Util().emailValidator(LoginActivity.this, emailET)
                                       && new Util().passwordValidation(LoginActivity.this, passwordET)) {

                        // Reached only when both Util validators return true. The button stays
                        // disabled and the dialog stays up until one of the callbacks runs, which
                        // blocks a second submit while the request is pending.
                        loginBtn.setEnabled(false);
                        mDialog.show();

                        /*********************
                         * Login to Parse
                         *****************************************/
                        ParseHelper.userLogin(usernameText, passwordText, new CallbackHandler() {
                            @Override
                            public void onSuccess(Object object) {
                                // The dialog is dismissed only if it is still showing. Success
                                // then closes this activity, returning to whatever started it.
                                if (mDialog.isShowing())
                                    mDialog.dismiss();
                                loginBtn.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "Successfully Logged in", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onFailure(Object error) {
                                if (mDialog.isShowing())
                                    mDialog.dismiss();
                                loginBtn.setEnabled(true);
                                // The error is cast to Exception, so ParseHelper.userLogin must
                                // deliver an Exception here. Its localized message is shown
                                // unchanged.
                                Toast.makeText(LoginActivity.this, ((Exception) error).getLocalizedMessage(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        /*********************
                         * Login to Parse
                         *****************************************/
                    }
                } else {
                    Util.showInternetToast(LoginActivity.this);
                }
            }
        });

        createAccount = (Button) findViewById(R.id.createAccount);
        final LinearLayout.LayoutParams createAccount_param = (LinearLayout.LayoutParams) createAccount.getLayoutParams();
        createAccount_param.height = (int) (deviceWidth * 0.75F * 0.169F);
        createAccount_param.width = (int) (deviceWidth * 0.75F);
        createAccount.setLayoutParams(createAccount_param);
        createAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish() runs before SignUpActivity starts, so this screen leaves the back stack
                // and pressing back from sign-up does not return here.
                finish();
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        forgotPasswordBtn = (Button) findViewById(R.id.forgotPasswordBtn);
        final LinearLayout.LayoutParams forgotPasswordBtn_param = (LinearLayout.LayoutParams) forgotPasswordBtn.getLayoutParams();
        forgotPasswordBtn_param.height = (int) (deviceWidth * 0.75F * 0.169F);
        forgotPasswordBtn_param.width = (int) (deviceWidth * 0.75F);
        forgotPasswordBtn_param.topMargin = (int) (deviceHeight * 0.03F);
        forgotPasswordBtn_param.bottomMargin = (int) (deviceHeight * 0.03F);
        forgotPasswordBtn.setLayoutParams(forgotPasswordBtn_param);
        forgotPasswordBtn.setOnClickListener(this);

        orImg = (ImageView) findViewById(R.id.orImg);
        final LinearLayout.LayoutParams orImg_param = (LinearLayout.LayoutParams) orImg.getLayoutParams();
        // The "or" divider spans the full width with a height of 8.1% of the width, for example 87
        // px at 1080 px.
        orImg_param.height = (int) (deviceWidth * 0.081F);
        orImg_param.width = deviceWidth;
        orImg_param.topMargin = (int) (deviceHeight * 0.03F);
        orImg.setLayoutParams(orImg_param);

        emailET = (EditText) findViewById(R.id.emailET);
        final LinearLayout.LayoutParams emailET_param = (LinearLayout.LayoutParams) emailET.getLayoutParams();
        // Text fields take 80% of the width and 8% of the height, for example 864 x 153 px on a
        // 1080 x 1920 screen.
        emailET_param.height = (int) (deviceHeight * 0.08F);
        emailET_param.width = (int) (deviceWidth * 0.8F);
        emailET_param.topMargin = (int) (deviceHeight * 0.03F);
        emailET.setLayoutParams(emailET_param);

        passwordET = (EditText) findViewById(R.id.passwordET);
        final LinearLayout.LayoutParams passwordET_param = (LinearLayout.LayoutParams) passwordET.getLayoutParams();
        passwordET_param.height = (int) (deviceHeight * 0.08F);
        passwordET_param.width = (int) (deviceWidth * 0.8F);
        passwordET_param.topMargin = (int) (deviceHeight * 0.03F);
        passwordET.setLayoutParams(passwordET_param);

        // The Facebook SDK must be initialised before facebookBtnClick runs. Doing it at the end
        // of onCreate still comes before any user click.
        FacebookSdk.sdkInitialize(this);
        ParseAnalytics.trackAppOpenedInBackground(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Handles only the buttons registered with this activity as listener: back, Facebook and
        // forgot password. Login and create-account use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.backButton:
                this.finish();
                break;
            case R.id.facebookBtn:
                if (GlobalSingleton.getInstance().isDeviceOnline(this)) {
                    facebookBtnClick();
                } else {
                    Util.showInternetToast(this);
                }
                break;
            case R.id.forgotPasswordBtn:
                // Unlike create-account, this does not call finish, so back from the reset screen
                // returns to login.
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
        }
    }

/*******************************************************************
 * Facebook login with read permissions
 ********************************************************************/

    public void facebookBtnClick() {

        // Read permissions requested from Facebook, covering the public profile, email address and
        // birthday.
        List<String> permissions = Arrays.asList("public_profile", "email", "user_birthday");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // A null user means no login took place. Error code -1 is reported as a missing
                // connection; any other error, or no error at all, is only logged as a
                // cancellation.
                if (user == null) {
                    if (err != null && err.getCode() == -1) {
                        Toast.makeText(
                                LoginActivity.this,
                                getString(R.string.you_dont_have_an_active_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                    }
                } else if (user.isNew()) {
                    // A new user was created by this Facebook login. The current installation is
                    // tagged with the user's objectId under "parent" and queued with
                    // saveEventually, and the stored login flag is set before the activity closes.
                    ParseInstallation.getCurrentInstallation().put("parent", ParseUser.getCurrentUser().getObjectId());
                    ParseInstallation.getCurrentInstallation().saveEventually();
                    GlobalSingleton.getInstance().getSavePreference().store_login(true);
                    Log.d("MyApp", "User signed up and logged in through Facebook!");
                    LoginActivity.this.finish();
                } else if (err != null) {
                    Toast.makeText(LoginActivity.this, err.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                } else {
                    // An existing user counts as logged in only once the current user has an
                    // objectId. Otherwise the Facebook login is started again from the beginning.
                    if (ParseUser.getCurrentUser().getObjectId() != null) {
                        ParseInstallation.getCurrentInstallation().put("parent", ParseUser.getCurrentUser().getObjectId());
                        ParseInstallation.getCurrentInstallation().saveEventually();
                        GlobalSingleton.getInstance().getSavePreference().store_login(true);
                        Log.d("MyApp", "User logged in through Facebook!");
                        LoginActivity.this.finish();
                    } else {
                        facebookBtnClick();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets ParseFacebookUtils complete the Facebook login and fire the
        // LogInCallback in facebookBtnClick.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

}
