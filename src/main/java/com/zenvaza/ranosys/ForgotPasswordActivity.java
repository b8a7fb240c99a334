/*
 * Lets a user request a password reset email through ParseHelper.forgotPassword. Views are sized
 * from deviceWidth and deviceHeight, which come from BaseActivity, and a progress dialog from
 * GlobalSingleton covers the request. The callback dismisses the dialog, then either closes the
 * screen with a check-your-email notice or maps the Parse error code to a message, leaving the
 * screen open for another try.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ParseHelper;

/**
 * This is the class for forgot activity in parse
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title;
	public Button backButton;
	public Button okBtn;
	public EditText emailET;
	private ProgressDialog mDialog;

	// It use for on create view
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Created once and reused for each request, so the success and failure paths only dismiss
		// it when it is still showing.
		mDialog = GlobalSingleton.getInstance().getProgressDialog(this,
				getString(R.string.please_wait), false);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		// deviceHeight and deviceWidth are not set in this class. BaseActivity must fill them by
		// the time super.onCreate returns, or every size here comes out 0.
		header.getLayoutParams().height = (int) (deviceHeight * 0.1f);
		title = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.backButton);
		RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton
				.getLayoutParams();
		// Both sides use the screen height, which makes the button square, e.g. 76 px on a 1920 px
		// tall screen (1920 × 0.04 = 76.8, truncated).
		backButton_param.height = (int) (deviceHeight * 0.04f);
		backButton_param.width = (int) (deviceHeight * 0.04f);
		backButton_param.leftMargin = (int) (deviceWidth * 0.03f);
		backButton.setLayoutParams(backButton_param);
		backButton.setOnClickListener(this);

		okBtn = (Button) findViewById(R.id.okBtn);
		RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) okBtn
				.getLayoutParams();
		okBtn_param.height = (int) (deviceHeight * 0.08f);
		okBtn.setLayoutParams(okBtn_param);

		emailET = (EditText) findViewById(R.id.emailET);
		RelativeLayout.LayoutParams emailET_param = (RelativeLayout.LayoutParams) emailET
				.getLayoutParams();
		emailET_param.height = (int) (deviceHeight * 0.08f);
		emailET_param.width = (int) (deviceWidth * 0.8f);
		emailET_param.topMargin = (int) (deviceHeight * 0.03f);
		emailET.setLayoutParams(emailET_param);

		// on ok button click, request a password reset email
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email = emailET.getText().toString();
				// Only an empty field is rejected here; any other text, even spaces, goes to
				// Parse, and a bad address comes back through onFailure.
				if (email.length() == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.required_email_id),
							Toast.LENGTH_LONG).show();
				} else {
					mDialog.show();
					ParseHelper.forgotPassword(email, new CallbackHandler() {
						@Override
						public void onSuccess(Object object) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.check_your_email),
									Toast.LENGTH_LONG).show();
							// Success ends the activity and returns to the screen that started it.
							finish();
						}

						@Override
						public void onFailure(Object error) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							Log.d("",
									"Parse password reset failed");
							// The failure object is cast straight to ParseException, so the helper
							// must report failures with that type. An unknown or malformed address
							// gets the invalid-email message, and any other code gets the generic
							// failure message.
							ParseException e = (ParseException) error;
							// invalid email address or email not found
							if (e.getCode() == ParseException.EMAIL_NOT_FOUND
									|| e.getCode() == ParseException.INVALID_EMAIL_ADDRESS) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.invalid_email),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.failed_to_request),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});
	}

	// It used for on create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	//It for option menu selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//It for option view clicked for back option
	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen without sending a request.
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		}
	}

}
