package com.zenvaza.ranosys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvaza.ranosys.Utility.GlobalSingleton;

/**
 * Base of the app's screens: the screen size that every layout is scaled by, a progress dialog,
 * and the photo dialog that the contact lists open.
 */
public class BaseActivity extends FragmentActivity {
	protected int deviceWidth, deviceHeight;
	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;
		mDialog = GlobalSingleton.getInstance().getProgressDialog(this, getString(R.string.please_wait), false);
	}

	/**
	 * Shows the contact's photo, or else the image at url, in a dialog; with neither, the
	 * placeholder.
	 */
	public void loadPhoto(Bitmap bitmap, String url) {
		ImageView image = new ImageView(this);
		image.setMinimumWidth((int) (deviceWidth * 0.8f));
		image.setMinimumHeight((int) (deviceWidth * 0.8f));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else if (url != null) {
			ImageLoader.getInstance().displayImage(url, image);
		} else {
			image.setImageResource(R.drawable.user_icon);
		}
		Dialog dialog = new Dialog(this);
		dialog.setContentView(image);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
