/*
 * Holds app-wide helpers behind one lazily created instance: a shared SavePreferences built by
 * init, a factory for light-themed progress dialogs, a network check and a logout routine. init
 * must run before getSavePreference or logoutFromParse, because the preferences field stays null
 * until then. Logout signs the Parse user out, wipes the stored preferences and then deletes the
 * request rows held by the application database, in that order.
 */
package com.zenvaza.ranosys.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.parse.ParseUser;
import com.zenvaza.ranosys.ParseApplication;

public class GlobalSingleton {
	private static GlobalSingleton mGlobalSingleton;
	private static  SavePreferences mSavePreferences;

	private GlobalSingleton(){}

	public static  void init(Context context){
		// Uses the application context rather than the caller's, so the shared preferences object
		// is not tied to one activity's lifetime.
		mSavePreferences = new SavePreferences(context.getApplicationContext());
	}

	public static GlobalSingleton getInstance(){
		if(mGlobalSingleton==null){
			mGlobalSingleton = new GlobalSingleton();
		}
		return mGlobalSingleton;
	}
	public ProgressDialog getProgressDialog(Context context,CharSequence mChar,boolean isCancelable)
	{

		ProgressDialog mProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

		mProgressDialog.setMessage(mChar);
		return mProgressDialog;

	}
	public boolean isDeviceOnline(Context context){
		boolean isConnectionAvail =  false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
			// With no active network getActiveNetworkInfo returns null, and the exception from the
			// next line lands in the empty catch, so the method returns false instead of throwing.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			isConnectionAvail =  netInfo.isConnected(); 
		}
		catch (Exception e) {

		}   
		return  isConnectionAvail;
	}

	public SavePreferences getSavePreference(){
		return mSavePreferences;
	}

	public void logoutFromParse(){
		
		ParseUser.logOut();
		GlobalSingleton.getInstance().getSavePreference().removeAll();
		ParseApplication.databaseHandler.deleteAllRequests();
	}

}
