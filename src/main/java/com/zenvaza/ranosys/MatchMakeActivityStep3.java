/*
 * Runs the third match-make screen: two first names at the top, a grid of interest options, and an
 * OK button that submits the chosen reasons. onCreate sizes every view from fractions of
 * deviceWidth and deviceHeight, fills the grid, wires the buttons and then calls
 * settingFunctionality. That method resolves the first party, either as a stored request named by
 * the "requestId1" extra or as a contact matched by "CursorId1", and takes the second contact from
 * a sticky EventBus event. The OK handler builds a reason string with getReasons and sends it
 * through ParseHelper.matchMakeContacts, opening SuccessMatchMakeActivity on success.
 */
package com.zenvaza.ranosys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.adapter.MatchMakeInterestGridAdapter;
import com.zenvaza.ranosys.wrapper.CallbackHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;
import com.zenvaza.ranosys.wrapper.MatchMakeInterestWrapper;
import com.zenvaza.ranosys.wrapper.ParseHelper;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchMakeActivityStep3 extends BaseActivity {
	private ProgressDialog mDialog;
	private MatchMakeInterestGridAdapter mAdapter;
	private TextView name1,name2;
	private Button crossBtn,okBtn;
	private GridView grid;
	/**
	 * Non-null only when the screen was opened with a stored request; it decides which
	 * matchMakeContacts call the OK button makes.
	 */
	private RequestWrapper requestWrapper = null;
	private ArrayList<ContactsWrapper> data;
	private String CursorIdFirst;
	/**
	 * Set only when there is no request and a stored contact matches the "CursorId1" extra;
	 * otherwise it stays null.
	 */
	private ContactsWrapper contactWrapper1 = null;
	/**
	 * Taken from the sticky ContactsWrapper event in settingFunctionality; null if none was
	 * posted.
	 */
	private ContactsWrapper contactWrapper2 = null;
	private ArrayList<MatchMakeInterestWrapper> matchMakeList;
	EventBus bus = EventBus.getDefault();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout is set; it stays hidden until a submit starts and is dismissed
		// by either callback.
		mDialog = GlobalSingleton.getInstance().getProgressDialog(this,getString(R.string.please_wait), false);
		setContentView(R.layout.activity_matchmake_step_three);

		name1=(TextView)findViewById(R.id.name1);
		name1.setPadding(0, (int) (deviceHeight * 0.03F), 0, (int) (deviceHeight * 0.03F));
		name2=(TextView)findViewById(R.id.name2);
		name2.setPadding(0, (int) (deviceHeight * 0.03F), 0, (int) (deviceHeight * 0.03F));
		
		LinearLayout layout=(LinearLayout)findViewById(R.id.headingParent);

	    // Subtracts the cross button (0.04 height plus 0.04 width margin) and the match icon (0.02
	    // height plus two 0.02 width margins) from the screen width. For example, at 1000x2000
	    // this gives 1000 - (80 + 40 + (40 + 40)) = 800, so each name gets 400.
	    int width=(int) (deviceWidth- (0.04F*deviceHeight + 0.04F*deviceWidth+(0.04F*deviceWidth + 0.02F*deviceHeight)));
	    name1.getLayoutParams().width=width/2;
	    name2.getLayoutParams().width=width/2;
		
	    ImageView matchIcon=(ImageView)findViewById(R.id.matchIcon);
	    LinearLayout.LayoutParams matchIcon_param=(LinearLayout.LayoutParams) matchIcon.getLayoutParams();
	    matchIcon_param.width=(int) (deviceHeight * 0.02F);
	    matchIcon_param.height=(int) (deviceHeight * 0.02F);
	    matchIcon_param.rightMargin=(int) (deviceWidth * 0.02F);
	    matchIcon_param.leftMargin=(int) (deviceWidth * 0.02F);
	    matchIcon.setLayoutParams(matchIcon_param);
		
		TextView selectForMatch=(TextView)findViewById(R.id.selectForMatch);
		selectForMatch.setPadding(0, (int) (deviceHeight * 0.02F), 0, 0);
		
		TextView selectForMatch2=(TextView)findViewById(R.id.selectForMatch2);
		selectForMatch2.setPadding(0, 0, 0, (int) (deviceHeight * 0.03F));
		
		crossBtn = (Button) findViewById(R.id.crossBtn);
		RelativeLayout.LayoutParams crossBtn_param = (LayoutParams) crossBtn.getLayoutParams();
		crossBtn_param.width = (int) (deviceHeight * 0.04F);
		crossBtn_param.height = (int) (deviceHeight * 0.04F);
		crossBtn_param.rightMargin = (int) (deviceWidth * 0.04F);
		crossBtn.setLayoutParams(crossBtn_param);

		// Closes the screen with a rightward slide and submits nothing.
		crossBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_slide_in_right,
						R.anim.anim_slide_out_right);
			}
		});

		grid = (GridView) findViewById(R.id.grid);
		RelativeLayout.LayoutParams grid_param = (LayoutParams) grid
				.getLayoutParams();
		grid_param.leftMargin = (int) (deviceWidth * 0.025F);
		grid_param.rightMargin = (int) (deviceWidth * 0.025F);
		grid_param.topMargin= (int) (deviceWidth * 0.025F);
		grid_param.bottomMargin= (int) (deviceWidth * 0.105F);
		grid.setLayoutParams(grid_param);
		grid.setHorizontalSpacing((int) (deviceWidth * 0.03F));
		grid.setVerticalSpacing((int) (deviceWidth * 0.03F));

		// The grid's options come from MatchMakeInterestWrapper; the adapter keeps each item's
		// selected flag, which getReasons reads later.
		matchMakeList = new MatchMakeInterestWrapper().getData();
		mAdapter = new MatchMakeInterestGridAdapter(this,
				matchMakeList);
		grid.setAdapter(mAdapter);

		okBtn = (Button) findViewById(R.id.okBtn);
		RelativeLayout.LayoutParams okBtn_param = (LayoutParams) okBtn
				.getLayoutParams();
		okBtn_param.height = (int) (deviceHeight * 0.08F);
		okBtn.setLayoutParams(okBtn_param);
		// Keeps the button drawn above the grid inside the RelativeLayout.
		okBtn.bringToFront();
		
		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs at least three selected reasons and a network connection; getReasons
				// rebuilds its list on every call.
				if (getReasons().size() >= 3 && GlobalSingleton.getInstance().isDeviceOnline(MatchMakeActivityStep3.this)) {
					mDialog.show();
					// List toString gives "[a, b, c]"; removing the brackets and turning ", " into
					// "," gives "a,b,c".
					String reasons = getReasons()
							.toString().replace("[", "").replace("]", "")
							.replace(", ", ",");

					// With a request, the request object and the second contact are sent;
					// otherwise both contacts are sent.
					if (requestWrapper != null) {
						 ParseHelper.matchMakeContacts(MatchMakeActivityStep3.this, requestWrapper, contactWrapper2, reasons,
								new CallbackHandler() {
									public void onSuccess(Object object) {
										if (mDialog.isShowing())
											mDialog.dismiss();
										Intent i = new Intent(MatchMakeActivityStep3.this, SuccessMatchMakeActivity.class);
										// Posted as a sticky event so the success screen can read
										// the request; only the second name goes in as an extra.
										bus.postSticky(requestWrapper);
										i.putExtra("Contactposition2", contactWrapper2.getName());
										startActivity(i);
										finish();
										overridePendingTransition(R.anim.anim_slide_in_left,
												R.anim.anim_slide_out_left);
									}

									// A failed request submit only closes the dialog and shows no
									// message.
									public void onFailure(Object object) {
										if (mDialog.isShowing())
											mDialog.dismiss();
									}
								});
					}else{
					 ParseHelper.matchMakeContacts(MatchMakeActivityStep3.this, contactWrapper1, contactWrapper2,
								reasons, new CallbackHandler() {
									public void onSuccess(Object object) {
										if (mDialog.isShowing())
											mDialog.dismiss();
										Intent i = new Intent(MatchMakeActivityStep3.this, SuccessMatchMakeActivity.class);
										i.putExtra("Contactposition1", contactWrapper1.getName());
										i.putExtra("Contactposition2", contactWrapper2.getName());
										startActivity(i);
										finish();
										overridePendingTransition(R.anim.anim_slide_in_left,
												R.anim.anim_slide_out_left);
									}

									public void onFailure(Object object) {
										if (mDialog.isShowing())
											mDialog.dismiss();
										// The failure payload is parsed as JSON; only code "5235"
										// shows the server's message. Other codes are ignored, and
										// non-JSON text is only logged.
										try {
											JSONObject jsonObject = new JSONObject(
													object.toString());
											if (jsonObject.has("code")
													&& jsonObject.getString(
															"code").equals(
															"5235")) {
												Toast.makeText(
														MatchMakeActivityStep3.this,
														jsonObject.getString("message"),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
				} else if(!GlobalSingleton.getInstance().isDeviceOnline(MatchMakeActivityStep3.this)){
					Util.showInternetToast(MatchMakeActivityStep3.this);
				}else{
					Toast.makeText(MatchMakeActivityStep3.this,getString(R.string.select_3_reasons), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		try{
			 grid.setOnScrollListener(new OnScrollListener() {

		            @Override
		            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		            }

		            @Override
		            public void onScrollStateChanged(AbsListView view, int scrollState) {
		                // Touch scrolling or a fling slides the OK button 1000 px down over 1000
		                // ms and hides it. Idle, and any other state, slides it back up over 300
		                // ms and shows it.
		                switch(scrollState) {
		                    case OnScrollListener.SCROLL_STATE_IDLE:
		                    	Animation animation = new TranslateAnimation(0.0f, 0.0f, 1000f, 0.0f);
		                        animation.setDuration(300);
		                        okBtn.startAnimation(animation);
		                        okBtn.setVisibility(View.VISIBLE);
		                        break;
		                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		                        animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 1000f);
		                        animation.setDuration(1000);
		                        okBtn.startAnimation(animation);
		                        okBtn.setVisibility(View.GONE);
		                        break;
		                    case OnScrollListener.SCROLL_STATE_FLING:

		                    	 animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 1000f);
		                         animation.setDuration(1000);
		                         okBtn.startAnimation(animation);
		                         okBtn.setVisibility(View.GONE);
		                        break;
		                    default:
		                    	animation = new TranslateAnimation(0.0f, 0.0f, 1000f, 0.0f);
		                        animation.setDuration(300);
		                        okBtn.startAnimation(animation);
		                        okBtn.setVisibility(View.VISIBLE);
		                
		                }
		            }
			 });
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Runs last, so the name views it fills already exist.
		settingFunctionality();
		
		 }
		
		 private void settingFunctionality() {
			try {
				// getExtras() returns null when the intent has no extras; the resulting
				// NullPointerException is caught, and requestWrapper then stays null.
				if(getIntent().getExtras().getString("requestId1")!=null){
			           requestWrapper = ParseApplication.databaseHandler.getRequestWrapper(getIntent().getExtras().getString("requestId1"));
				}
	    	}catch (NullPointerException ex) {
				ex.printStackTrace();
		     }catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// In the request path only name1 is set, and contactWrapper1 stays null; the OK
			// handler does not use it in that case.
			if (requestWrapper != null) {
				name1.setText(requestWrapper.getFirstName());
			} else {
				data = new ArrayList<ContactsWrapper>();
				data.addAll(ParseApplication.databaseHandler.getAllContacts());
				
				 // Returns null when the extra is absent; name1 is then left as laid out and
				 // contactWrapper1 stays null.
				 CursorIdFirst=getIntent().getStringExtra("CursorId1");
				if(CursorIdFirst!=null){
					for (ContactsWrapper obj : data) {
						// Linear scan of every stored contact; the first whose cursor id matches
						// wins.
						if(obj.getCursor_ID().equals(CursorIdFirst)){
						String firstName = Util.getFirstName(obj.getName());
						name1.setText(firstName);
						contactWrapper1 = obj;
						break;
					}
				}
				}
			}
			
			// Removing the sticky event consumes it, so the same contact is not delivered again to
			// later subscribers or screens.
			contactWrapper2 = EventBus.getDefault().removeStickyEvent(ContactsWrapper.class);
			if (contactWrapper2 != null) {
				String secondName = Util.getFirstName(contactWrapper2
						.getName());
				name2.setText(secondName);
				// A contact with no objectId is added through ParseHelper.addContact when online;
				// both callback outcomes are ignored.
				if(TextUtils.isEmpty(contactWrapper2.getObjectId()) && GlobalSingleton.getInstance().isDeviceOnline(this)){
					 ParseHelper.addContact(this, contactWrapper2, new CallbackHandler() {

						public void onSuccess(Object object) {
						}

						public void onFailure(Object object) {
						}
					});
				}
			}
			
		}

	/**
	 * Collects the lowercase localized names of selected grid items in adapter order; getName
	 * supplies a string resource id. Returns an empty list if the adapter is null or nothing is
	 * selected.
	 */
	public ArrayList<String> getReasons() {
		ArrayList<String> reasons = new ArrayList<String>();
		if (mAdapter != null) {
			for (MatchMakeInterestWrapper obj : mAdapter.getList()) {
				if (obj.isSelected()) {
					reasons.add(getString(obj.getName()).toLowerCase());
				}
			}
		}
		return reasons;
	}
}
