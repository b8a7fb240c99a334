/*
 * Shows and edits the signed-in user's profile (name, email, gender, blocked contacts and picture)
 * and saves changes to the current ParseUser. onCreateView inflates the layout and sizes the views
 * as fractions of the screen's width and height. onActivityCreated fills the fields from the
 * cached user and refetches it to load the thumbnail, and onResume rebuilds the blocked-names line
 * from the local database. A picture change runs as a chain of activity results: camera or
 * gallery, then CropImage, then a ParseFile upload whose URL is stored in the user's "thumbnail"
 * field, with mCapturedImageURI carrying the image between the steps.
 */
package com.zenvaza.ranosys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.zenvaza.ranosys.Utility.FileUtils;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements OnClickListener so one onClick switch serves the gender buttons and images, the
 * password and block-list fields, and the two link buttons; the hosting activity must be a
 * HomeActivity, because onResume casts to it.
 */
public class MyProfileFragment extends Fragment implements OnClickListener {

	private ImageLoader imageLoader;
	/**
	 * Built in onCreateView: user_icon is shown while loading, for an empty URI and on failure,
	 * and images decode as RGB_565 with EXIF orientation applied; of the two cacheInMemory calls,
	 * the later one, true, is the one that takes effect.
	 */
	DisplayImageOptions options1;

	private ImageView profile_picture;
	private EditText nameVET, emailVET;
	private EditText blockUsersVET;
	private Button maleBtn, femaleBtn, otherBtn;
	
	
	/**
	 * Request codes tell onActivityResult which step has returned, so the four values must stay
	 * distinct.
	 */
	public static final int GALLERY_REQUEST = 1002;
	public static final int GALLERY_KITKAT_INTENT_CALLED = 1003;
	public static final int CAMERA_REQUEST = 1005;
	public static final int CROP_REQUEST = 1009;
	
	
	/**
	 * Set by cameraClick to a fresh MediaStore row, then replaced in onActivityResult by a
	 * returned URI or a file URI, and read there to find the image path.
	 */
	private Uri mCapturedImageURI;
	
	
	/**
	 * Holds the most recent decoded crop result; the fallback save in onActivityResult reuses it.
	 */
	Bitmap bitmap = null;
	/**
	 * Filled in onCreateView in the order take photo, choose from library, cancel, so showPicker
	 * can only list them after the view exists.
	 */
	final CharSequence[] items = new CharSequence[3];
	/**
	 * Written only by the clickBtn methods; onActivityCreated reads the stored gender into a local
	 * variable, so this field keeps "Male" until a button is pressed.
	 */
	private String gender = "Male";
	
	
	/**
	 * saveImageToExternalStorage joins the external storage root, this folder and a unique
	 * per-call subfolder name into the save directory.
	 */
	public String APP_PATH_SD_CARD = "/Zenvaza/";
	public String APP_THUMBNAIL_PATH_SD_CARD;
	/**
	 * Set only by the crop fallback in onActivityResult; once it is non-null, that fallback no
	 * longer saves.
	 */
	public File image_asset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs only for a logged-in user and relies on blockUsersVET, which onCreateView has set. It
	 * collects the first name of each contact flagged isBlock and shows them as one comma list, or
	 * clears the field when none are blocked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).setTitleText(R.string.my_profile);
		((HomeActivity) getActivity()).setEnabledButtons(true);
		((HomeActivity) getActivity()).setMessageButtons(false);

		if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
			ArrayList<ContactsWrapper> data = ParseApplication.databaseHandler.getAllBlockedContacts();

			ArrayList<String> names = new ArrayList<String>();
			// A null result from the database handler is treated the same as an empty list.
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).isBlock()) {
						names.add(Util.getFirstName(data.get(i).getName()));
					}
				}
			}

			if (names.size() > 0) {
				// ArrayList.toString gives "[Ann, Bob]"; stripping the brackets leaves "Ann, Bob".
				String blockNames = names.toString();
				blockNames = blockNames.replace("[", "").replace("]", "");

				blockUsersVET.setText(blockNames);
			}
			else {
				blockUsersVET.setText("");
			}
		}
	}

	/**
	 * Inflates the profile layout, sizes every view from the screen metrics, and wires the
	 * listeners. Each view's layout params are cast to LinearLayout.LayoutParams, so each of these
	 * views must sit directly inside a LinearLayout in the layout file.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.fragment_my_profile, container, false);
		

		// Worked example for a 1080 x 1920 screen: the picture is 192 px square, name rows are
		// (int)(1920 * 0.07) = 134 px high, and a 0.55 width gives 594 px.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		
		// Filled from string resources here; showPicker later compares these texts against literal
		// labels.
		items[0] = getString(R.string.take_photo);
		items[1] = getString(R.string.choose_from_library); 
		items[2] = getString(R.string.cancel);
		
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon).resetViewBeforeLoading(false)
				.cacheInMemory(false).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		
		imageLoader = ImageLoader.getInstance();
		
		profile_picture = (ImageView) rootView.findViewById(R.id.profile_picture);
		LayoutParams profile_picture_param = (LayoutParams) profile_picture.getLayoutParams();
		// Width and height both come from the height, so the picture stays square in any
		// orientation.
		profile_picture_param.width = (int) (deviceHeight * 0.1F);
		profile_picture_param.height = (int) (deviceHeight * 0.1F);
		profile_picture_param.topMargin = (int) (deviceHeight * 0.03F);
		profile_picture_param.bottomMargin = (int) (deviceHeight * 0.02F);
		profile_picture.setLayoutParams(profile_picture_param);
		profile_picture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});
		
		EditText nameET = (EditText) rootView.findViewById(R.id.nameET);
		LayoutParams nameET_param = (LayoutParams) nameET.getLayoutParams();
		nameET_param.height = (int) (deviceHeight * 0.07F);
		nameET_param.width = (int) (deviceWidth * 0.25F);
		nameET_param.topMargin = (int) (deviceHeight * 0.03F);
		nameET.setLayoutParams(nameET_param);

		EditText emailET = (EditText) rootView.findViewById(R.id.emailET);
		LayoutParams emailET_param = (LayoutParams) emailET.getLayoutParams();
		emailET_param.height = (int) (deviceHeight * 0.07F);
		emailET_param.width = (int) (deviceWidth * 0.25F);
		emailET_param.topMargin = (int) (deviceHeight * 0.01F);
		emailET.setLayoutParams(emailET_param);

		EditText passwordET = (EditText) rootView.findViewById(R.id.passwordET);
		LayoutParams passwordET_param = (LayoutParams) passwordET.getLayoutParams();
		passwordET_param.height = (int) (deviceHeight * 0.07F);
		passwordET_param.width = (int) (deviceWidth * 0.4F);
		passwordET_param.topMargin = (int) (deviceHeight * 0.01F);
		passwordET.setLayoutParams(passwordET_param);

		EditText blockUsersET = (EditText) rootView.findViewById(R.id.blockUsersET);
		LayoutParams blockUsersET_param = (LayoutParams) blockUsersET.getLayoutParams();
		blockUsersET_param.height = (int) (deviceHeight * 0.07F);
		blockUsersET_param.width = (int) (deviceWidth * 0.3F);
		blockUsersET_param.topMargin = (int) (deviceHeight * 0.01F);
		blockUsersET.setLayoutParams(blockUsersET_param);

		nameVET = (EditText) rootView.findViewById(R.id.nameVET);
		LayoutParams nameVET_param = (LayoutParams) nameVET.getLayoutParams();
		nameVET_param.height = (int) (deviceHeight * 0.07F);
		nameVET_param.width = (int) (deviceWidth * 0.55F);
		nameVET_param.topMargin = (int) (deviceHeight * 0.03F);
		nameVET.setLayoutParams(nameVET_param);

		emailVET = (EditText) rootView.findViewById(R.id.emailVET);
		LayoutParams emailVET_param = (LayoutParams) emailVET.getLayoutParams();
		emailVET_param.height = (int) (deviceHeight * 0.07F);
		emailVET_param.width = (int) (deviceWidth * 0.55F);
		emailVET_param.topMargin = (int) (deviceHeight * 0.01F);
		emailVET.setLayoutParams(emailVET_param);

		TextView passwordVET = (TextView) rootView.findViewById(R.id.passwordVET);
		LayoutParams passwordVET_param = (LayoutParams) passwordVET.getLayoutParams();
		passwordVET_param.height = (int) (deviceHeight * 0.07F);
		passwordVET_param.width = (int) (deviceWidth * 0.4F);
		passwordVET_param.topMargin = (int) (deviceHeight * 0.01F);
		passwordVET.setLayoutParams(passwordVET_param);

		blockUsersVET = (EditText) rootView.findViewById(R.id.blockUsersVET);
		LayoutParams blockUsersVET_param = (LayoutParams) blockUsersVET.getLayoutParams();
		blockUsersVET_param.height = (int) (deviceHeight * 0.07F);
		blockUsersVET_param.width = (int) (deviceWidth * 0.5F);
		blockUsersVET_param.topMargin = (int) (deviceHeight * 0.01F);
		blockUsersVET_param.bottomMargin = (int) (deviceHeight * 0.05F);
		blockUsersVET.setLayoutParams(blockUsersVET_param);
		blockUsersVET.setOnClickListener(this);
		
		blockUsersET.setOnClickListener(this);
		passwordET.setOnClickListener(this);
		passwordVET.setOnClickListener(this);
		
		LinearLayout linGender = (LinearLayout) rootView.findViewById(R.id.linGender);
		LayoutParams linGender_param = (LayoutParams) linGender.getLayoutParams();
		linGender_param.topMargin = (int) (deviceHeight * 0.03F);
		linGender.setLayoutParams(linGender_param);

		LinearLayout lin1 = (LinearLayout) rootView.findViewById(R.id.lin1);
		LayoutParams lin1_param = (LayoutParams) lin1.getLayoutParams();
		lin1_param.rightMargin = (int) (deviceWidth * 0.1F);
		lin1.setLayoutParams(lin1_param);

		LinearLayout lin3 = (LinearLayout) rootView.findViewById(R.id.lin3);
		LayoutParams lin3_param = (LayoutParams) lin3.getLayoutParams();
		lin3_param.leftMargin = (int) (deviceWidth * 0.1F);
		lin3.setLayoutParams(lin3_param);

		Button maleImg = (Button) rootView.findViewById(R.id.maleImg);
		LayoutParams maleImg_param = (LayoutParams) maleImg.getLayoutParams();
		maleImg_param.height = (int) (deviceHeight * 0.1F );
		// Gender images are 3:4 (width to height): at 1920 px screen height they are 192 px high
		// and 144 px wide.
		maleImg_param.width = (int) ((deviceHeight * 0.1F ) * 0.75F);
		maleImg_param.bottomMargin = (int) (deviceHeight * 0.03F);
		maleImg.setLayoutParams(maleImg_param);

		maleBtn = (Button) rootView.findViewById(R.id.maleBtn);
		LayoutParams maleBtn_param = (LayoutParams) maleBtn.getLayoutParams();
		// The selectable gender buttons are square, 0.04 of the screen height (76 px at 1920).
		maleBtn_param.height = (int) (deviceHeight * 0.04F);
		maleBtn_param.width = (int) (deviceHeight * 0.04F);
		maleBtn.setLayoutParams(maleBtn_param);

		Button femaleImg = (Button) rootView.findViewById(R.id.femaleImg);
		LayoutParams femaleImg_param = (LayoutParams) femaleImg.getLayoutParams();
		femaleImg_param.height = (int) (deviceHeight * 0.1F );
		femaleImg_param.width = (int) ((deviceHeight * 0.1F ) * 0.75F);
		femaleImg_param.bottomMargin = (int) (deviceHeight * 0.03F);
		femaleImg.setLayoutParams(femaleImg_param);

		femaleBtn = (Button) rootView.findViewById(R.id.femaleBtn);
		LayoutParams femaleBtn_param = (LayoutParams) femaleBtn.getLayoutParams();
		femaleBtn_param.height = (int) (deviceHeight * 0.04F);
		femaleBtn_param.width = (int) (deviceHeight * 0.04F);
		femaleBtn.setLayoutParams(femaleBtn_param);

		Button otherImg = (Button) rootView.findViewById(R.id.otherImg);
		LayoutParams otherImg_param = (LayoutParams) otherImg.getLayoutParams();
		otherImg_param.height = (int) (deviceHeight * 0.1F );
		otherImg_param.width = (int) ((deviceHeight * 0.1F ) * 0.75F);
		otherImg_param.bottomMargin = (int) (deviceHeight * 0.03F);
		otherImg.setLayoutParams(otherImg_param);

		otherBtn = (Button) rootView.findViewById(R.id.otherBtn);
		LayoutParams otherBtn_param = (LayoutParams) otherBtn.getLayoutParams();
		otherBtn_param.height = (int) (deviceHeight * 0.04F);
		otherBtn_param.width = (int) (deviceHeight * 0.04F);
		otherBtn.setLayoutParams(otherBtn_param);

		TextView gender = (TextView) rootView.findViewById(R.id.gender);
		gender.setPadding((int) (deviceWidth * 0.1F),(int) (deviceHeight * 0.01F), 0, 0);

		rootView.findViewById(R.id.seperator).getLayoutParams().height = (int) (deviceHeight * 0.03F);
		
		Button termsAndConditionBtn = (Button) rootView.findViewById(R.id.termsAndConditionBtn);
		termsAndConditionBtn.setPadding(0, 0, (int) (deviceWidth * 0.015F), 0);
		termsAndConditionBtn.setOnClickListener(this);
		
		Button privacyBtn = (Button) rootView.findViewById(R.id.privacyBtn);
		privacyBtn.setPadding((int) (deviceWidth * 0.015F), 0, 0, 0);
		privacyBtn.setOnClickListener(this);
		

		maleBtn.setOnClickListener(this);
		femaleBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
		maleImg.setOnClickListener(this);
		femaleImg.setOnClickListener(this);
		otherImg.setOnClickListener(this);

		// The name is saved when the field loses focus or when Done is pressed, each time through
		// callApiForChangeName.
		nameVET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameVET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					callApiForChangeName();

				}
			}
		});
		nameVET.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					callApiForChangeName();

				}
				// Returning false leaves the editor action unconsumed, so the EditText's own
				// handling of Done still runs.
				return false;
			}
		});

		return rootView;
	}

	/**
	 * When the device is online and Util.nameValidation accepts the field, it splits the text into
	 * first and last name and saves the user in the background. In every other case, offline or
	 * invalid, it shows the internet toast and restores the field from the stored first and last
	 * name.
	 */
	private void callApiForChangeName() {
		if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())
				&& new Util().nameValidation(getActivity(), nameVET)) {
			ParseUser user = ParseUser.getCurrentUser();
			// An exception from put is only logged, and the save below still runs.
			try {
				user.put("firstName", Util.getFirstName(nameVET.getText().toString()));
				user.put("lastName", Util.getLastName(nameVET.getText().toString()));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// Saved without a callback, so a failed save is not reported to the user.
			user.saveInBackground();
		}
		else {
			Util.showInternetToast(getActivity());
			// A stored lastName of null gives "Ann " (first name plus a trailing space), since the
			// space is always added.
			nameVET.setText(ParseUser.getCurrentUser().get("firstName") + " "
					+ (ParseUser.getCurrentUser().get("lastName") != null ? ParseUser.getCurrentUser().get("lastName") : ""));
		}
	}
	
	/**
	 * For a logged-in user whose cached record has firstName, it fills name, email and gender,
	 * then refetches the user online to load the thumbnail. A logged-in user without firstName
	 * gets no fields filled and no refetch. A logged-out user is toasted and sent to LoginActivity
	 * with the slide animation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
			if (ParseUser.getCurrentUser().containsKey("firstName")) {
				nameVET.setText(ParseUser.getCurrentUser().get("firstName") + " "
						+ (ParseUser.getCurrentUser().get("lastName") != null ? ParseUser.getCurrentUser().get("lastName") : ""));

				emailVET.setText(ParseUser.getCurrentUser().getEmail());

				try {
					// The match trims and ignores case, so " FEMALE " selects female; any other
					// non-null value selects Other.
					String gender = ParseUser.getCurrentUser().getString("gender");

					// A user with no stored gender has none of the three chosen, and the refetch and
					// the picture load still run.
					if (gender != null && gender.trim().equalsIgnoreCase("male")) {
						maleBtn.setBackgroundResource(R.drawable.click);
						femaleBtn.setBackgroundResource(R.drawable.without_click);
						otherBtn.setBackgroundResource(R.drawable.without_click);
					}
					else if (gender != null && gender.trim().equalsIgnoreCase("female")) {
						maleBtn.setBackgroundResource(R.drawable.without_click);
						femaleBtn.setBackgroundResource(R.drawable.click);
						otherBtn.setBackgroundResource(R.drawable.without_click);
					}
					else if (gender != null) {
						maleBtn.setBackgroundResource(R.drawable.without_click);
						femaleBtn.setBackgroundResource(R.drawable.without_click);
						otherBtn.setBackgroundResource(R.drawable.click);
					}
					
					// Offline, no refetch runs, so the picture stays as the layout shows it.
					if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
						ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
							@Override
							public void done(ParseUser parseObject, ParseException exception) {
								if (exception == null) {
									// The presence check is made on the cached current user, but
									// the URL is read from the freshly fetched object.
									if (ParseUser.getCurrentUser().has("thumbnail")) {
										try {
											imageLoader.displayImage(parseObject.get("thumbnail").toString().trim(), profile_picture,
													options1, new ImageLoadingListener() {

														@Override
														public void onLoadingStarted(String imageUri,
																View view) {
														}

														@Override
														public void onLoadingFailed(String imageUri,
																View view, FailReason failReason) {
														}

														@Override
														public void onLoadingComplete(String imageUri,
																View img, Bitmap bmp) {

															// Replaces the square bitmap the loader set with a
															// circular copy made by Util.getCircularBitmap.
															if (img instanceof ImageView) {
																((ImageView) img).setImageBitmap(new Util().getCircularBitmap(bmp));

															} 
														}

														@Override
														public void onLoadingCancelled(String imageUri,
																View view) {
														}
													});
										} 
										catch (Exception ex) {
											ex.printStackTrace();
										}
									}
									
								}
								else if (getActivity() != null) {
									// An invalid session token clears the Parse session and sends the user
									// to the login screen; every other error is only toasted.
									if (exception.getCode() == ParseException.INVALID_SESSION_TOKEN) {
										Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
										GlobalSingleton.getInstance().logoutFromParse();
										Intent intent = new Intent(getActivity(), LoginActivity.class);
										startActivity(intent);
									} 
									else {
										Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} 
		else {
			// For a user who is not logged in: the fragment only starts LoginActivity on top and
			// is not removed itself.
			Toast.makeText(getActivity(), getActivity().getString(R.string.you_are_not_logged_in), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		}
	}

	/**
	 * Marks Male as selected and saves "Male" to the user in the background without a callback.
	 * Offline, it only toasts and leaves the selection unchanged; clickBtn2 and clickBtn3 do the
	 * same for "Female" and "Other".
	 */
	public void clickBtn1() {
		if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
			gender = "Male";
			maleBtn.setBackgroundResource(R.drawable.click);
			femaleBtn.setBackgroundResource(R.drawable.without_click);
			otherBtn.setBackgroundResource(R.drawable.without_click);

			ParseUser user = ParseUser.getCurrentUser();
			user.put("gender", gender);
			user.saveInBackground();
		}
		else {
			Util.showInternetToast(getActivity());
		}
	}

	public void clickBtn2() {
		if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
			gender = "Female";
			maleBtn.setBackgroundResource(R.drawable.without_click);
			femaleBtn.setBackgroundResource(R.drawable.click);
			otherBtn.setBackgroundResource(R.drawable.without_click);

			ParseUser user = ParseUser.getCurrentUser();
			user.put("gender", gender);
			user.saveInBackground();
		}
		else {
			Util.showInternetToast(getActivity());
		}
	}

	public void clickBtn3() {
		if (GlobalSingleton.getInstance().isDeviceOnline(getActivity())) {
			gender = "Other";
			maleBtn.setBackgroundResource(R.drawable.without_click);
			femaleBtn.setBackgroundResource(R.drawable.without_click);
			otherBtn.setBackgroundResource(R.drawable.click);

			ParseUser user = ParseUser.getCurrentUser();
			user.put("gender", gender);
			user.saveInBackground();
		}
		else {
			Util.showInternetToast(getActivity());
		}
	}

	/**
	 * Each gender image and its small button share one handler, so tapping either one selects that
	 * gender.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.maleImg:
		case R.id.maleBtn:
			clickBtn1();
			break;

		case R.id.femaleImg:
		case R.id.femaleBtn:
			clickBtn2();
			break;

		case R.id.otherImg:
		case R.id.otherBtn:
			clickBtn3();
			break;

		case R.id.passwordVET:
		case R.id.passwordET: 
			// A saved password of length zero shows the change_password_facebook message instead
			// of opening ChangePasswordActivity.
			if (GlobalSingleton.getInstance().getSavePreference().get_password().length() != 0) {
				Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
				intent.putExtra("", "");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
			else {
				Toast.makeText(getActivity(), getString(R.string.change_password_facebook), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.blockUsersET:
		case R.id.blockUsersVET: 
			Intent intent = new Intent(getActivity(), BlockUserListActivity.class);
			intent.putExtra("", "");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			break;
		case R.id.termsAndConditionBtn: 
			// The terms and privacy buttons open the URL from the matching string resource with
			// ACTION_VIEW, in whatever app handles it.
			Intent termsAndConditionIntent = new Intent(Intent.ACTION_VIEW,     
					Uri.parse(getActivity().getString(R.string.terms_and_conditions_url)));  
			startActivity(termsAndConditionIntent);  
			break;
			
		case R.id.privacyBtn: 
			Intent privacyIntent = new Intent(Intent.ACTION_VIEW,     
					Uri.parse(getActivity().getString(R.string.privacy_policy_url)));  
			startActivity(privacyIntent);  
			break;
		}
	}
	
	/**
	 * Lists the three items and acts on the chosen one. Choices are matched by comparing their
	 * text with the literal labels "Take Photo", "Choose from Library" and "Cancel", so the string
	 * resources must hold exactly those texts for a choice to do anything.
	 */
	public void showPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(getString(R.string.choose_your_option));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					cameraClick();
				} else if (items[item].equals("Choose from Library")) {
					galleryClick();
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Inserts a MediaStore row titled temp.jpg to get a content URI and passes it as EXTRA_OUTPUT,
	 * so the camera writes the full image there. onActivityResult then reads that row's DATA
	 * column to get the file path, and each call inserts a new row.
	 */
	public void cameraClick() {
		String fileName = "temp.jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		mCapturedImageURI = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	public void galleryClick() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
			try 
			{
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, GALLERY_REQUEST);
			} 
			catch (ActivityNotFoundException ex) 
			{
				ex.printStackTrace();
			}
		} 

		else 
		{
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
		}
	}

	/**
	 * The camera and gallery results each reduce to a file path and go to performCrop. The
	 * CROP_REQUEST result decodes the cropped file, shows it as a circle and uploads it. Any
	 * exception along the chain is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try 
		{
			if (data != null && data.getData() != null) 
			{
				// With EXTRA_OUTPUT the camera returns no intent or one without data, so the URI
				// inserted in cameraClick survives here and is what the CAMERA_REQUEST query below
				// reads.
				mCapturedImageURI = data.getData();
			}

			if ((requestCode == GALLERY_REQUEST || requestCode == GALLERY_KITKAT_INTENT_CALLED) && resultCode == Activity.RESULT_OK) 
			{
				if (requestCode == GALLERY_REQUEST) 
				{
					mCapturedImageURI = data.getData();
					// The DATA value read from this cursor is discarded; the path used comes from
					// FileUtils.getPath.
					String[] column = { MediaStore.Images.Media.DATA };
					Cursor c = getActivity().getContentResolver().query(
							mCapturedImageURI, column, null, null, null);
					c.moveToFirst();
					c.getString(c.getColumnIndex(column[0]));
					String realImagePath = FileUtils.getPath(getActivity(),mCapturedImageURI);
					c.close();
					Log.d("Uri Got Path", "" + realImagePath);
					performCrop(realImagePath);
				}
				else if (requestCode == GALLERY_KITKAT_INTENT_CALLED) 
				{
					String path = FileUtils.getPath(getActivity(),mCapturedImageURI);
					// Replaces the document URI with a file URI for the resolved path.
					mCapturedImageURI = Uri.fromFile(new File(path));
					performCrop(path);
				}
			} 

			// Only a completed capture is cropped.
			if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) 
			{
				String[] projection = { MediaStore.Images.Media.DATA };
				String first_img_path;
				// Queries the row inserted in cameraClick to turn the content URI into the path of
				// the captured file.
				Cursor cursor = getActivity().getContentResolver().query(mCapturedImageURI,projection, null, null, null);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				first_img_path = cursor.getString(column_index_data);
				cursor.close();


				performCrop(first_img_path);
			}


			// A cancelled crop leaves the picture and the stored thumbnail unchanged.
			if(requestCode == CROP_REQUEST) 
			{
				if(Activity.RESULT_OK == resultCode) 
				{	
					try {
						// CropImage returns the cropped file's path in IMAGE_PATH; if decodeFile
						// returns null, nothing is shown or uploaded.
						String imagePath = data.getStringExtra(CropImage.IMAGE_PATH);
						bitmap = BitmapFactory.decodeFile(imagePath);
						if (bitmap != null) {
							profile_picture.setImageBitmap(new Util().getCircularBitmap(bitmap));
							if (!TextUtils.isEmpty(imagePath)) {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								// Re-encoded as JPEG at quality 100 before upload, whatever format
								// the cropped file had.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								byte[] bytearray = stream.toByteArray();
								if (bytearray != null) {
									// The upload's file name is the ParseUser's toString value
									// followed by ".jpg".
									final ParseFile file = new ParseFile(ParseUser.getCurrentUser() + ".jpg", bytearray);
									file.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(ParseException e) {
											if (e == null) {
												// The URL is put on the user only after the file
												// upload succeeds; errors from the upload or the
												// user save are toasted only while the fragment is
												// still attached.
												ParseUser.getCurrentUser().put("thumbnail", file.getUrl());
												ParseUser user = ParseUser.getCurrentUser();
												user.put("thumbnail", file.getUrl());
												user.saveInBackground(new SaveCallback() {
													
													@Override
													public void done(ParseException exception) {
														if (exception != null && getActivity() != null) {
															Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
														}
													}
												});
											} 
											else if (getActivity() != null) {
												Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}
						}
					}
					catch (Exception ex) {
						// If the decode-and-upload branch throws, the last bitmap is written to
						// external storage once; with a null bitmap this stores null and a later
						// failure tries again.
						if (image_asset == null) {
							try {
								image_asset = saveImageToExternalStorage(bitmap);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new directory under the app folder for each call, writes the bitmap there as a
	 * PNG, and adds it to the system gallery. It returns the file, or null when the image is null
	 * or any step fails.
	 */
	public File saveImageToExternalStorage(Bitmap image) {
		File file = null;
		if(image == null) {
			return file;
		}

		else {
			// Overwritten on every call, so it holds only the most recent subfolder name.
			APP_THUMBNAIL_PATH_SD_CARD = FileUtils.getUniqueTimeValue();
			String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_PATH_SD_CARD + APP_THUMBNAIL_PATH_SD_CARD;

			try {
				File dir = new File(fullPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				file = new File(fullPath, "desiredFilename.png");
				file.createNewFile();
				OutputStream fOut = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();

				// insertImage registers a gallery copy of the written file, using the file name as
				// both title and description.
				MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			} 
			catch (Exception e) {
				Log.e("saveToExternalStorage()", String.valueOf(e.getMessage()));
				file = null;
			}
		}

		return file;
	}
	
	/**
	 * Opens CropImage on the given file path; its result comes back to onActivityResult as
	 * CROP_REQUEST. If no activity can handle it, a long toast is shown instead.
	 */
	private void performCrop(String picUri) {
		try {
			Intent cropIntent = new Intent(getActivity(),CropImage.class);
			cropIntent.putExtra(CropImage.IMAGE_PATH, picUri);
			cropIntent.putExtra(CropImage.SCALE, true);
			// Equal ASPECT_X and ASPECT_Y fix the crop frame to a square, which matches the square
			// profile picture view.
			cropIntent.putExtra(CropImage.ASPECT_X, 2);
			cropIntent.putExtra(CropImage.ASPECT_Y, 2);

			startActivityForResult(cropIntent, CROP_REQUEST);
		}
		catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			String errorMessage = "No Crop Feature Available";
			Toast toast = Toast.makeText(getActivity(), errorMessage,Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
