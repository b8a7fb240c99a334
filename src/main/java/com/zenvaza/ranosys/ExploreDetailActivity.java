/*
 * Shows one contact's detail screen. onCreate takes the ContactsWrapper posted as a sticky
 * EventBus event, sizes the header, back button, photo and two action rows from the screen size,
 * and fills name, photo, first email, first mobile number and action texts from it. A contact with
 * an empty objectId is saved through ParseHelper in the background when online, with the outcome
 * ignored. The ask and show actions, each reachable by its button or its surrounding row, run only
 * when online: they show a shared progress dialog, call askToRecommend or updateContact, and on
 * success close this screen and open RecommendMessageActivity with an ask extra of false or true.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class ExploreDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Contact shown here, null if no sticky event was waiting; both action handlers pass it to
	 * ParseHelper as it stands.
	 */
	private ContactsWrapper contactWrapper;
	/**
	 * Please-wait dialog shared by both actions; each callback dismisses it only if it is still
	 * showing.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_detail);

		mDialog = GlobalSingleton.getInstance().getProgressDialog(this,
				getString(R.string.please_wait), false);
		// removeStickyEvent returns the pending event and clears it, so the contact is handed over
		// once; a recreated activity gets null and skips the filling block below.
		contactWrapper = EventBus.getDefault().removeStickyEvent(
				ContactsWrapper.class);

		RelativeLayout headinLayout = (RelativeLayout) findViewById(R.id.headinLayout);
		// Header is 8% of the screen height, e.g. (int)153.6 = 153 px on a 1920 px screen.
		headinLayout.getLayoutParams().height = (int) (deviceHeight * .08f);

		Button backButton = (Button) findViewById(R.id.backButton);
		RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton
				.getLayoutParams();
		backButton_param.width = (int) (deviceHeight * .04f);
		backButton_param.height = (int) (deviceHeight * .04f);
		backButton_param.leftMargin = (int) (deviceWidth * .05f);
		backButton.setLayoutParams(backButton_param);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button askButton = (Button) findViewById(R.id.askButton);
		Button showButton = (Button) findViewById(R.id.showButton);
		ImageView img = (ImageView) findViewById(R.id.img);
		TextView name = (TextView) findViewById(R.id.name);
		TextView mobile = (TextView) findViewById(R.id.mobile);
		TextView email = (TextView) findViewById(R.id.email);

		TextView ask = (TextView) findViewById(R.id.ask);
		TextView show = (TextView) findViewById(R.id.show);

		LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) img
				.getLayoutParams();
		img_param.width = (int) (deviceHeight * .1f);
		img_param.height = (int) (deviceHeight * .1f);
		img_param.topMargin = (int) (deviceHeight * .03f);
		img_param.bottomMargin = (int) (deviceHeight * .02f);
		img.setLayoutParams(img_param);

		RelativeLayout.LayoutParams askButton_param = (RelativeLayout.LayoutParams) askButton
				.getLayoutParams();
		askButton_param.width = (int) (deviceHeight * .06f);
		askButton_param.height = (int) (deviceHeight * .06f);
		askButton_param.leftMargin = (int) (deviceWidth * .1f);
		askButton.setLayoutParams(askButton_param);
		askButton.setOnClickListener(this);

		RelativeLayout askRel = (RelativeLayout) findViewById(R.id.askRel);
		LinearLayout.LayoutParams askRel_param = (LinearLayout.LayoutParams) askRel
				.getLayoutParams();
		// Each action row is 3.2 times as wide as its 10% height: a 1920 px screen gives 192 px
		// high and (int)614.4 = 614 px wide.
		askRel_param.width = (int) ((deviceHeight * .1f) * 3.2f);
		askRel_param.height = (int) (deviceHeight * .1f);
		askRel_param.topMargin = (int) (deviceHeight * .03f);

		askRel.setLayoutParams(askRel_param);
		askRel.setOnClickListener(this);

		RelativeLayout showRel = (RelativeLayout) findViewById(R.id.showRel);
		LinearLayout.LayoutParams showRel_param = (LinearLayout.LayoutParams) showRel
				.getLayoutParams();
		showRel_param.width = (int) ((deviceHeight * .1f) * 3.2f);
		showRel_param.height = (int) (deviceHeight * .1f);
		showRel_param.topMargin = (int) (deviceHeight * .03f);

		showRel.setLayoutParams(showRel_param);
		showRel.setOnClickListener(this);

		RelativeLayout.LayoutParams showButton_param = (RelativeLayout.LayoutParams) showButton
				.getLayoutParams();
		showButton_param.width = (int) (deviceHeight * .06f);
		showButton_param.height = (int) (deviceHeight * .06f);
		showButton_param.leftMargin = (int) (deviceWidth * .1f);
		showButton.setLayoutParams(showButton_param);
		showButton.setOnClickListener(this);

		TextView okMM = (TextView) findViewById(R.id.okMM);
		okMM.setPadding(0, 0, (int) (deviceWidth * .1f), 0);
		TextView okAsk = (TextView) findViewById(R.id.okAsk);
		okAsk.setPadding(0, 0, (int) (deviceWidth * .1f), 0);
		email.setPadding(0, 0, 0, (int) (deviceHeight * .02f));

		if (contactWrapper != null) {
			// The image string is parsed as a URI and decoded through the content resolver; a read
			// failure only logs the IOException and keeps the layout's image.
			if (contactWrapper.getImg() != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(),
							Uri.parse(contactWrapper.getImg()));
					if (bitmap != null)
						img.setImageBitmap(new Util().getCircularBitmap(bitmap));
					System.out.println(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			name.setText(contactWrapper.getName());
			ask.setText(getString(R.string.ask) + " " + contactWrapper.getName()
					+ " " + getString(R.string.to_recommend_you_a_friend));
			show.setText(getString(R.string.i_like) + " "
					+ contactWrapper.getName());

			// Only the first email and first mobile number are shown; a null or empty list leaves
			// that field as inflated.
			if (contactWrapper.getEmail() != null
					&& contactWrapper.getEmail().size() > 0)
				email.setText(contactWrapper.getEmail().get(0));
			if (contactWrapper.getMobileNumber() != null
					&& contactWrapper.getMobileNumber().size() > 0)
				mobile.setText(contactWrapper.getMobileNumber().get(0));

			// if pseudo-contact (not saved earlier), attempt to save it for
			// future use.
			if (contactWrapper.getObjectId().length() == 0
					&& GlobalSingleton.getInstance()
							.isDeviceOnline(ExploreDetailActivity.this)) {
				// Both callbacks are empty, so the screen neither waits for nor reports the result
				// of the save.
				ParseHelper.addContact(ExploreDetailActivity.this,
						contactWrapper, new CallbackHandler() {
							@Override
							public void onSuccess(Object object) {
							}

							@Override
							public void onFailure(Object error) {
							}
						});
			}
		}

	}

	@Override
	public void onClick(View view) {
		// An offline tap only shows the internet toast; no dialog or request starts.
		if (GlobalSingleton.getInstance()
				.isDeviceOnline(ExploreDetailActivity.this)) {
			// Row and button ids share a handler, so a tap on either area triggers the same
			// action.
			switch (view.getId()) {
			case R.id.askRel:
			case R.id.askButton: {
				askButtonClick();
				break;
			}

			case R.id.showRel:
			case R.id.showButton: {
				showButtonClick();
				break;
			}
			}
		} else {
			Util.showInternetToast(ExploreDetailActivity.this);
		}
	}

	public void askButtonClick() {
		// The dialog is shown before the request and dismissed in both callbacks; on failure it
		// just closes and the screen stays open for another try.
		mDialog.show();
		ParseHelper.askToRecommend(getApplicationContext(), contactWrapper,
				new CallbackHandler() {
					@Override
					public void onSuccess(Object object) {
						if (mDialog.isShowing())
							mDialog.dismiss();
						// finish() is called before startActivity, so Back from the message screen
						// does not return here; ask is false here and true in showButtonClick.
						finish();
						Intent intent = new Intent(ExploreDetailActivity.this,
								RecommendMessageActivity.class);
						intent.putExtra("ask", false);
						startActivity(intent);
					}

					@Override
					public void onFailure(Object error) {
						if (mDialog.isShowing())
							mDialog.dismiss();
					}

				});

	}

	public void showButtonClick() {

		mDialog.show();
		// Calls updateContact instead of askToRecommend, then follows the same dismiss, finish and
		// open sequence with ask set to true.
		ParseHelper.updateContact(getApplicationContext(), contactWrapper,
				new CallbackHandler() {

					@Override
					public void onSuccess(Object object) {
						if (mDialog.isShowing())
							mDialog.dismiss();
						finish();
						Intent intent = new Intent(ExploreDetailActivity.this,
								RecommendMessageActivity.class);
						intent.putExtra("ask", true);
						startActivity(intent);
					}

					@Override
					public void onFailure(Object error) {
						if (mDialog.isShowing())
							mDialog.dismiss();
					}
				});
	}

}
