/*
 * Binds a list of RequestWrapper rows to the request_list_item layout, sizing each row's views
 * from the screen's pixel dimensions read once in the constructor. The backing list starts empty.
 * setListData replaces it and addObject grows it, and both trigger a redraw. getView reuses row
 * views through ViewHolder tags and fills in the name, the formatted time, the offer count and an
 * asynchronously loaded thumbnail. It also wires taps: the image goes to HomeActivity.loadPhoto
 * and the row to RequestFragment.onItemClickOnList.
 */
package com.zenvaza.ranosys.adapter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zenvaza.ranosys.HomeActivity;
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.RequestFragment;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.RequestWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RequestListAdapter extends BaseAdapter {
	/**
	 * Shared loader singleton; the displayImage calls from every row go through it.
	 */
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private	DisplayImageOptions options1;
	private Context mContext;
	private Fragment mFragment;
	private List<RequestWrapper> data;
	/**
	 * Captured once in the constructor, in pixels, and not refreshed if the display changes while
	 * this adapter exists.
	 */
	private int deviceWidth;
	private int deviceHeight;
    public RequestListAdapter(Context context, Fragment fragment) {
    	mContext = context;
    	mFragment = fragment;
    	data = new ArrayList<>();
    	
    	DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
    	deviceWidth = displayMetrics.widthPixels;
    	deviceHeight = displayMetrics.heightPixels;
    	
    	// The loading, empty-URI and failure states all show user_icon. The later
    	// cacheInMemory(true) overrides the earlier false, so bitmaps are kept in memory, and
    	// RGB_565 stores them at two bytes per pixel.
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
     * Keeps the caller's list itself, not a copy, so later changes to that list show up after the
     * next redraw; a null list makes getCount throw.
     */
    public void setListData(List<RequestWrapper> data){
		this.data = data;
		notifyDataSetChanged();
	}
   

    @Override
    public RequestWrapper getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public int getCount() {
    	return data.size();
    }
    /**
     * Same lookup as getItem but typed as Object; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Object getCollectionItem(int position){
    	return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay attached to an item when rows are
        // added or replaced.
        return position;
    }

    /**
     * Stores the row's child views on the row through setTag so recycled rows skip findViewById.
     */
    static class ViewHolder {
    	ImageView img;
    	TextView name;
    	TextView dataTime;
    	TextView msg;
    	TextView time;
		LinearLayout linearLayout;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.request_list_item, parent, false);
            holder = new ViewHolder();
           
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.dataTime = (TextView) convertView.findViewById(R.id.dataTime);  
            holder.msg = (TextView) convertView.findViewById(R.id.msg);   
            holder.time = (TextView) convertView.findViewById(R.id.time);   
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);   
            
            // Sizing happens only on inflate, because the recycled path reuses views that are
            // already sized. With a 1920-pixel height the image is 153 by 153 (1920 × 0.08 =
            // 153.6, truncated), with a top margin of 57 and a bottom margin of 38. The cast
            // assumes the image's parent is a LinearLayout.
            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
            img_param.width = (int)(deviceHeight*0.08F);
            img_param.height = (int)(deviceHeight*0.08F);
            img_param.topMargin = (int)(deviceHeight*0.03F);
            img_param.bottomMargin = (int)(deviceHeight*0.02F);
            holder.img.setLayoutParams(img_param);
            
            holder.name.setPadding(0, 0, 0, (int)(deviceHeight*0.01F));
            holder.dataTime.setPadding(0, 0, 0, (int)(deviceHeight*0.03F));
            
            // With a 1080-pixel width the message box is 648 wide and 108 tall (648 × 0.167 =
            // 108.2, truncated).
            LinearLayout.LayoutParams msg_param = (LinearLayout.LayoutParams) holder.msg.getLayoutParams();
            msg_param.bottomMargin = (int)(deviceHeight*0.03F);
            msg_param.width = (int)(deviceWidth*0.6F);
            msg_param.height = (int)((deviceWidth*0.6F)*0.167F);
            holder.msg.setLayoutParams(msg_param);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's model and position; each
        // rebind replaces both listeners.
        final RequestWrapper _objModel = data.get(position);
        
        holder.name.setText(_objModel.getFirstName()+" "+_objModel.getLastName());
        
        // Reset first, since a recycled row would otherwise keep the previous item's picture while
        // loading or when this item has no thumbnail.
        holder.img.setImageResource(R.drawable.user_icon);
       
        // A null or empty iso string leaves the cell blank instead of reaching the parser.
        if (_objModel.getIso()!=null && _objModel.getIso().length()>0) {
        	 holder.dataTime.setText(convertIsoDate(_objModel.getIso()));
        } else {
        	holder.dataTime.setText("");
        }

        int countOffers = _objModel.getProposalCount();
        // A count of zero hides the line with GONE so it takes no space; any other count,
        // negatives included, is shown followed by the recommendation_made text.
        if(countOffers != 0){
	        holder.msg.setVisibility(View.VISIBLE);
	        holder.msg.setText(countOffers+" "+mContext.getString(R.string.recommendation_made));
        }
        else{
        	holder.msg.setVisibility(View.GONE);
        }
        
        // The URI is trimmed before loading; a null or empty thumbnail skips loading, so the
        // placeholder stays.
        if (_objModel.getThumbnail()!=null && _objModel.getThumbnail().length()>0) {
        	imageLoader.displayImage(_objModel.getThumbnail().trim(), holder.img, options1, new ImageLoadingListener() {
				@Override
						public void onLoadingStarted(String uri, View view) {
							
						}
			
						@Override
						public void onLoadingFailed(String uri, View view,
								FailReason failReason) {
							
						}
			
						// Swaps in the bitmap returned by getCircularBitmap for the loaded one;
						// the instanceof check guards the cast.
						@Override
						public void onLoadingComplete(String uri, View img, Bitmap bmp) {
							if (img instanceof ImageView) {
								((ImageView)img).setImageBitmap(new Util().getCircularBitmap(bmp));
							}
						}
			
						@Override
						public void onLoadingCancelled(String uri, View view) {
							
						}
					});
        }
        
        // The context must be a HomeActivity or the tap throws ClassCastException; the thumbnail
        // is passed even when it is null or empty.
        holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)mContext).loadPhoto(null, _objModel.getThumbnail());
			}
		});
        
        
        // Only a RequestFragment receives the row position; with any other fragment, or none, the
        // tap does nothing.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFragment != null && mFragment instanceof RequestFragment) {
					((RequestFragment)mFragment).onItemClickOnList(position);
				}
			}
		});
        return convertView;
    }
    
    /**
     * Returns the empty string when parsing fails. 'Z' is matched as a plain letter, so the text
     * is read in the device's zone. With an offset of +2 hours at that time, 10:00:00.000 shows as 12:00:00.
     */
    private String convertIsoDate(String iso){
    	String s = "";
    	try {
			// The pattern requires the three millisecond digits, so input without them fails to
			// parse and yields the empty string.
			DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	        Date parsedDate = isoFormat.parse(iso);
	        // shift by the local offset at that time, daylight saving included, before formatting
	        int gmtOffset = TimeZone.getDefault().getOffset(parsedDate.getTime());
	        long localTime = parsedDate.getTime() + gmtOffset;
	
	        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	        s = formatter.format(new Date(localTime));
	        System.out.println(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        return s;
    }
    
    /**
     * Appends to whatever list is current, so a list handed in through setListData changes too; an
     * unmodifiable list throws UnsupportedOperationException.
     */
    public void addObject(RequestWrapper wrapper){    	
    	data.add(wrapper);
		notifyDataSetChanged();
    }
}
