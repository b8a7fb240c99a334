/*
 * Applies the size, margins and padding declared by @ViewParams on a fragment's or activity's
 * fields to the views those annotations name by id. Both entry points first record static state,
 * the activity and an optional root view. They then scan the class's own declared fields and pass
 * each annotation's values to setDynamicParams, which finds the view in the root if one is set and
 * otherwise in the activity. The annotated field's value is never read; only the id picks the
 * view, so rootView must already hold the inflated layout.
 */
package com.zenvaza.ranosys.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class LayoutProcessor {
	/**
	 * Static, so the most recent call decides where lookups go; each entry point overwrites both
	 * fields before scanning.
	 */
	private static Activity mActivity;
	private static View mRootView = null;

	public static void setLayoutParameters(Fragment fragment, View rootView) {
		mActivity = fragment.getActivity();
		mRootView = rootView;
		// getDeclaredFields covers only this class, so annotations on superclass fields are not
		// applied.
		Class<?> cl = fragment.getClass();
		for (Field field : cl.getDeclaredFields()) {
			for (Annotation an : field.getDeclaredAnnotations()) {
				if (an.annotationType() == ViewParams.class) { 	
					ViewParams anot = (ViewParams) an;
					
					setDynamicParams(anot.id(), anot.parentView(), 
									anot.leftMargin(), anot.rightMargin(), 
									anot.topMargin(), anot.bottomMargin(), 
									anot.width(), anot.height(), anot.leftPadding(), 
									anot.rightPadding(), anot.topPadding(), anot.bottomPadding());
				}
			}
		}
	}
	
	
	public static void setLayoutParameters(Activity activity) {
		mActivity = activity;
		// Cleared so that a root left by an earlier fragment call does not redirect lookups away
		// from the activity.
		mRootView = null;
		Class<?> cl = mActivity.getClass();
		for (Field field : cl.getDeclaredFields()) {
			for (Annotation an : field.getDeclaredAnnotations()) {
				if (an.annotationType() == ViewParams.class) { 	
					ViewParams anot = (ViewParams) an;
					
					setDynamicParams(anot.id(), anot.parentView(), 
									anot.leftMargin(), anot.rightMargin(), 
									anot.topMargin(), anot.bottomMargin(), 
									anot.width(), anot.height(), anot.leftPadding(), 
									anot.rightPadding(), anot.topPadding(), anot.bottomPadding());
				}
			}
		}
	}
	
	private static void setDynamicParams(int id, LayoutsEnum parentView, 
										int leftMargin, int rightMargin, int topMargin, 
										int bottomMargin, int width, int height,
										int left_padding, int right_padding, 
										int top_padding, int bottom_padding){
		
		// An id that is not found yields null, and the next dereference throws
		// NullPointerException.
		View v = null;
		if(mRootView!= null)
			v = mRootView.findViewById(id);
		else
			v = mActivity.findViewById(id);
		
		// The chosen type must match the view's real parent or the cast throws ClassCastException;
		// all values are raw pixels.
		if(parentView == LayoutsEnum.LINEAR_LAYOUT){
			LinearLayout.LayoutParams layout_param = (LinearLayout.LayoutParams) v.getLayoutParams();
			layout_param.width = width;
			layout_param.height = height;
			layout_param.leftMargin = leftMargin;
			layout_param.rightMargin = rightMargin;
			layout_param.bottomMargin = bottomMargin;
			layout_param.topMargin = topMargin;
			v.setLayoutParams(layout_param);
		}
		else if(parentView == LayoutsEnum.RELATIVE_LAYOUT){
			RelativeLayout.LayoutParams layout_param = (RelativeLayout.LayoutParams) v.getLayoutParams();
			layout_param.width = width;
			layout_param.height = height;
			layout_param.leftMargin = leftMargin;
			layout_param.rightMargin = rightMargin;
			layout_param.bottomMargin = bottomMargin;
			layout_param.topMargin = topMargin;
			v.setLayoutParams(layout_param);
		}
		else if(parentView == LayoutsEnum.FRAME_LAYOUT){
			FrameLayout.LayoutParams layout_param = (FrameLayout.LayoutParams) v.getLayoutParams();
			layout_param.width = width;
			layout_param.height = height;
			layout_param.leftMargin = leftMargin;
			layout_param.rightMargin = rightMargin;
			layout_param.bottomMargin = bottomMargin;
			layout_param.topMargin = topMargin;
			v.setLayoutParams(layout_param);
		}
		
		// LIST_LAYOUT and GRID_LAYOUT match no branch, so only the padding is applied for them.
		v.setPadding(left_padding, top_padding, right_padding, bottom_padding);

	}
}
