/*
 * Lists pairs of contacts, each row showing two names with round photos and an icon that marks
 * whether the pair is a match. Photos come through the shared Universal Image Loader instance,
 * which shows a placeholder while loading, for an empty URI or on failure; a completion listener
 * then swaps in a circular copy. A row without a photo string cancels any load still bound to that
 * view before showing the placeholder, so a recycled row does not receive a late image. Data
 * arrives whole through addDataToList and is shown unchanged.
 */
package com.zenvaza.ranosys.adapter;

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
import com.zenvaza.ranosys.R;
import com.zenvaza.ranosys.Utility.Util;
import com.zenvaza.ranosys.wrapper.MatchMakingWrapper;

import java.util.ArrayList;
import java.util.List;

public class MatchMakingListAdapter extends BaseAdapter {


    /**
     * Starts empty so getCount is 0 until addDataToList supplies a list, which is then held by
     * reference.
     */
    private List<MatchMakingWrapper> data;
    private Context mContext;
    private int deviceWidth, deviceHeight;
    /**
     * One set of display options shared by both photo slots of every row.
     */
    private DisplayImageOptions options1;
    /**
     * The library-wide loader; it must be initialised with a configuration before displayImage
     * runs.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public MatchMakingListAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        deviceWidth = displayMetrics.widthPixels;
        deviceHeight = displayMetrics.heightPixels;

        // user_icon covers loading, empty URI and failure. The later cacheInMemory(true) overrides
        // the earlier false, so decoded bitmaps stay in memory; RGB_565 takes 2 bytes per pixel
        // against 4 for ARGB_8888, EXACTLY scales decoding to the target size, and EXIF
        // orientation is applied.
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_icon) // resource or drawable
                .showImageForEmptyUri(R.drawable.user_icon) // resource or drawable
                .showImageOnFail(R.drawable.user_icon) // resource or drawable
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

    }

    @Override
    public MatchMakingWrapper getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Swaps in the caller's list and redraws; later edits to that list need another
     * notifyDataSetChanged to show.
     */
    public void addDataToList(List<MatchMakingWrapper> dataList) {
        this.data = dataList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_all_matchmake_list_item, parent, false);
            holder = new ViewHolder();
            holder.matchIcon = (ImageView) convertView.findViewById(R.id.matchIcon);
            holder.Img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.Img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.name1 = (TextView) convertView.findViewById(R.id.name1);
            holder.name2 = (TextView) convertView.findViewById(R.id.name2);
            holder.leftLin = (LinearLayout) convertView.findViewById(R.id.leftLin);
            holder.rightLin = (LinearLayout) convertView.findViewById(R.id.rightLin);

            // Example on 1920 by 1080: rows at least 288 px tall, match icon 64 px square, photos
            // 134 px square and each side block 399 px wide; photos scale by height, the rest by
            // width.
            convertView.setMinimumHeight((int) (deviceHeight * 0.15f));

            LinearLayout.LayoutParams img_param = (LinearLayout.LayoutParams) holder.matchIcon.getLayoutParams();
            img_param.width = (int) (deviceWidth * 0.06f);
            img_param.height = (int) (deviceWidth * 0.06f);
            holder.matchIcon.setLayoutParams(img_param);

            LinearLayout.LayoutParams Img1_param = (LinearLayout.LayoutParams) holder.Img1.getLayoutParams();
            Img1_param.width = (int) (deviceHeight * 0.07f);
            Img1_param.height = (int) (deviceHeight * 0.07f);
            holder.Img1.setLayoutParams(Img1_param);

            LinearLayout.LayoutParams leftLin_param = (LinearLayout.LayoutParams) holder.leftLin.getLayoutParams();
            // The two side blocks take 74% of the width between them, leaving 26% for the rest of
            // the row.
            leftLin_param.width = (int) (deviceWidth * 0.37f);
            holder.leftLin.setLayoutParams(leftLin_param);

            LinearLayout.LayoutParams rightLin_param = (LinearLayout.LayoutParams) holder.rightLin.getLayoutParams();
            rightLin_param.width = (int) (deviceWidth * 0.37f);
            holder.rightLin.setLayoutParams(rightLin_param);

            LinearLayout.LayoutParams Img2_param = (LinearLayout.LayoutParams) holder.Img2.getLayoutParams();
            Img2_param.width = (int) (deviceHeight * 0.07f);
            Img2_param.height = (int) (deviceHeight * 0.07f);
            holder.Img2.setLayoutParams(Img2_param);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MatchMakingWrapper _objModel = getItem(position);

        holder.name1.setText(_objModel.getContactA());
        holder.name2.setText(_objModel.getContactB());

        // The string is trimmed before loading; since the listener acts only on success, a failed
        // load keeps the options' placeholder.
        if (_objModel.getContactAImg() != null && _objModel.getContactAImg().length() > 0) {
            String uri = _objModel.getContactAImg().trim();
            imageLoader.displayImage(uri, holder.Img1, options1,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        // Called after the loader has set bmp on the view; replacing it with a
                        // circular copy gives the round look.
                        @Override
                        public void onLoadingComplete(String imageUri, View img,
                                                      Bitmap bmp) {
                            if (img instanceof ImageView) {
                                ((ImageView) img).setImageBitmap(new Util().getCircularBitmap(bmp));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            // Cancelling first stops a load started for an earlier item on this recycled view from
            // overwriting the placeholder.
            imageLoader.cancelDisplayTask(holder.Img1);
            holder.Img1.setImageResource(R.drawable.user_icon);
        }

        // Same path as the first photo, for contact B's view.
        if (_objModel.getContactBImg() != null && _objModel.getContactBImg().length() > 0) {
            String uri = _objModel.getContactBImg().trim();
            imageLoader.displayImage(uri, holder.Img2, options1,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View img,
                                                      Bitmap bmp) {
                            if (img instanceof ImageView) {
                                ((ImageView) img).setImageBitmap(new Util().getCircularBitmap(bmp));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            imageLoader.cancelDisplayTask(holder.Img2);
            holder.Img2.setImageResource(R.drawable.user_icon);
        }

        // Set in both branches so a recycled row never keeps the previous pair's icon.
        if (_objModel.isMatch()) {
            holder.matchIcon.setBackgroundResource(R.drawable.match_icon_pink);
        } else {
            holder.matchIcon.setBackgroundResource(R.drawable.match_icon);
        }

        return convertView;
    }

    /**
     * Views looked up once per inflated row and stored as its tag.
     */
    class ViewHolder {
        ImageView matchIcon, Img1, Img2;
        TextView name1, name2;
        LinearLayout leftLin, rightLin;
    }
}
