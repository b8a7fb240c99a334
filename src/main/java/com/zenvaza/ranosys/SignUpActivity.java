/*
 * Sign-up screen that sizes every widget from the device dimensions inherited from BaseActivity,
 * collects name, email, birth date, password and gender, and registers a new Parse user. onCreate
 * lays out the views and wires the listeners; the sign-up button runs a chain of field checks,
 * calls signUpInBackground, and on success logs the same credentials in, stores login state in
 * preferences and closes the screen. The year, month and day fields are shared by
 * setCurrentDateOnView, onCreateDialog and the date listener, so the picker reopens on the last
 * chosen date. The gender field is changed by the three clickBtn methods and read only when the
 * account is saved. A Facebook login path runs through ParseFacebookUtils and needs
 * onActivityResult to forward its result.
 */
package com.zenvaza.ranosys;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity implements OnClickListener
{
    private TextView title;
    private Button backButton,facebookBtn,signUpNewAccountBtn,maleBtn,femaleBtn,otherBtn;
    private ImageView orImg;
    private EditText nameET,passwordET,confirmPasswordET;
    public EditText emailET,dobET;
    /**
     * Created once in onCreate, shown just before signUpInBackground and dismissed at the start of
     * its callback.
     */
    private ProgressDialog mDialog;
    private DatePicker dpResult;
    /**
     * Year, month and day start as today's date and are replaced by each date picked; month is
     * zero-based as in Calendar, so it is shown with one added.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Passed to showDialog by the date field; onCreateDialog ignores the id and builds the same
     * date picker for any id.
     */
    static final int DATE_DIALOG_ID = 999;
    /**
     * Defaults to "Female", matching the state clickBtn1 sets, so an account saved without
     * touching a gender button is stored as Female.
     */
    private String gender="Female";
    // set current date into the DatePicker
    public void setCurrentDateOnView() {

        // A DatePicker built in code that mirrors the chosen date; onDateSet re-inits it with each
        // new selection.
        dpResult = new DatePicker(this);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // set current date into datepicker
        dpResult.init(year, month, day, null);
    }
    /**
     * Managed dialog hook: Android calls it on the first showDialog for an id and reuses the
     * returned dialog afterwards, so the initial date is whatever year, month and day held at that
     * first call, which is today because setCurrentDateOnView runs in onCreate.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, year, month,day);
        // Hides the calendar grid so only the spinner controls remain in the dialog.
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        return datePickerDialog;
    }
    /**
     * Receives the picked date, stores it in the shared fields and writes it into the birth date
     * field that the sign-up check reads.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // called when a date is picked in the dialog
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into the date of birth field
            dobET.setText(new StringBuilder().append(month + 1)
                    .append("/").append(day).append("/").append(year)
                    .append(" "));

            // set selected date into datepicker also
            dpResult.init(year, month, day, null);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Built once per screen and reused for every sign-up attempt.
        mDialog = GlobalSingleton.getInstance().getProgressDialog(this,getString(R.string.please_wait),false);

        RelativeLayout header=(RelativeLayout)findViewById(R.id.header);
        // The header takes a tenth of the screen height; with deviceHeight 1920 it becomes 192
        // pixels tall.
        header.getLayoutParams().height=(int)(deviceHeight * 0.10F);
        title=(TextView)findViewById(R.id.title);

        backButton=(Button)findViewById(R.id.backButton);
        RelativeLayout.LayoutParams backButton_param=(RelativeLayout.LayoutParams)backButton.getLayoutParams();
        backButton_param.height=(int)(deviceHeight * 0.04F);
        backButton_param.width=(int)(deviceHeight * 0.04F);
        backButton_param.leftMargin=(int)(deviceWidth * 0.03F);
        backButton.setLayoutParams(backButton_param);
        backButton.setOnClickListener(this);

        facebookBtn=(Button)findViewById(R.id.facebookBtn);
        LinearLayout.LayoutParams facebookBtn_param=(LinearLayout.LayoutParams)facebookBtn.getLayoutParams();
        // Button width is three quarters of the screen and height keeps a fixed ratio of that
        // width; deviceWidth 1080 gives 810 wide and (int)(810 × 0.169) = 136 tall.
        facebookBtn_param.height=(int)((deviceWidth * 0.75F) * 0.169F);
        facebookBtn_param.width=(int)(deviceWidth * 0.75F);
        facebookBtn_param.topMargin=(int)(deviceHeight * 0.03F);
        facebookBtn.setLayoutParams(facebookBtn_param);
        facebookBtn.setOnClickListener(this);

        signUpNewAccountBtn=(Button)findViewById(R.id.signup_new_accountBtn);
        LinearLayout.LayoutParams signUpNewAccountBtn_param=(LinearLayout.LayoutParams)signUpNewAccountBtn.getLayoutParams();
        signUpNewAccountBtn_param.height=(int)((deviceWidth * 0.75F) * 0.169F);
        signUpNewAccountBtn_param.width=(int)(deviceWidth * 0.75F);
        signUpNewAccountBtn_param.topMargin=(int)(deviceHeight * 0.03F);
        signUpNewAccountBtn_param.bottomMargin=(int)(deviceHeight * 0.03F);
        signUpNewAccountBtn.setLayoutParams(signUpNewAccountBtn_param);

        orImg=(ImageView)findViewById(R.id.orImg);
        LinearLayout.LayoutParams orImg_param=(LinearLayout.LayoutParams)orImg.getLayoutParams();
        orImg_param.height=(int)(deviceWidth * 0.081F);
        // The divider image spans the full screen width, with height scaled from width so its
        // proportions hold across devices.
        orImg_param.width=deviceWidth;
        orImg_param.topMargin=(int)(deviceHeight * 0.03F);
        orImg.setLayoutParams(orImg_param);

        nameET=(EditText)findViewById(R.id.nameET);
        LinearLayout.LayoutParams nameET_param=(LinearLayout.LayoutParams)nameET.getLayoutParams();
        // All five text fields share the same size, 7% of height by 80% of width; only the name
        // field gets the larger 3% top gap, which separates it from the divider.
        nameET_param.height=(int)(deviceHeight * 0.07F);
        nameET_param.width=(int)(deviceWidth * 0.8F);
        nameET_param.topMargin=(int)(deviceHeight * 0.03F);
        nameET.setLayoutParams(nameET_param);

        emailET=(EditText)findViewById(R.id.emailET);
        LinearLayout.LayoutParams emailET_param=(LinearLayout.LayoutParams)emailET.getLayoutParams();
        emailET_param.height=(int)(deviceHeight * 0.07F);
        emailET_param.width=(int)(deviceWidth * 0.8F);
        emailET_param.topMargin=(int)(deviceHeight * 0.01F);
        emailET.setLayoutParams(emailET_param);

        dobET=(EditText)findViewById(R.id.dobET);
        LinearLayout.LayoutParams dobET_param=(LinearLayout.LayoutParams)dobET.getLayoutParams();
        dobET_param.height=(int)(deviceHeight * 0.07F);
        dobET_param.width=(int)(deviceWidth * 0.8F);
        dobET_param.topMargin=(int)(deviceHeight * 0.01F);
        dobET.setLayoutParams(dobET_param);

        passwordET=(EditText)findViewById(R.id.passwordET);
        LinearLayout.LayoutParams passwordET_param=(LinearLayout.LayoutParams)passwordET.getLayoutParams();
        passwordET_param.height=(int)(deviceHeight * 0.07F);
        passwordET_param.width=(int)(deviceWidth * 0.8F);
        passwordET_param.topMargin=(int)(deviceHeight * 0.01F);
        passwordET.setLayoutParams(passwordET_param);

        confirmPasswordET=(EditText)findViewById(R.id.confirmPasswordET);
        LinearLayout.LayoutParams confirmPasswordET_param=(LinearLayout.LayoutParams)confirmPasswordET.getLayoutParams();
        confirmPasswordET_param.height=(int)(deviceHeight * 0.07F);
        confirmPasswordET_param.width=(int)(deviceWidth * 0.8F);
        confirmPasswordET_param.topMargin=(int)(deviceHeight * 0.01F);
        confirmPasswordET.setLayoutParams(confirmPasswordET_param);

        LinearLayout linGender=(LinearLayout)findViewById(R.id.linGender);
        LinearLayout.LayoutParams linGender_param=(LinearLayout.LayoutParams)linGender.getLayoutParams();
        linGender_param.topMargin=(int)(deviceHeight * 0.03F);
        linGender.setLayoutParams(linGender_param);

        LinearLayout lin1 =(LinearLayout)findViewById(R.id.lin1);
        LinearLayout.LayoutParams lin1_param=(LinearLayout.LayoutParams)lin1.getLayoutParams();
        // The right margin on lin1 and the left margin on lin3 push the outer gender columns away
        // from the middle one by a tenth of the screen width each.
        lin1_param.rightMargin=(int)(deviceWidth * 0.1F);
        lin1.setLayoutParams(lin1_param);
        LinearLayout lin3 =(LinearLayout)findViewById(R.id.lin3);
        LinearLayout.LayoutParams lin3_param=(LinearLayout.LayoutParams)lin3.getLayoutParams();
        lin3_param.leftMargin=(int)(deviceWidth * 0.1F);
        lin3.setLayoutParams(lin3_param);


        Button maleImg=(Button)findViewById(R.id.maleImg);
        LinearLayout.LayoutParams maleImg_param=(LinearLayout.LayoutParams)maleImg.getLayoutParams();
        maleImg_param.height=(int)(deviceHeight * 0.10F);
        // Each gender image is 10% of screen height tall and three quarters of that wide;
        // deviceHeight 1920 gives 192 by 144 pixels.
        maleImg_param.width=(int)((deviceHeight * 0.10F) * 0.75F);
        maleImg_param.bottomMargin=(int)(deviceHeight * 0.03F);
        maleImg.setLayoutParams(maleImg_param);

        maleBtn=(Button)findViewById(R.id.maleBtn);
        LinearLayout.LayoutParams maleBtn_param=(LinearLayout.LayoutParams)maleBtn.getLayoutParams();
        // The square selection buttons are 4% of screen height on each side; these are the views
        // whose backgrounds the clickBtn methods swap.
        maleBtn_param.height=(int)(deviceHeight * 0.04F);
        maleBtn_param.width=(int)(deviceHeight * 0.04F);
        maleBtn.setLayoutParams(maleBtn_param);

        Button femaleImg=(Button)findViewById(R.id.femaleImg);
        LinearLayout.LayoutParams femaleImg_param=(LinearLayout.LayoutParams)femaleImg.getLayoutParams();
        femaleImg_param.height=(int)(deviceHeight * 0.10F);
        femaleImg_param.width=(int)((deviceHeight * 0.10F) * 0.75F);
        femaleImg_param.bottomMargin=(int)(deviceHeight * 0.03F);
        femaleImg.setLayoutParams(femaleImg_param);

        femaleBtn=(Button)findViewById(R.id.femaleBtn);
        LinearLayout.LayoutParams femaleBtn_param=(LinearLayout.LayoutParams)femaleBtn.getLayoutParams();
        femaleBtn_param.height=(int)(deviceHeight * 0.04F);
        femaleBtn_param.width=(int)(deviceHeight * 0.04F);
        femaleBtn.setLayoutParams(femaleBtn_param);

        Button otherImg=(Button)findViewById(R.id.otherImg);
        LinearLayout.LayoutParams otherImg_param=(LinearLayout.LayoutParams)otherImg.getLayoutParams();
        otherImg_param.height=(int)(deviceHeight * 0.10F);
        otherImg_param.width=(int)((deviceHeight * 0.10F) * 0.75F);
        otherImg_param.bottomMargin=(int)(deviceHeight * 0.03F);
        otherImg.setLayoutParams(otherImg_param);

        otherBtn=(Button)findViewById(R.id.otherBtn);
        LinearLayout.LayoutParams otherBtn_param=(LinearLayout.LayoutParams)otherBtn.getLayoutParams();
        otherBtn_param.height=(int)(deviceHeight * 0.04F);
        otherBtn_param.width=(int)(deviceHeight * 0.04F);
        otherBtn.setLayoutParams(otherBtn_param);

        TextView genderTV=(TextView)findViewById(R.id.gender);
        // Left and top padding come from screen width and height so the label lines up with the
        // indented gender columns.
        genderTV.setPadding((int)(deviceWidth * 0.1F), (int)(deviceHeight * 0.03F), 0, 0);

        /*************************************SignUp button Listener**********************************/
        signUpNewAccountBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
               // Clears any current Parse session before a new account is created, so the later
               // login starts from no signed-in user.
               ParseUser.logOut();
               final String nametxt = nameET.getText().toString();
               final String usernametxt = emailET.getText().toString();
               final String passwordtxt = passwordET.getText().toString();
               String confirmpasswordtxt = confirmPasswordET.getText().toString();
                // The checks run in order (name, email, non-empty birth date, password,
                // confirmation, then equality) and each must pass for the next to run; in this
                // method only an empty birth date and a mismatch show feedback, and other failed
                // checks end the click with nothing further done here.
                if (new Util().nameValidation(SignUpActivity.this, nameET)) {
                    if (new Util().emailValidator(SignUpActivity.this, emailET)) {
                        if (!TextUtils.isEmpty(dobET.getText().toString())) {
                            if (new Util().passwordValidation(SignUpActivity.this, passwordET)) {
                                if (new Util().passwordValidation(SignUpActivity.this, confirmPasswordET)) {
                                    // Exact, case-sensitive comparison of the two typed passwords;
                                    // "abc" and "ABC" count as different.
                                    if (passwordtxt.equals(confirmpasswordtxt)) {
                                        // Save new user data into ParseUser object
                                        ParseUser user = new ParseUser();
                                        user.setEmail(usernametxt.toLowerCase());
                                        user.setUsername(usernametxt);
                                        user.setPassword(passwordtxt);
                                        // The full name is split into first and last parts by Util
                                        // before being stored as two separate fields.
                                        user.put("firstName",Util.getFirstName(nametxt));
                                        user.put("lastName",Util.getLastName(nametxt));
                                        user.put("gender",gender.toString());
                                        user.put("birthdate", dobET.getText().toString().trim());
                                        // Disabling the button while the request is in flight
                                        // stops repeated taps from sending duplicate sign-ups; the
                                        // callback re-enables it whether or not the sign-up
                                        // worked.
                                        signUpNewAccountBtn.setEnabled(false);
                                        mDialog.show();
                                        user.signUpInBackground(new SignUpCallback() {
                                            public void done(ParseException e) {
                                                if (mDialog.isShowing())
                                                    mDialog.dismiss();
                                                signUpNewAccountBtn.setEnabled(true);
                                                if (e == null) {
                                                    // A successful sign-up is followed by an explicit
                                                    // login with the same username and password before
                                                    // the screen closes.
                                                    ParseUser.logInInBackground(usernametxt, passwordtxt, new LogInCallback() {
                                                        public void done(ParseUser user, ParseException e) {
                                                            if (e == null && user != null) {
                                                                // Links this device's installation to the new user's
                                                                // object id under "parent"; saveEventually lets the
                                                                // write wait until the network is available.
                                                                ParseInstallation.getCurrentInstallation().put("parent", ParseUser.getCurrentUser().getObjectId());
                                                                ParseInstallation.getCurrentInstallation().saveEventually();
                                                                // Preferences record that a user is logged in and
                                                                // keep the typed password; the screen closes only on
                                                                // this branch.
                                                                GlobalSingleton.getInstance().getSavePreference().store_login(true);
                                                                GlobalSingleton.getInstance().getSavePreference().store_password(passwordtxt);
                                                                Toast.makeText(getApplicationContext(),
                                                                        "Successfully Logged in", Toast.LENGTH_SHORT).show();
                                                                SignUpActivity.this.finish();
                                                            } else {
                                                                Toast.makeText(getApplicationContext(),
                                                                        e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                            }

                                                        }
                                                    });
                                                } else if (usernametxt.equals("") && passwordtxt.equals("") && nametxt.equals("")) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            getString(R.string.please_complete_the_login_form),
                                                            Toast.LENGTH_SHORT).show();

                                                } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                                    Toast.makeText(getApplicationContext(),
                                                            e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                    ParseUser.enableRevocableSessionInBackground();
                                                } else {
                                                    // Any other failure logs out in the background and
                                                    // shows the Parse error message.
                                                    ParseUser.logOutInBackground();
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            e.getMessage(),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } else {
                                        Toast.makeText(
                                                SignUpActivity.this,
                                                getString(R.string.password_does_not_match),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } else if (TextUtils.isEmpty(dobET.getText().toString())) {
                            // The birth date field is filled only through the date picker, so an
                            // empty value means no date was ever chosen; the error is set on that
                            // field.
                            dobET.setError(getString(R.string.invalid_dob));
                        }
                    }
                }
                }
        });
        // Get current date by calender
        setCurrentDateOnView();
        // Tapping the birth date field opens the managed date dialog rather than relying on typed
        // input.
        dobET.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
    }
    /**
     * Each clickBtn method sets gender and gives the click drawable to exactly one of the three
     * selection buttons and without_click to the other two, so the highlight always matches the
     * stored value; this one selects Female.
     */
    public void clickBtn1(View v){
        gender = "Female";
        maleBtn.setBackgroundResource(R.drawable.without_click);
        femaleBtn.setBackgroundResource(R.drawable.click);
        otherBtn.setBackgroundResource(R.drawable.without_click);
    }
    /**
     * Selects Male and highlights only maleBtn.
     */
    public void clickBtn2(View v){
        gender = "Male";
        maleBtn.setBackgroundResource(R.drawable.click);
        femaleBtn.setBackgroundResource(R.drawable.without_click);
        otherBtn.setBackgroundResource(R.drawable.without_click);
    }
    /**
     * Selects Other and highlights only otherBtn.
     */
    public void clickBtn3(View v){
        gender = "Other";
        maleBtn.setBackgroundResource(R.drawable.without_click);
        femaleBtn.setBackgroundResource(R.drawable.without_click);
        otherBtn.setBackgroundResource(R.drawable.click);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared click handler for the back and Facebook buttons only; the sign-up button has its own
     * listener, and any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                this.finish();
                // The slide-right animation pair is applied right after finish so the screen
                // leaves toward the right.
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
            break;
            case R.id.facebookBtn:facebookBtnClick();break;
            default:break;
        }
    }
    public void facebookBtnClick(){
        // Asks Facebook for profile, email and birthday read access when logging in through Parse.
        List<String> permissions = Arrays.asList("public_profile", "email", "user_birthday");
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // A null user means no login happened: any session is cleared, and an error is
                // shown if one came back, otherwise the cancel is only logged.
                if (user == null) {
                    ParseUser.logOut();
                    if (err != null) {
                        Toast.makeText(SignUpActivity.this, err.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("MyApp", "Uh oh. The user cancelled the Facebook login.");
                    }
                } else if (user.isNew()) {
                    Log.d("MyApp", "User signed up and logged in through Facebook!");
                    GlobalSingleton.getInstance().getSavePreference().store_login(true);
                    SignUpActivity.this.finish();
                } else {
                    GlobalSingleton.getInstance().getSavePreference().store_login(true);
                    Log.d("MyApp", "User logged in through Facebook!");
                    SignUpActivity.this.finish();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets ParseFacebookUtils finish the Facebook flow and invoke the
        // LogInCallback set up in facebookBtnClick.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }
    // true if the text contains a character other than a letter, digit or space
    public boolean nameValidation(String text){
        // Case-insensitive match for any character outside letters, digits and space: "Ann-Marie"
        // finds "-" and returns true, "Ann Marie 2" returns false, and an empty string returns
        // false.
        Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        boolean found = matcher.find();
        return found;

    }
}
