/*
 * Marks a field with the view id, parent layout type, size, margins and padding that
 * LayoutProcessor applies; runtime retention lets its reflection read these values.
 */
package com.zenvaza.ranosys.annotations;

import android.widget.LinearLayout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewParams {
	int id();
	LayoutsEnum parentView() default LayoutsEnum.LINEAR_LAYOUT;
	// WRAP_CONTENT is inherited from ViewGroup.LayoutParams, so this default holds for any parent
	// type.
	int width() default LinearLayout.LayoutParams.WRAP_CONTENT;
	int height() default LinearLayout.LayoutParams.WRAP_CONTENT;
	int leftMargin() default 0;
	int rightMargin() default 0;
	int topMargin() default 0;
	int bottomMargin() default 0;
	
	int leftPadding() default 0;
	int rightPadding() default 0;
	int topPadding() default 0;
	int bottomPadding() default 0;

}
