/*
 * Turns each RecommendWrapper into one row of a recommendation list. getView inflates and sizes a
 * row only when no recycled view is passed in, caches its children in a ViewHolder, and rebinds
 * the row on every call. Rows not yet accepted show a horizontal strip of reason tiles, picked
 * from the item's comma-separated reasons, and an active button that calls the "acceptMatchMaking"
 * cloud function, opening RecommendMessageActivity on success. Accepted rows hide the strip and
 * show the "great" and interest texts instead. The name gets an age from a MM/dd/yyyy birth date
 * via getAge, and the thumbnail is loaded through the shared ImageLoader and redrawn as a circle.
 */
package com.zenvaza.ranosys.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.zenvaza.ranosys.HomeActivity;
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.RecommendFragment;
import com.zenvaza.ranosys.RecommendMessageActivity;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.RecommendWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecommendListAdapter extends BaseAdapter
{
	/**
	 * Shared loader singleton; getView uses it both to start thumbnail loads and to cancel them on
	 * a recycled ImageView.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	/**
	 * Replaced as a whole by addDataToList, so getCount, getItem and getView always read the list
	 * passed last.
	 */
	private List<RecommendWrapper> data;
	/**
	 * Its mDialog is shown and dismissed around the accept request, so it must exist before any
	 * button tap.
	 */
	RecommendFragment mFragment;
	/**
	 * Screen size in pixels, read once in the constructor; every row dimension is a fraction of
	 * these, so later size changes are not picked up.
	 */
	private int deviceWidth;
	private int deviceHeight;
	/**
	 * The user icon shows while loading, for an empty URI and on failure; bitmaps are decoded as
	 * RGB_565 at the exact target size.
	 */
	private DisplayImageOptions options1;

	public RecommendListAdapter(final Context mContext, RecommendFragment mFragment)
	{
		this.mContext = mContext;
		this.data = new ArrayList<RecommendWrapper>();
		this.mFragment = mFragment;
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;


		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon)
				.resetViewBeforeLoading(false)
				.cacheInMemory(false)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();


	}
	/**
	 * Keeps the caller's list itself rather than a copy, then redraws; passing null would make
	 * getCount throw on the next layout.
	 */
	public void addDataToList(List<RecommendWrapper> dataList){
		data = dataList;
		notifyDataSetChanged();
	}

	@Override
	public RecommendWrapper getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	/**
	 * Returns the same element as getItem, typed as Object.
	 */
	public Object getCollectionItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id refers to a row slot, not to a particular
		// recommendation.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// get the list element
		if (convertView == null) {
			convertView =  LayoutInflater.from(mContext).inflate
					(R.layout.recommend_list_item, parent, false);
			holder = new ViewHolder();
			holder.lin1 = (LinearLayout) convertView.findViewById(R.id.lin1);
			holder.lin2 = (LinearLayout) convertView.findViewById(R.id.lin2);
			holder.lin3 = (LinearLayout) convertView.findViewById(R.id.lin3);
			holder.lin4 = (LinearLayout) convertView.findViewById(R.id.lin4);
			holder.lin5 = (LinearLayout) convertView.findViewById(R.id.lin5);
			holder.lin6 = (LinearLayout) convertView.findViewById(R.id.lin6);
			holder.lin7 = (LinearLayout) convertView.findViewById(R.id.lin7);
			holder.lin8 = (LinearLayout) convertView.findViewById(R.id.lin8);
			holder.lin9 = (LinearLayout) convertView.findViewById(R.id.lin9);
			holder.lin10 = (LinearLayout) convertView.findViewById(R.id.lin10);
			holder.lin11 = (LinearLayout) convertView.findViewById(R.id.lin11);
			holder.lin12 = (LinearLayout) convertView.findViewById(R.id.lin12);
			holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView)convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView)convertView.findViewById(R.id.img4);
			holder.img5 = (ImageView)convertView.findViewById(R.id.img5);
			holder.img6 = (ImageView)convertView.findViewById(R.id.img6);
			holder.img7 = (ImageView)convertView.findViewById(R.id.img7);
			holder.img8 = (ImageView)convertView.findViewById(R.id.img8);
			holder.img9 = (ImageView)convertView.findViewById(R.id.img9);
			holder.img10 = (ImageView)convertView.findViewById(R.id.img10);
			holder.img11 = (ImageView)convertView.findViewById(R.id.img11);
			holder.img12 = (ImageView)convertView.findViewById(R.id.img12);
			holder.Img = (ImageView)convertView.findViewById(R.id.Img);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.img_name1 = (TextView)convertView.findViewById(R.id.img_name1);
			holder.img_name2 = (TextView)convertView.findViewById(R.id.img_name2);
			holder.img_name3 = (TextView)convertView.findViewById(R.id.img_name3);
			holder.img_name4 = (TextView)convertView.findViewById(R.id.img_name4);
			holder.img_name5 = (TextView)convertView.findViewById(R.id.img_name5);
			holder.img_name6 = (TextView)convertView.findViewById(R.id.img_name6);
			holder.img_name7 = (TextView)convertView.findViewById(R.id.img_name7);
			holder.img_name8 = (TextView)convertView.findViewById(R.id.img_name8);
			holder.img_name9 = (TextView)convertView.findViewById(R.id.img_name9);
			holder.img_name10 = (TextView)convertView.findViewById(R.id.img_name10);
			holder.img_name11 = (TextView)convertView.findViewById(R.id.img_name11);
			holder.img_name12 = (TextView)convertView.findViewById(R.id.img_name12);
			holder.recommended = (TextView)convertView.findViewById(R.id.recommended);
			holder.recommended_by = (TextView)convertView.findViewById(R.id.recommended_by);
			holder.why = (TextView)convertView.findViewById(R.id.why);
			holder.great = (TextView)convertView.findViewById(R.id.great);
			holder.shownInterest = (TextView)convertView.findViewById(R.id.shownInterest);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.seperator =  convertView.findViewById(R.id.seperator);
			holder.horizontalScroll = (HorizontalScrollView)convertView.findViewById(R.id.horizontalScroll);
			// The reason strip is three quarters of the screen width, e.g. 810 px on a 1080 px
			// screen.
			holder.horizontalScroll.getLayoutParams().width = (int) (deviceWidth * 0.75f);
			holder.horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow the outer scrolling parent to intercept touch events.
					ViewParent parentView = v.getParent().getParent().getParent().getParent().getParent();

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// From finger-down on, the outer container may not intercept, so a
							// sideways swipe stays with the strip.
							parentView.requestDisallowInterceptTouchEvent(true);
							break;

						case MotionEvent.ACTION_UP:
							// Allow the outer scrolling parent to intercept touch events.
							parentView.requestDisallowInterceptTouchEvent(false);
							break;
					}

					// Let the horizontal scroll view handle the event itself.
					v.onTouchEvent(event);
					// Returning true marks the event as consumed, after the scroll view has
					// already handled it.
					return true;
				}
			});
			holder.name.setPadding((int) (deviceWidth * 0.04f),(int) (deviceHeight * 0.02f),0, (int) (deviceHeight * 0.015f));
			holder.shownInterest.setPadding(0,(int) (deviceHeight * 0.01f),0, (int) (deviceHeight * 0.03f));

			holder.iLikeTooBtn = (Button)convertView.findViewById(R.id.i_like_too_btn);
			// A null transformation method shows the label as written, without the all-caps
			// transform a button may apply.
			holder.iLikeTooBtn.setTransformationMethod(null);

			LinearLayout.LayoutParams loginBtn_param = (LinearLayout.LayoutParams)holder.iLikeTooBtn.getLayoutParams();
			// The height is 0.169 of the button width: on a 1080 px screen the button is 810 px
			// wide and (int)(810 × 0.169) = 136 px high.
			loginBtn_param.height =(int)(deviceWidth * 0.75f * 0.169f);
			loginBtn_param.width =(int)(deviceWidth * 0.75f);
			loginBtn_param.topMargin = (int) (deviceHeight * 0.02f);
			loginBtn_param.bottomMargin = (int) (deviceHeight * 0.02f);
			holder.iLikeTooBtn.setLayoutParams(loginBtn_param);

			RelativeLayout.LayoutParams Img_param = (RelativeLayout.LayoutParams)holder.Img.getLayoutParams();
			// The thumbnail is square at 8% of screen height, e.g. (int)(1920 × 0.08) = 153 px on
			// a 1920 px tall screen.
			Img_param.height =(int)(deviceHeight * 0.08f);
			Img_param.width =(int)(deviceHeight * 0.08f);
			Img_param.topMargin = (int) (deviceHeight * 0.02f);
			Img_param.leftMargin = (int) (deviceWidth * 0.05f);
			holder.Img.setLayoutParams(Img_param);

			LinearLayout.LayoutParams seperator_param = (LinearLayout.LayoutParams)holder.seperator.getLayoutParams();
			seperator_param.width = (int)(deviceWidth * 0.6f);
			seperator_param.topMargin = (int) (deviceHeight * 0.02f);
			seperator_param.bottomMargin = (int) (deviceHeight * 0.02f);
			holder.seperator.setLayoutParams(seperator_param);

			// One LayoutParams object is given to all twelve tiles, so they share a size: on a
			// 1080 px screen 270 px wide, (int)(270 × 0.816) = 220 px high, with a 26 px top
			// margin.
			LinearLayout.LayoutParams img1_param = (LinearLayout.LayoutParams)holder.img1.getLayoutParams();
			img1_param.width = (int)(deviceWidth * 0.25f);
			img1_param.topMargin = (int) (deviceWidth * 0.03f * 0.816f);
			img1_param.height = (int) (deviceWidth * 0.25f * 0.816f);
			holder.img1.setLayoutParams(img1_param);
			holder.img2.setLayoutParams(img1_param);
			holder.img3.setLayoutParams(img1_param);
			holder.img4.setLayoutParams(img1_param);
			holder.img5.setLayoutParams(img1_param);
			holder.img6.setLayoutParams(img1_param);
			holder.img7.setLayoutParams(img1_param);
			holder.img8.setLayoutParams(img1_param);
			holder.img9.setLayoutParams(img1_param);
			holder.img10.setLayoutParams(img1_param);
			holder.img11.setLayoutParams(img1_param);
			holder.img12.setLayoutParams(img1_param);

			// Each caption gets the tile width so it lines up under its tile.
			holder.img_name1.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name2.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name3.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name4.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name5.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name6.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name7.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name8.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name9.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name10.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name11.getLayoutParams().width = (int)(deviceWidth * 0.25f);
			holder.img_name12.getLayoutParams().width = (int)(deviceWidth * 0.25f);

			convertView.setTag(holder);
		} else
			{
			holder = (ViewHolder) convertView.getTag();
		}

		// All code below runs on every bind, new or recycled, so each branch sets the views it
		// controls, clearing what the previous item left.
		final RecommendWrapper _objModel=data.get(position);


		// Replaced on every bind so a tap opens the current item's thumbnail URL; the cast means
		// the context must be a HomeActivity.
		holder.Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)mContext).loadPhoto(null, _objModel.getProposedThumbnail());
			}
		});


		if(!_objModel.isAccepted()) {
			try {
				String reasons = _objModel.getMatchMakingReasons();
				// String.valueOf turns a missing reasons value into the text "null", giving the
				// one-element list ["null"] rather than a NullPointerException from split.
				List<String> reasonList = Arrays.asList(String.valueOf(reasons).split(","));
				// Matching is exact against lower-cased resource labels, with no trimming: "age,
				// hobbies" splits into "age" and " hobbies", so only the age tile shows. Tiles
				// lin1 to lin12 follow the order age, hobbies, astrology, honesty, sports,
				// personality, humor, education, religion, family, children, job.
				if (reasonList.contains(mContext.getString(R.string.age).toLowerCase())) {
					holder.lin1.setVisibility(View.VISIBLE);
				} else {
					holder.lin1.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.hobbies).toLowerCase())) {
					holder.lin2.setVisibility(View.VISIBLE);
				} else {
					holder.lin2.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.astrology).toLowerCase())) {
					holder.lin3.setVisibility(View.VISIBLE);
				} else {
					holder.lin3.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.honesty).toLowerCase())) {
					holder.lin4.setVisibility(View.VISIBLE);
				} else {
					holder.lin4.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.sports).toLowerCase())) {
					holder.lin5.setVisibility(View.VISIBLE);
				} else {
					holder.lin5.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.personality).toLowerCase())) {
					holder.lin6.setVisibility(View.VISIBLE);
				} else {
					holder.lin6.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.humor).toLowerCase())) {
					holder.lin7.setVisibility(View.VISIBLE);
				} else {
					holder.lin7.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.education).toLowerCase())) {
					holder.lin8.setVisibility(View.VISIBLE);
				} else {
					holder.lin8.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.religion).toLowerCase())) {
					holder.lin9.setVisibility(View.VISIBLE);
				} else {
					holder.lin9.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.family).toLowerCase())) {
					holder.lin10.setVisibility(View.VISIBLE);
				} else {
					holder.lin10.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.children).toLowerCase())) {
					holder.lin11.setVisibility(View.VISIBLE);
				} else {
					holder.lin11.setVisibility(View.GONE);
				}
				if (reasonList.contains(mContext.getString(R.string.job).toLowerCase())) {
					holder.lin12.setVisibility(View.VISIBLE);
				} else {
					holder.lin12.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// A failure partway through is logged, and tiles not yet reached keep whatever
				// visibility the recycled view had.
				e.printStackTrace();
			}
			// Effectively final copy so the click and network callbacks can reach this row's
			// button.
			final ViewHolder buttonHolder = holder;
			holder.iLikeTooBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When offline, a toast is shown and no request is sent.
					if(GlobalSingleton.getInstance().isDeviceOnline(mContext)) {
                        // The button stays disabled while the request runs, which blocks repeat
                        // taps; the callback re-enables it on success and on failure.
                        buttonHolder.iLikeTooBtn.setEnabled(false);
                        HashMap<String, Object> acceptMap = new HashMap<String, Object>();
                        acceptMap.put("matchMakingId", _objModel.getMatchMakingId());
                        mFragment.mDialog.show();
                        // The request sends only the item's matchMakingId; success opens
                        // RecommendMessageActivity with "ask" set to true, and an error shows its
                        // localized message as a toast.
                        ParseCloud.callFunctionInBackground("acceptMatchMaking", acceptMap, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, ParseException e) {
                                // Dismisses only if still showing, so a dialog already closed
                                // elsewhere is left alone.
                                if (mFragment.mDialog.isShowing()) {
                                    mFragment.mDialog.dismiss();
                                }
                                buttonHolder.iLikeTooBtn.setEnabled(true);
                                if (e == null) {
                                    Intent intent = new Intent(mContext, RecommendMessageActivity.class);
                                    intent.putExtra("ask", true);
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else{
                        Util.showInternetToast(mContext);
                    }

				}
			});
			// Restores the active look and clickability, because a recycled view may come from an
			// accepted row.
			holder.iLikeTooBtn.setBackgroundResource(R.drawable.login_btn);
			holder.iLikeTooBtn.setClickable(true);
			holder.horizontalScroll.setVisibility(View.VISIBLE);
			holder.why.setVisibility(View.VISIBLE);
			holder.seperator.setVisibility(View.GONE);
			holder.great.setVisibility(View.GONE);
			holder.shownInterest.setVisibility(View.GONE);
		}
		else
		{
			// Accepted rows keep a button that looks disabled and ignores taps, and swap the
			// reason strip and "why" text for the separator, "great" and interest texts.
			holder.iLikeTooBtn.setClickable(false);
			holder.iLikeTooBtn.setBackgroundResource(R.drawable.login_btn_disable);
			holder.horizontalScroll.setVisibility(View.GONE);
			holder.why.setVisibility(View.GONE);
			holder.great.setVisibility(View.VISIBLE);
			holder.seperator.setVisibility(View.VISIBLE);
			holder.shownInterest.setVisibility(View.VISIBLE);
		}


		// The age is added only when a birth date is present; text that does not parse as
		// MM/dd/yyyy falls back to the bare name.
		if (_objModel.getProposedBirthDate() != null && _objModel.getProposedBirthDate().length() > 0) {
			String dob = _objModel.getProposedBirthDate();
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
			Date date = null;
			try {
				date = format.parse(dob);
				int age = getAge(date);
				holder.name.setText(_objModel.getProposedName() + " (" + age + ")");
			}
			catch (Exception e){
				e.printStackTrace();
				holder.name.setText(_objModel.getProposedName());
			}
		}
		else{
			holder.name.setText(_objModel.getProposedName());
		}

		// The leading space separates the matchmaker name from the label text next to it.
		holder.recommended.setText(" " + _objModel.getMatchMakerName());


		// A null or empty thumbnail both end in the default icon.
		if(_objModel.getProposedThumbnail()!=null) {
			if(_objModel.getProposedThumbnail().length()>0){
				// The URL is trimmed first; once the bitmap loads, the listener replaces it in the
				// view with a circular copy.
				imageLoader.displayImage(_objModel.getProposedThumbnail().trim(), holder.Img, options1, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
					@Override
					public void onLoadingComplete(String imageUri, View img, Bitmap bmp) {
						// The view is checked before the cast, since the listener is declared for
						// any View.
						if (img instanceof ImageView) {
							((ImageView) img).setImageBitmap(new Util().getCircularBitmap(bmp));
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
			else
			{
				// Cancelling first stops a load started for this recycled view's earlier item from
				// later replacing the default icon.
				imageLoader.cancelDisplayTask(holder.Img);
				holder.Img.setImageResource(R.drawable.user_icon);
			}
		}
		else
		{
			imageLoader.cancelDisplayTask(holder.Img);
			holder.Img.setImageResource(R.drawable.user_icon);
		}


		return  convertView;
	}

	/**
	 * Counts whole years from dateOfBirth to now in the default time zone: it subtracts the year
	 * fields, then takes one off if this year's birthday has not come yet. For example, in the
	 * birth month but five days before the birth day, the year difference drops by one. A birth
	 * date in the future gives zero or a negative number.
	 */
	public int getAge(Date dateOfBirth) {

		Calendar dob = Calendar.getInstance();
		dob.setTime(dateOfBirth);

		Calendar today = Calendar.getInstance();

		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

		// Birthday not reached yet this year: a later month, or the same month with a later day
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
			age--;
		} else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DATE) < dob.get(Calendar.DATE)) {
			age--;
		}

		return age;
	}
	/**
	 * Holds the row's child views so a rebind skips findViewById; tiles, images and captions pair
	 * up by their number.
	 */
	class ViewHolder
	{

		LinearLayout layout, lin1, lin2, lin3,lin4,lin5,lin6,lin7,lin8,lin9,lin10,lin11,lin12;
		TextView name, time, recommended,recommended_by, why, great, shownInterest, img_name1,img_name2, img_name3, img_name4, img_name5, img_name6, img_name7, img_name8, img_name9, img_name10, img_name11, img_name12;
		ImageView img1,img2,img3,img4,img5,img6,img7,img8,img9,img10,img11,img12, Img;
		HorizontalScrollView horizontalScroll;
		Button iLikeTooBtn;
		View seperator;
	}
}
