/*
 * Lets the user pick a contact to block. It lists contacts read from the local database, filters
 * them as the user types, jumps to a letter from an alphabet strip, and hides the add-contact
 * button while the list scrolls. A picked contact goes through onItemClickOnList, which first
 * saves an unsaved contact through ParseHelper. Then blockUser asks for confirmation and calls the
 * blockUser cloud function with the contact's group id. On success it marks the contact blocked in
 * the database and closes the screen. The adapter is built in onCreate and filled in onResume, so
 * it exists before the first fill.
 */
package com.zenvaza.ranosys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.adapter.ContactsListAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBlockUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Fresh copy of the database contacts, rebuilt on every resume and handed to the adapter.
	 */
	private ArrayList<ContactsWrapper> data;
	private Button addContactBtn;
	private Button backButton;
	private ListView list;
	private EditText searchBox;
	private ContactsListAdapter mAdapter;
	/**
	 * Wait dialog shown from the confirmation's OK button until the cloud call answers.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on each resume, so the list is reread from the database when the user returns,
		// for example from the contact-insert screen. mAdapter is already set because onCreate
		// runs before the first onResume.
		data = new ArrayList<ContactsWrapper>();

		data.addAll(ParseApplication.databaseHandler.getAllContacts());

		mAdapter.addDataToList(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_block_user);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;

		mDialog = GlobalSingleton.getInstance().getProgressDialog(this, getString(R.string.please_wait), false);

		backButton = (Button) findViewById(R.id.backButton);
		RelativeLayout.LayoutParams backButton_param = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		// The back button is a square sized from screen height: on a 1920-pixel-tall screen each
		// side is (int)(1920*0.04) = 76 pixels. It is inset 5% of the width from the left.
		backButton_param.width = (int) (deviceHeight * 0.04f);
		backButton_param.height = (int) (deviceHeight * 0.04f);
		backButton_param.leftMargin = (int) (deviceWidth * 0.05f);
		backButton.setLayoutParams(backButton_param);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// The slide-right transition is applied after finish so this screen animates out
				// to the right.
				AddBlockUserActivity.this.overridePendingTransition(R.anim.anim_slide_in_right,
						R.anim.anim_slide_out_right);
			}
		});

		RelativeLayout headinLayout = (RelativeLayout) findViewById(R.id.headinLayout);
		headinLayout.getLayoutParams().height = (int) (deviceHeight * 0.08f);

		list = (ListView) findViewById(R.id.list);

		// Created empty; rows only arrive when onResume passes the database contacts in.
		mAdapter = new ContactsListAdapter(this, null);
		list.setAdapter(mAdapter);

		list.getLayoutParams().width = (int) (deviceWidth * 0.9f);

		searchBox = (EditText) findViewById(R.id.searchBox);
		LinearLayout.LayoutParams searchBox_param = (LinearLayout.LayoutParams) searchBox.getLayoutParams();
		searchBox_param.width = (int) (deviceWidth * 0.95f);
		// Height follows the box width, not the screen height: on a 1080-pixel-wide screen the box
		// is 1026 wide and (int)(1080*0.95*0.105) = 107 high.
		searchBox_param.height = (int) (deviceWidth * 0.95f * 0.105f);
		searchBox_param.bottomMargin = (int) (deviceHeight * 0.01f);
		searchBox.setLayoutParams(searchBox_param);
		searchBox.setPadding((int) (deviceWidth * 0.1f), 0, (int) (deviceWidth * 0.06f), 0);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try {
					// Filters on every keystroke using the whole current text, not just the
					// changed range. Any exception from the adapter is printed and swallowed, so
					// typing cannot crash the screen.
					mAdapter.getFilter(searchBox.getText().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addContactBtn = (Button) findViewById(R.id.addContactBtn);
		RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) addContactBtn.getLayoutParams();
		okBtn_param.height = (int) (deviceHeight * 0.08f);
		addContactBtn.setLayoutParams(okBtn_param);
		addContactBtn.bringToFront();
		addContactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system contact-insert screen. Nothing is done with its result here;
				// onResume rereads the database when the user comes back.
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				startActivity(intent);
			}
		});

		try {

			// Hide the add contact button while the list scrolls, show it again when idle
			list.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// Touch scrolling and flinging slide the button 1000 pixels down over one
					// second and mark it GONE. Idle, and any other state, slides it back up over
					// 300 ms and makes it visible. Each state change replays its animation, even
					// when the button is already in that position.
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, 1000);
						anim2.setDuration(1000);
						addContactBtn.startAnimation(anim2);
						addContactBtn.setVisibility(View.GONE);
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						anim2 = new TranslateAnimation(0, 0, 0, 1000);
						anim2.setDuration(1000);
						addContactBtn.startAnimation(anim2);
						addContactBtn.setVisibility(View.GONE);
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						TranslateAnimation anim = new TranslateAnimation(0, 0, 1000, 0);
						anim.setDuration(300);
						addContactBtn.startAnimation(anim);
						addContactBtn.setVisibility(View.VISIBLE);
						break;

					default:
						anim = new TranslateAnimation(0, 0, 1000, 0);
						anim.setDuration(300);
						addContactBtn.startAnimation(anim);
						addContactBtn.setVisibility(View.VISIBLE);
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// for a click on an alphabet letter

		TextView A = (TextView) findViewById(R.id.A);
		// Each letter view sends its click to this activity's onClick, which reads the letter from
		// the view's tag. RId follows the same pattern as the other letters.
		A.setOnClickListener(this);

		TextView B = (TextView) findViewById(R.id.B);
		B.setOnClickListener(this);

		TextView C = (TextView) findViewById(R.id.C);
		C.setOnClickListener(this);

		TextView D = (TextView) findViewById(R.id.D);
		D.setOnClickListener(this);

		TextView E = (TextView) findViewById(R.id.E);
		E.setOnClickListener(this);

		TextView F = (TextView) findViewById(R.id.F);
		F.setOnClickListener(this);

		TextView G = (TextView) findViewById(R.id.G);
		G.setOnClickListener(this);

		TextView H = (TextView) findViewById(R.id.H);
		H.setOnClickListener(this);

		TextView I = (TextView) findViewById(R.id.I);
		I.setOnClickListener(this);

		TextView J = (TextView) findViewById(R.id.J);
		J.setOnClickListener(this);

		TextView K = (TextView) findViewById(R.id.K);
		K.setOnClickListener(this);

		TextView L = (TextView) findViewById(R.id.L);
		L.setOnClickListener(this);

		TextView M = (TextView) findViewById(R.id.M);
		M.setOnClickListener(this);

		TextView N = (TextView) findViewById(R.id.N);
		N.setOnClickListener(this);

		TextView O = (TextView) findViewById(R.id.O);
		O.setOnClickListener(this);

		TextView P = (TextView) findViewById(R.id.P);
		P.setOnClickListener(this);

		TextView Q = (TextView) findViewById(R.id.Q);
		Q.setOnClickListener(this);

		TextView RId = (TextView) findViewById(R.id.RId);
		RId.setOnClickListener(this);

		TextView S = (TextView) findViewById(R.id.S);
		S.setOnClickListener(this);

		TextView T = (TextView) findViewById(R.id.T);
		T.setOnClickListener(this);

		TextView U = (TextView) findViewById(R.id.U);
		U.setOnClickListener(this);

		TextView V = (TextView) findViewById(R.id.V);
		V.setOnClickListener(this);

		TextView W = (TextView) findViewById(R.id.W);
		W.setOnClickListener(this);

		TextView X = (TextView) findViewById(R.id.X);
		X.setOnClickListener(this);

		TextView Y = (TextView) findViewById(R.id.Y);
		Y.setOnClickListener(this);

		TextView Z = (TextView) findViewById(R.id.Z);
		Z.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Expects each letter view to carry a String tag. The match is case-insensitive and
		// searches ParseApplication.contacts rather than the adapter's data, so the index follows
		// that list's order.
		String firstLetter = (String) v.getTag();
		// Stays 0 when there is no list or no name starts with the letter, so such a letter
		// scrolls to the top. For tag "c" and names Anna, Bob, Carl, the loop stops at Carl and
		// index becomes 2.
		int index = 0;
		if (ParseApplication.contacts != null) {
			for (ContactsWrapper contact : ParseApplication.contacts) {
				if (contact.getName().toLowerCase().startsWith(firstLetter.toLowerCase())) {
					index = ParseApplication.contacts.indexOf(contact);
					break;
				}
			}
		}

		// Puts the found row at the very top of the list with no offset.
		list.setSelectionFromTop(index, 0);
	}

	/**
	 * Asks for confirmation before blocking; nothing changes on the server or in the database
	 * unless OK is pressed.
	 */
	public void blockUser(final ContactsWrapper wrapper) {

		ContextThemeWrapper mContext;

		// Holo dialog theme on API 11 and above, plain light no-title theme on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			mContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(getString(R.string.block_user_alert_message) + " " + wrapper.getName())
				.setPositiveButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						HashMap<String, Object> blockUser = new HashMap<String, Object>();

						// The cloud function receives only the contact's group id.
						blockUser.put("groupId", wrapper.getGroupId());

						// Shown before the background call and dismissed first in its callback,
						// whether the call succeeded or failed.
						mDialog.show();

						ParseCloud.callFunctionInBackground("blockUser", blockUser, new FunctionCallback<Object>() {
							public void done(Object object, ParseException e) {

								if (mDialog.isShowing()) {
									mDialog.dismiss();
								}

								if (e == null) {

									// The local flag and the database row change only after the
									// server reports success, so a failed call leaves both
									// unblocked.
									wrapper.setIsBlock(true);

									// Update isBlock field in db

									ParseApplication.databaseHandler.updateContactBlock(wrapper);

									// When opened from BlockUserListActivity, that screen rereads
									// blocked contacts in its onResume and so shows this contact.
									finish();
									overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

								} else {
									// On failure the screen stays open and shows the server's
									// error text.
									Toast.makeText(AddBlockUserActivity.this, e.getLocalizedMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).setNegativeButton(getString(R.string.cancel_caps), new DialogInterface.OnClickListener() {

					// Cancel needs no action; the dialog closes by itself.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// Create the AlertDialog object and show it
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Does nothing unless the saved login flag is set. A contact with an empty object id is first
	 * passed to ParseHelper.addContact, and the confirmation appears only from its success
	 * callback. A failure there is silently ignored. A contact that already has an object id goes
	 * straight to confirmation.
	 */
	public void onItemClickOnList(final int position) {
		if (GlobalSingleton.getInstance().getSavePreference().get_login()) {
			if (mAdapter.getItem(position).getObjectId().length() == 0) {

				ParseHelper.addContact(AddBlockUserActivity.this, mAdapter.getItem(position), new CallbackHandler() {

					@Override
					public void onSuccess(Object object) {
						// Reads the item by position again when the callback fires, so it relies
						// on the adapter's rows being unchanged since the click.
						blockUser(mAdapter.getItem(position));
					}

					@Override
					public void onFailure(Object error) {
					}
				});
			} else {
				blockUser(mAdapter.getItem(position));
			}
		}
	}

}
