/*
 * Lets the signed-in user change their password. onCreate sizes the header, back button, OK button
 * and three password fields as fractions of the screen height and width. onClick routes taps
 * either to closing the screen or to okClick. okClick checks each field, compares the old password
 * with the one kept in saved preferences and requires the new and confirmation entries to match.
 * Only then does it ask ParseHelper to change the password for the current Parse user, showing the
 * shared progress dialog until the callback answers.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ParseHelper;

/*-----------------
 * Activity for changing password
---------------------------*/

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    private Button backButton,okBtn;
    private EditText oldPasswordET,newPasswordET,confirmPasswordET;
    /**
     * Shared wait dialog, shown just before the remote password change and dismissed in both
     * callbacks.
     */
    private ProgressDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mDialog= GlobalSingleton.getInstance().getProgressDialog(ChangePasswordActivity.this,getString(R.string.please_wait),false);
        //set layout of header
        RelativeLayout header = (RelativeLayout)findViewById(R.id.header);
        // Sizes are fractions of deviceHeight and deviceWidth, which this class reads but does not
        // declare; for deviceHeight 1920 the header is 192 px and the square back button is 76 px,
        // since the int cast drops the fraction of 76.8.
        header.getLayoutParams().height = (int)(deviceHeight * 0.1f);
        backButton = (Button)findViewById(R.id.backButton);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).height = (int) (deviceHeight * 0.04f);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).width = (int) (deviceHeight * 0.04f);
        ((RelativeLayout.LayoutParams) backButton.getLayoutParams()).leftMargin = (int)(deviceWidth*0.03f);
        // Reassigning the changed params object makes the view lay out again with the new size.
        backButton.setLayoutParams(backButton.getLayoutParams());
        backButton.setOnClickListener(this);
        okBtn = (Button)findViewById(R.id.okBtn);
        ((RelativeLayout.LayoutParams) okBtn.getLayoutParams()).height = (int) (deviceHeight * 0.08f);
        okBtn.setLayoutParams(okBtn.getLayoutParams());
        okBtn.setOnClickListener(this);
        oldPasswordET = (EditText)findViewById(R.id.oldPasswordET);
        ((LinearLayout.LayoutParams) oldPasswordET.getLayoutParams()).height = (int) (deviceHeight * 0.08f);
        ((LinearLayout.LayoutParams) oldPasswordET.getLayoutParams()).width = (int) (deviceWidth*0.8f);
        ((LinearLayout.LayoutParams) oldPasswordET.getLayoutParams()).topMargin = (int) (deviceHeight * 0.03f);
        oldPasswordET.setLayoutParams(oldPasswordET.getLayoutParams());
        newPasswordET = (EditText)findViewById(R.id.newPasswordET);
        ((LinearLayout.LayoutParams) newPasswordET.getLayoutParams()).height = (int) (deviceHeight * 0.08f);
        ((LinearLayout.LayoutParams) newPasswordET.getLayoutParams()).width = (int) (deviceWidth * 0.8f);
        ((LinearLayout.LayoutParams) newPasswordET.getLayoutParams()).topMargin = (int) (deviceHeight * 0.02f);
        newPasswordET.setLayoutParams(newPasswordET.getLayoutParams());
        confirmPasswordET = (EditText)findViewById(R.id.confirmPasswordET);
        ((LinearLayout.LayoutParams) confirmPasswordET.getLayoutParams()).height = (int) (deviceHeight * 0.08f);
        ((LinearLayout.LayoutParams) confirmPasswordET.getLayoutParams()).width = (int) (deviceWidth * 0.8f);
        ((LinearLayout.LayoutParams) confirmPasswordET.getLayoutParams()).topMargin = (int) (deviceHeight * 0.02f);
        confirmPasswordET.setLayoutParams(confirmPasswordET.getLayoutParams());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true shows the inflated login menu on this screen.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                finish();
                // The slide animation is applied right after finish() so the closing screen slides
                // out to the right.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                break;
            case R.id.okBtn:
                okClick();
                break;
        }
    }
    //---Action to be taken when ok button is clicked ---
    public void okClick(){
        // Text is read up front, while validation below runs on the EditText views themselves.
        final String oldPassword = oldPasswordET.getText().toString();
        final String newPassword = newPasswordET.getText().toString();
        final String confirmPassword = confirmPasswordET.getText().toString();
        // The && chain stops at the first field that fails, so later fields are not validated in
        // that pass; all three must pass before any comparison is made.
        if(new Util().passwordValidation(ChangePasswordActivity.this, oldPasswordET)
                && new Util().passwordValidation(ChangePasswordActivity.this, newPasswordET)
                && new Util().passwordValidation(ChangePasswordActivity.this, confirmPasswordET)){
            // The old password is checked locally against the stored password, so a mismatch never
            // reaches ParseHelper.
            String currentPassword = GlobalSingleton.getInstance().getSavePreference().get_password();
            if(oldPassword.equals(currentPassword)){
                if(newPassword.equals(confirmPassword)){
                     // Needs a logged-in Parse user, whose username names the account to change.
                     String username= ParseUser.getCurrentUser().getUsername();
                    mDialog.show();
                    // The dialog is shown before the request so it covers the whole round trip;
                    // each callback dismisses it only if it is still showing.
                    ParseHelper.changePassword(username,newPassword,new CallbackHandler() {
                        @Override
                        public void onSuccess(Object object) {
                            if(mDialog.isShowing())
                                mDialog.dismiss();
                            Toast.makeText(ChangePasswordActivity.this,getString(R.string.password_changed),Toast.LENGTH_SHORT).show();
                            finish();
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                        }

                        @Override
                        public void onFailure(Object error) {
                            if(mDialog.isShowing())
                                mDialog.dismiss();
                            // The error object is cast to ParseException to show its localized
                            // message, and the screen stays open so the user can try again.
                            Toast.makeText(ChangePasswordActivity.this,((ParseException)error).getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {
                    // The new and confirm entries differ, for example "abc123" and "abc124", so
                    // nothing is sent.
                    Toast.makeText(this,getString(R.string.password_does_not_match),Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,getString(R.string.old_password_does_not_match),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
