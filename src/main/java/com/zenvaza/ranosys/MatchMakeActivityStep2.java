/*
 * Shows the second matchmaking screen, a searchable, letter-indexed list of locally stored
 * contacts from which the user picks a match for a first person. That first person comes from one
 * of two sources: a stored request named by the "requestId1" extra, or a ContactsWrapper posted as
 * a sticky EventBus event. onResume loads the first person and the contact list, and removes that
 * person from the list when it came from a contact. The refresh button starts ContactService with
 * a result receiver, and onReceiveResult reloads the list when the service reports it finished.
 * Picking a row posts the chosen contact as a sticky event, passes the first person's id on, and
 * opens MatchMakeActivityStep3.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.adapter.ContactsListAdapter;
import com.zenvaza.ranosys.services.ContactService;
import com.zenvaza.ranosys.services.DownloadResultReceiver;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Serves as the click listener for the A to Z index letters and as the receiver of ContactService
 * status codes.
 */
public class MatchMakeActivityStep2 extends BaseActivity implements View.OnClickListener,
		DownloadResultReceiver.Receiver {
	private EditText searchBox = null;
	/**
	 * The rows shown in the list, rebuilt from the local database on each resume and each finished
	 * refresh, minus the first person when that person is a contact.
	 */
	private ArrayList<ContactsWrapper> data;
	private ListView list = null;
	private Button backBtn = null;
	private ContactsListAdapter mAdapter;
	private Button addContactBtn = null;
	private Button refreshBtn = null;
	private View btnSeparator = null;
	private ProgressDialog mDialog;
	private TextView nameForMatch = null;
	private TextView selectForMatch = null;
	/**
	 * The first person when the screen was opened for a stored request; when set it takes
	 * precedence over contactWrapper1.
	 */
	private RequestWrapper requestWrapper = null;
	/**
	 * The first person taken from the sticky event; it stays set across later resumes that find no
	 * new event.
	 */
	private ContactsWrapper contactWrapper1 = null;
	private Intent serviceIntent = null;
	EventBus bus = EventBus.getDefault();
	/**
	 * Set true when a refresh starts or the service reports running, and false on finished or
	 * error, so refresh taps are ignored in between.
	 */
	private boolean isServiceRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchmake_step_two);
		mDialog = GlobalSingleton.getInstance().getProgressDialog(this,
				getString(R.string.please_wait), false);
		list = (ListView) findViewById(R.id.list);
		// Starts with no data; onResume fills it through addDataToList.
		mAdapter = new ContactsListAdapter(MatchMakeActivityStep2.this, null);
		list.setAdapter(mAdapter);
		list.getLayoutParams().width = deviceWidth;

		nameForMatch = (TextView) findViewById(R.id.nameForMatch);
		// Sizes scale with the screen held in deviceWidth and deviceHeight, truncated to whole
		// pixels: on a 1920 px tall screen the padding is 1920 × 0.03 = 57.6, so 57 px.
		nameForMatch.setPadding(0, (int) (deviceHeight * 0.030f), 0,
				(int) (deviceHeight * 0.030f));
		selectForMatch = (TextView) findViewById(R.id.selectForMatch);
		selectForMatch.setPadding(0, (int) (deviceHeight * 0.030f), 0,
				(int) (deviceHeight * 0.030f));
		backBtn = (Button) findViewById(R.id.crossBtn);
		RelativeLayout.LayoutParams crossBtn_param = (RelativeLayout.LayoutParams) backBtn
				.getLayoutParams();
		crossBtn_param.width = (int) (deviceHeight * 0.040f);
		crossBtn_param.height = (int) (deviceHeight * 0.040f);
		crossBtn_param.rightMargin = (int) (deviceWidth * 0.040f);
		backBtn.setLayoutParams(crossBtn_param);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			}
		});
		searchBox = (EditText) findViewById(R.id.searchBox);
		android.widget.LinearLayout.LayoutParams searchBox_param = (android.widget.LinearLayout.LayoutParams) searchBox
				.getLayoutParams();
		searchBox_param.width = (int) (deviceWidth * 0.950f);
		// The box height is 10.5% of its own width: on a 1080 px wide screen the width is 1026 and
		// the height 1026 × 0.105 = 107.73, so 107 px.
		searchBox_param.height = (int) (deviceWidth * 0.950f * 0.105f);
		searchBox_param.topMargin = (int) (deviceHeight * 0.020f);
		searchBox_param.bottomMargin = (int) (deviceHeight * 0.020f);
		searchBox.setLayoutParams(searchBox_param);
		searchBox.setPadding((int) (deviceWidth * 0.100f), 0,
				(int) (deviceWidth * 0.060f), 0);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// Every change passes the whole current text to the adapter's filter, and any
					// exception is only logged so typing keeps working.
					mAdapter.getFilter(searchBox.getText().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		addContactBtn = (Button) findViewById(R.id.addContactBtn);
		RelativeLayout.LayoutParams okBtn_param = (RelativeLayout.LayoutParams) addContactBtn
				.getLayoutParams();
		okBtn_param.height = (int) (deviceHeight * 0.08f);
		okBtn_param.width = (int) (deviceWidth * 0.5f);
		addContactBtn.setLayoutParams(okBtn_param);
		addContactBtn.bringToFront();
		addContactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system screen for adding a new contact; this list is rebuilt from the
				// local database in onResume when the user returns.
				Intent intent = new Intent(Intent.ACTION_INSERT,
						ContactsContract.Contacts.CONTENT_URI);
				startActivity(intent);

			}
		});
		btnSeparator = findViewById(R.id.btnSeparator);
		btnSeparator.getLayoutParams().height = (int) (deviceHeight * 0.080f);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		RelativeLayout.LayoutParams refreshBtn_param = (RelativeLayout.LayoutParams) refreshBtn
				.getLayoutParams();
		refreshBtn_param.height = (int) (deviceHeight * 0.08f);
		refreshBtn_param.width = (int) (deviceWidth * 0.5f);
		refreshBtn.setLayoutParams(refreshBtn_param);
		refreshBtn.bringToFront();
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against starting a second ContactService while one is running. The flag
				// is cleared only when onReceiveResult gets STATUS_FINISHED or STATUS_ERROR.
				if (!isServiceRunning) {
					isServiceRunning = true;
					// A Handler created here binds to the main thread's looper, so the service's
					// status codes reach onReceiveResult on the UI thread.
					DownloadResultReceiver mReceiver = new DownloadResultReceiver(
							new Handler());
					mReceiver.setReceiver(MatchMakeActivityStep2.this);
					serviceIntent = new Intent(null, null,
							MatchMakeActivityStep2.this, ContactService.class);
					// The receiver travels in the intent under the "receiver" key, which is how
					// the service can report back to this screen.
					serviceIntent.putExtra("receiver", mReceiver);
					startService(serviceIntent);
				}
			}
		});
		try {
			// While the user drags or flings, the bottom buttons and separator slide 1000 px down
			// over one second and are hidden; once scrolling stops they slide back up over 300 ms.
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
												 int scrollState) {
					switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							Animation animation = new TranslateAnimation(0, 0, 1000, 0);
							animation.setDuration(300);
							addContactBtn.startAnimation(animation);
							addContactBtn.setVisibility(View.VISIBLE);
							refreshBtn.startAnimation(animation);
							refreshBtn.setVisibility(View.VISIBLE);
							btnSeparator.startAnimation(animation);
							btnSeparator.setVisibility(View.VISIBLE);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							Animation animation1 = new TranslateAnimation(0, 0, 0, 1000);
							animation1.setDuration(1000);
							addContactBtn.startAnimation(animation1);
							addContactBtn.setVisibility(View.GONE);
							refreshBtn.startAnimation(animation1);
							refreshBtn.setVisibility(View.GONE);
							btnSeparator.startAnimation(animation1);
							btnSeparator.setVisibility(View.GONE);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							Animation animation2 = new TranslateAnimation(0, 0, 0, 1000);
							animation2.setDuration(1000);
							addContactBtn.startAnimation(animation2);
							addContactBtn.setVisibility(View.GONE);
							refreshBtn.startAnimation(animation2);
							refreshBtn.setVisibility(View.GONE);
							btnSeparator.startAnimation(animation2);
							btnSeparator.setVisibility(View.GONE);
							break;
						// Any other scroll state is handled like idle, so the buttons come back.
						default:
							Animation animation3 = new TranslateAnimation(0, 0, 1000, 0);
							animation3.setDuration(300);
							addContactBtn.startAnimation(animation3);
							addContactBtn.setVisibility(View.VISIBLE);
							refreshBtn.startAnimation(animation3);
							refreshBtn.setVisibility(View.VISIBLE);
							btnSeparator.startAnimation(animation3);
							btnSeparator.setVisibility(View.VISIBLE);
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initializeTextView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so it reflects database changes made while the
		// screen was in the background.
		data = new ArrayList<ContactsWrapper>();
		data.addAll(ParseApplication.databaseHandler.getAllContacts());

		try {
			// When the activity was started without extras, getExtras() returns null; the
			// exception is caught and logged, and requestWrapper keeps its previous value.
			if (getIntent().getExtras().getString("requestId1") != null) {
				requestWrapper = ParseApplication.databaseHandler
						.getRequestWrapper(getIntent().getExtras().getString(
								"requestId1"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Removing the sticky event also returns it, so each posted contact is read once. A later
		// resume without a new post keeps the contact already read.
		ContactsWrapper posted = EventBus.getDefault().removeStickyEvent(
				ContactsWrapper.class);
		if (posted != null)
			contactWrapper1 = posted;
		// A request wins over a posted contact; in that case no row is removed from the list.
		if (requestWrapper != null) {

			nameForMatch.setText(requestWrapper.getFirstName() + " "
					+ requestWrapper.getLastName());
			selectForMatch.setText(getString(R.string.select_a_match_for) + " "
					+ requestWrapper.getFirstName() + " "
					+ requestWrapper.getLastName());
			// An empty registered object id marks a request not yet uploaded; the upload runs only
			// when the device is online, so an offline resume leaves it for a later resume.
			if (TextUtils.isEmpty(requestWrapper.getRegisterdObjectID())) {
				if (GlobalSingleton.getInstance().isDeviceOnline(this)) {
					ParseHelper.addRequestContactToParse(requestWrapper, null);
				}
			}
		} else if (contactWrapper1 != null) {

			nameForMatch.setText(contactWrapper1.getName() + "");
			selectForMatch.setText(getString(R.string.select_a_match_for) + " "
					+ contactWrapper1.getName());
			if (TextUtils.isEmpty(contactWrapper1.getObjectId())) {
				if (GlobalSingleton.getInstance().isDeviceOnline(this)) {
					ParseHelper.addContact(this, contactWrapper1, null);
				}
			}
			// Removes the first person from the list so they can't be picked as their own match;
			// breaking right after the remove stops the for-each before it can throw
			// ConcurrentModificationException.
			for (ContactsWrapper c : data) {
				if (c.getCursor_ID().equals(contactWrapper1.getCursor_ID())) {
					data.remove(c);
					break;
				}
			}
		}
		mAdapter.addDataToList(data);
	}

	private void refreshListAdapter() {
		try {
			// Saves the scroll position to restore after the reload: if row 12 is first and its
			// top sits 30 px above the padding, top is -30, and setSelectionFromTop(12, -30) puts
			// the list back where it was.
			int index = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
			int top = (v == null) ? 0 : (v.getTop() - list.getPaddingTop());

			data = new ArrayList<ContactsWrapper>();
			data.addAll(ParseApplication.databaseHandler.getAllContacts());
			// Applies the same removal as onResume, but only when there is no request.
			if (requestWrapper == null) {
				if (contactWrapper1 != null) {
					for (ContactsWrapper c : data) {
						if (c.getCursor_ID().equals(contactWrapper1.getCursor_ID())) {
							data.remove(c);
							break;
						}
					}
				}
			}
			mAdapter.addDataToList(data);
			list.setSelectionFromTop(index, top);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag of each index letter holds its letter. The search runs over
		// ParseApplication.contacts and is case-insensitive, and the first name starting with the
		// letter wins: tapping "m" with contacts [Anna, Mark] gives index 1.
		String firstLetter = (String) v.getTag();
		int index = 0;
		if (ParseApplication.contacts != null) {
			for (ContactsWrapper contact : ParseApplication.contacts) {
				if (contact.getName().toLowerCase()
						.startsWith(firstLetter.toLowerCase())) {
					index = ParseApplication.contacts.indexOf(contact);
					break;

				}
			}
		}
		// With no match, or a null contact list, the index stays 0 and the list jumps to the top.
		list.setSelectionFromTop(index, 0);
	}

	public void initializeTextView() {
		// Each of the 26 letter views sends its clicks to onClick above.
		TextView A = (TextView) findViewById(R.id.A);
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
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only a finished run reloads the list.
		switch (resultCode) {
			case ContactService.STATUS_RUNNING:
				// A running report also sets the flag, so a refresh tap during the run does
				// nothing.
				Log.d("MatchMakeFragment", "STATUS_RUNNING");
				isServiceRunning = true;
				break;
			case ContactService.STATUS_FINISHED:
				isServiceRunning = false;
				refreshListAdapter();
				break;
			case ContactService.STATUS_ERROR:
				// An error re-enables refresh but leaves the current list as it is.
				isServiceRunning = false;
				break;
			default:
				break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-out as the close button.
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	public void onItemClickOnList(int position) {
		try {
			Intent intent = new Intent(MatchMakeActivityStep2.this,
					MatchMakeActivityStep3.class);
			// Passes on whatever identifies the first person. If both values are null,
			// getCursor_ID throws; the catch logs it and no navigation happens.
			if (requestWrapper != null)
				intent.putExtra("requestId1", requestWrapper.getId());
			else
				intent.putExtra("CursorId1", contactWrapper1.getCursor_ID());
			// The sticky post lets MatchMakeActivityStep3 read the chosen contact after it starts.
			// Finishing first takes this screen off the back stack.
			bus.postSticky(mAdapter.getItem(position));
			finish();
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
