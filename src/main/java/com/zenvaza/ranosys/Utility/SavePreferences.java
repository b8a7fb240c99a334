/*
 * Wraps one private SharedPreferences file with a store, get and remove method for each key. Every
 * write opens its own editor and commits synchronously, so the value is on disk when the call
 * returns. Getters fall back to an empty string or false when a key is absent, and callers treat
 * those defaults as "nothing saved". The two JSON array keys hold the array's text form, which
 * readers such as the match-make screen parse back. removeAll empties the file for logout.
 */
package com.zenvaza.ranosys.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONArray;

public class SavePreferences {

	Context context;

	private SharedPreferences shared_preferences;
	/**
	 * Every instance opens the file under this one name, so all of them read and write the same
	 * store.
	 */
	final String user_pref = "Zenvaza";

	public SavePreferences(Context context) {
		shared_preferences = context.getSharedPreferences(user_pref,
				Context.MODE_PRIVATE);
	}


	public String get_request() {
		return shared_preferences.getString("request", "");
	}

	public void remove_request() {
		Editor ed = shared_preferences.edit();
		ed.remove("request");
		ed.commit();
	}

	public void store_request(String value) {
		Editor editor = shared_preferences.edit();
		editor.putString("request", value);
		editor.commit();
	}

	public void store_recommendation(String value) {
		Editor editor = shared_preferences.edit();
		editor.putString("recommendation", value);
		editor.commit();
	}

	public String get_recommendation() {
		return shared_preferences.getString("recommendation", "");
	}

	public void remove_recommendation() {
		Editor ed = shared_preferences.edit();
		ed.remove("recommendation");
		ed.commit();
	}

	public void store_password(String value) {
		Editor editor = shared_preferences.edit();
		editor.putString("password", value);
		editor.commit();
	}

	public String get_password() {
		return shared_preferences.getString("password", "");
	}

	public void remove_password() {
		Editor ed = shared_preferences.edit();
		ed.remove("password");
		ed.commit();
	}

	/**
	 * get_login reports false both when false was stored and when nothing was stored, so the two
	 * cases cannot be told apart.
	 */
	public void store_login(boolean value) {
		Editor editor = shared_preferences.edit();
		editor.putBoolean("login", value);
		editor.commit();
	}

	public boolean get_login() {
		return shared_preferences.getBoolean("login", false);
	}

	public void remove_login() {
		Editor ed = shared_preferences.edit();
		ed.remove("login");
		ed.commit();
	}

	/**
	 * The array must be non-null; its toString() gives compact JSON text that new
	 * JSONArray(String) can parse back.
	 */
	public void store_ViewAllMatchMakeData(JSONArray array) {
		Editor editor = shared_preferences.edit();
		editor.putString("ViewAllMatchMake", array.toString());
		editor.commit();
	}

	public String get_ViewAllMatchMakeData() {
		return shared_preferences.getString("ViewAllMatchMake", "");
	}

	public void remove_ViewAllMatchMakeData() {
		Editor ed = shared_preferences.edit();
		ed.remove("ViewAllMatchMake");
		ed.commit();
	}



	public void store_MatchFriendsData(JSONArray array) {
		Editor editor = shared_preferences.edit();
		editor.putString("MatchFriends", array.toString());
		editor.commit();
	}

	public String get_MatchFriendsData() {
		return shared_preferences.getString("MatchFriends", "");
	}

	public void remove_MatchFriendsData() {
		Editor ed = shared_preferences.edit();
		ed.remove("MatchFriends");
		ed.commit();
	}
	public void store_showCase(boolean value) {
		Editor editor = shared_preferences.edit();
		editor.putBoolean("showCase", value);
		editor.commit();
	}

	public boolean get_showCase() {
		return shared_preferences.getBoolean("showCase", false);
	}

	public void remove_showCase() {
		Editor ed = shared_preferences.edit();
		ed.remove("showCase");
		ed.commit();
	}
	public void store_contactsSaved(boolean value) {
		Editor editor = shared_preferences.edit();
		editor.putBoolean("contactsSaved", value);
		editor.commit();
	}

	public boolean get_contactsSaved() {
		return shared_preferences.getBoolean("contactsSaved", false);
	}

	public void remove_contactsSaved() {
		Editor ed = shared_preferences.edit();
		ed.remove("contactsSaved");
		ed.commit();
	}
	/**
	 * The per-key removals are followed by clear(), which also drops any key not listed here. Each
	 * step commits on its own, so an interruption midway leaves a partly cleared file.
	 */
	public void removeAll(){
		remove_request();
		remove_recommendation();
		remove_password();
		remove_login();
		remove_showCase();
		remove_MatchFriendsData();
		remove_ViewAllMatchMakeData();
		remove_contactsSaved();
		shared_preferences.edit().clear().commit();
	}

}
