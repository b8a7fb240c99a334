/*
 * Holds checks for the login and sign-up forms, plus static helpers that split a full name, show
 * the no-connection toast, read server timestamps and crop pictures round. The validators are
 * instance methods, while the helpers need no instance.
 */
package com.zenvaza.ranosys.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvaza.ranosys.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Form checks, name splitting, dates and images shared by the screens. Each validator sets the
 * field's error and returns false on bad input.
 */
public class Util {

	public boolean nameValidation(Context context, EditText editText) {
		// The name is trimmed before the check, so a field of only spaces fails.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(context.getString(R.string.please_complete_the_login_form));
			return false;
		}
		return true;
	}

	public boolean emailValidator(Context context, EditText editText) {
		String email = editText.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			editText.setError(context.getString(R.string.required_email_id));
			return false;
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			editText.setError(context.getString(R.string.invalid_email));
			return false;
		}
		return true;
	}

	public boolean passwordValidation(Context context, EditText editText) {
		// Unlike the name, the password is not trimmed, so spaces alone count as a password.
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setError(context.getString(R.string.please_complete_the_login_form));
			return false;
		}
		return true;
	}

	// The first word of the name, or "".
	public static String getFirstName(String name) {
		if (name == null)
			return "";
		String trimmed = name.trim();
		int space = trimmed.indexOf(' ');
		// For "  first middle last " the trimmed text has its first space at index 5, giving
		// "first"; a single word comes back whole.
		return space < 0 ? trimmed : trimmed.substring(0, space);
	}

	// Everything after the first word, or "".
	public static String getLastName(String name) {
		if (name == null)
			return "";
		String trimmed = name.trim();
		int space = trimmed.indexOf(' ');
		// The same split turns "first middle last" into "middle last"; the extra trim drops
		// leftover spaces after a doubled gap, as in "first  last".
		return space < 0 ? "" : trimmed.substring(space + 1).trim();
	}

	public static void showInternetToast(Context context) {
		Toast.makeText(context, context.getString(R.string.you_dont_have_an_active_internet_connection),
				Toast.LENGTH_SHORT).show();
	}

	// Parses the server's ISO 8601 UTC text, such as 2026-01-02T03:04:05.678Z.
	public static Date convertIsoDate(String iso) throws ParseException {
		// The pattern needs the milliseconds and the literal Z, so text without them throws
		// ParseException. A fresh formatter per call keeps callers from sharing a
		// SimpleDateFormat, which is not thread-safe, and Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(iso);
	}

	// The bitmap cut to the largest circle centred in it.
	public Bitmap getCircularBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The filled circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where
		// the mask is opaque, so this order must stay.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		// The offsets centre the bitmap: a 200x100 bitmap gives size 100 and a left offset of -50,
		// which cuts out the middle square.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
