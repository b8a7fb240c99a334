package com.zenvaza.ranosys;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.db.DatabaseHandler;
import com.zenvaza.ranosys.wrapper.ContactsWrapper;

import java.util.ArrayList;

/**
 * Sets up the preferences, the local database, Parse (settings from the string resources),
 * Facebook sign-in and the image loader before any screen starts.
 */
public class ParseApplication extends Application {
	// The device contacts as last read from the local database.
	public static ArrayList<ContactsWrapper> contacts = new ArrayList<>();
	public static DatabaseHandler databaseHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalSingleton.init(this);
		databaseHandler = new DatabaseHandler(this);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		ParseFacebookUtils.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
