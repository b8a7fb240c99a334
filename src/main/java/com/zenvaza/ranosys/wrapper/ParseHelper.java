/*
 * Connects the app to a Parse backend: it uploads contacts, runs the matchmaking, chat,
 * recommendation and account flows through Parse cloud functions and queries, and turns the JSON
 * replies into wrapper objects. Every asynchronous method reports through a CallbackHandler's
 * onSuccess or onFailure, and each callback checks the handler for null first. Contacts must have
 * a server objectId before they can be matched, recommended or updated, so those flows first call
 * addContact and then call themselves again once the id is set. Several results are also written
 * to the local database through ParseApplication.databaseHandler or to saved preferences through
 * GlobalSingleton. getMatchMakes loads the Contact records before the MatchMaking records, because
 * it needs them to turn group ids into names and images.
 */
package com.zenvaza.ranosys.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.zenvaza.ranosys.ParseApplication;
import com.zenvaza.ranosys.Utility.GlobalSingleton;
import com.zenvaza.ranosys.Utility.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state of their own; shared state lives in the wrappers passed
 * in, the local database handler and the saved preferences.
 */
public class ParseHelper {

	//////////////////////////////////////////// Store Data into Parse///////////////////////////////////////////
	public static void addContact(Context context, ContactsWrapper wrapper, final CallbackHandler callbackHandler){
		// Upload starts with the image step, so the thumbnail URL is on the wrapper before the
		// contact record is sent to the newContact function.
		addContactImageToParse(context, wrapper, callbackHandler);
	}

	/**
	 * Each path here (no image, no bitmap, an IOException on read, a successful or failed upload)
	 * ends in addContactToParse, so the contact is still created when there is no thumbnail.
	 */
	private static void addContactImageToParse(final Context context, final ContactsWrapper wrapper, final CallbackHandler callbackHandler) {
		String img = wrapper.getImg();
		try {
			if(img != null){
				// The img string is read as a content URI and decoded at full size; if the URI
				// cannot be opened, getBitmap throws IOException, which is handled below.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(wrapper.getImg()));
				if (bitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG quality 100 is the highest the compressor accepts, so the upload keeps
					// as much image quality as JPEG allows.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					if (byteArray != null) {
						// Every upload uses the same file name; the URL read back after saving is
						// what the contact record stores.
						final ParseFile file = new ParseFile("image.jpg",byteArray);
						file.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								// The thumbnail URL is set only when the upload succeeded; on
								// failure the wrapper keeps whatever thumbnail value it already
								// had, and the contact is still sent.
								if(e == null){
									wrapper.setThumbnailURL(file.getUrl());
								}
								// This runs inside the upload callback, so the contact is created
								// only after the file save has finished.
								addContactToParse(context, wrapper, callbackHandler);
							}
						});
					}		
				}else{
					addContactToParse(context, wrapper, callbackHandler);
				}
				System.out.println(bitmap);
			}else{
				addContactToParse(context, wrapper, callbackHandler);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure still creates the contact, just without a new thumbnail.
			addContactToParse(context, wrapper, callbackHandler);
		}
	}

	private static void addContactToParse(final Context context, final ContactsWrapper wrapper, final CallbackHandler callbackHandler) {
		// The single display name is split into first and last name by the Util helpers, because
		// the server record keeps them apart.
		String firstName = Util.getFirstName(wrapper.getName());
		String lastName = Util.getLastName(wrapper.getName());

		Map<String,Object> person = new HashMap<>();
		person.put("firstName", firstName);
		person.put("lastName", lastName);
		// New contacts always go up with interest false and an empty gender; updateContact later
		// sends interest true for the same record.
		person.put("interest", false);
		person.put("gender", "");
		person.put("thumbnail", wrapper.getThumbnailURL() );
		
		if(wrapper.getEmail() != null && wrapper.getEmail().size() > 0){
			String email = wrapper.getEmail().toString().replace("[", "").replace("]", "").replace(", ", ",");
			if(email != null && email.length() > 0){
				person.put("emails", email.toLowerCase());
			}
		}
		
		// Phone numbers are flattened the same way into one comma-separated string, but their case
		// is left as it is.
		if(wrapper.getMobileNumber() != null && wrapper.getMobileNumber().size() > 0){
			person.put("phones", wrapper.getMobileNumber().toString().replace("[", "").replace("]", "").replace(", ", ","));
		}
	

		// The cloud function takes the whole person map as one JSON string parameter; if Jackson
		// fails, mapString stays null and null is what gets sent as "person".
		String mapString = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapString = mapper.writeValueAsString(person);
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}

		Map<String,Object> personid= new HashMap<>();
		personid.put("person", mapString);
		// The newContact reply is expected to be a ParseObject that carries both the new objectId
		// and a groupId field.
		ParseCloud.callFunctionInBackground("newContact", personid, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				// Success needs a non-null reply with non-empty text; when there is no error and
				// the reply is null or empty, neither branch runs and callbackHandler is not
				// called.
				if(e == null && object != null &&  object.toString().length() > 0){
					try{
						// If the reply is not a ParseObject, the cast throws ClassCastException,
						// which the catch below reports through onFailure.
						ParseObject objectParse =  (ParseObject)object;
						String objectId  = objectParse.getObjectId();
						wrapper.setObjectId(objectId);
						String groupId  = objectParse.getString("groupId");
						wrapper.setGroupId(groupId);
						
						// The ids are written onto the same wrapper object and into the local row
						// before onSuccess runs, so callers that call themselves again on success,
						// such as matchMakeContacts, find getObjectId set.
						ParseApplication.databaseHandler.updateContactObjectId(wrapper);	
						if(callbackHandler != null){
							callbackHandler.onSuccess(wrapper);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						if(callbackHandler != null){
							callbackHandler.onFailure(ex);
						}
					}
				}else if(e != null){
					try{
						// The error message is parsed as JSON holding "code" and "message"; if it
						// is not JSON, the JSONException is caught at the outer catch and
						// onFailure receives the original ParseException.
						String error =  e.getMessage();
						JSONObject jsonObject = new JSONObject(error);
						
						if(jsonObject.has("code")){
							String code = jsonObject.getString("code");
							// Any code other than "142" is a failure; code "5235" also shows the
							// server's message to the user as a long toast.
							if(!code.equals("142")){
								if(callbackHandler != null){
									callbackHandler.onFailure(e);
								}
								try{
									JSONObject jsonObj = new JSONObject(error);
									if(jsonObj.getString("code").equals("5235")){
										if(!TextUtils.isEmpty(jsonObj.getString("message"))){
											String capsMessage = jsonObj.getString("message");
											// The message gets its first letter capitalised, so
											// "invalid email" becomes "Invalid email"; the isEmpty
											// check above keeps substring(0, 1) from running on an
											// empty string.
											capsMessage = capsMessage.substring(0, 1).toUpperCase() + capsMessage.substring(1);

											Toast.makeText(context, capsMessage, Toast.LENGTH_LONG).show();
										}
									}
								}catch(JSONException ex){
									ex.printStackTrace();
								}
							}else if(code.equals("142")){
								String message =  jsonObject.getString("message");
								JSONObject messageJsonObject = new JSONObject(message);
								String objectId =  messageJsonObject.getString("objectId");
								wrapper.setObjectId(objectId);
								String groupId =  messageJsonObject.getString("groupId");
								wrapper.setGroupId(groupId);
								
								ParseApplication.databaseHandler.updateContactObjectId(wrapper);
								
								if(callbackHandler != null){
									callbackHandler.onSuccess(wrapper);
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						if(callbackHandler != null){
							callbackHandler.onFailure(e);
						}
					}
					
				}
			}
		});	
	}
	
	/**
	 * Creates a server contact from a request instead of a phone contact: there is no image
	 * upload, gender, thumbnail and email come from the request as they are, and the returned id
	 * is stored as the registered id rather than the wrapper's objectId.
	 */
	public static void addRequestContactToParse(final RequestWrapper wrapper, final CallbackHandler callbackHandler) {
		Map<String,Object> person = new HashMap<>();
		person.put("firstName", wrapper.getFirstName());
		person.put("lastName", wrapper.getLastName());
		person.put("interest", false);
		person.put("gender", wrapper.getGender());
		person.put("thumbnail", wrapper.getThumbnail() );
		person.put("emails", wrapper.getEmail());
		
		String mapString = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapString = mapper.writeValueAsString(person);
		} catch (JsonProcessingException e1) {
			e1.printStackTrace();
		}

		Map<String,Object> personid= new HashMap<>();
		personid.put("person", mapString);
		ParseCloud.callFunctionInBackground("newContact", personid, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null && object != null &&  object.toString().length() > 0){
					try{
						ParseObject objectParse =  (ParseObject)object;
						String objectId  = objectParse.getObjectId();
						// The new id goes into the registered-id field, which leaves the objectId
						// that came with the request untouched; the local request row is updated
						// to match.
						wrapper.setRegisterdObjectID(objectId);
						ParseApplication.databaseHandler.updateRequestRegisteredID(wrapper);	
												
						if(callbackHandler != null){
							callbackHandler.onSuccess(wrapper);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						if(callbackHandler != null){
							callbackHandler.onFailure(ex);
						}
					}
				}else if(e != null){
					try{
						String error =  e.getMessage();
						JSONObject jsonObject = new JSONObject(error);
						
						if(jsonObject.has("code")){
							String code = jsonObject.getString("code");
							// Unlike addContactToParse, non-"142" errors here only reach onFailure
							// and show no toast.
							if(!code.equals("142")){
								if(callbackHandler != null){
									callbackHandler.onFailure(e);
								}
							}else if(code.equals("142")){
								// As in addContactToParse, code "142" carries the objectId inside
								// a nested JSON message and is handled as success.
								String message =  jsonObject.getString("message");
								JSONObject messageJsonObject = new JSONObject(message);
								String objectId =  messageJsonObject.getString("objectId");
								wrapper.setRegisterdObjectID(objectId);
								ParseApplication.databaseHandler.updateRequestRegisteredID(wrapper);
								
								if(callbackHandler != null){
									callbackHandler.onSuccess(wrapper);
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						if(callbackHandler != null){
							callbackHandler.onFailure(ex);
						}
					}
					
				}				
			}
		});	
	}
	
	/**
	 * Before matching, both contacts need server ids: if A has none it is added and this method
	 * runs again, then the same happens for B. With two unsaved contacts, the first pass adds A,
	 * the second adds B and the third sends matchContacts. A failed add ends the flow through
	 * onFailure.
	 */
	public static void matchMakeContacts(final Context context, final ContactsWrapper contactA,final ContactsWrapper contactB, String reasons, final CallbackHandler callbackHandler){
			if(TextUtils.isEmpty(contactA.getObjectId())){
				addContact(context, contactA, new CallbackHandler() {
					@Override
					public void onSuccess(Object object) {
						matchMakeContacts(context, contactA, contactB, reasons, callbackHandler);
					}
					
					@Override
					public void onFailure(Object error) {
						if(callbackHandler != null){
							callbackHandler.onFailure(error);
						}
					}
				});
			}else if(TextUtils.isEmpty(contactB.getObjectId())){
				addContact(context, contactB, new CallbackHandler() {
					@Override
					public void onSuccess(Object object) {
						matchMakeContacts(context, contactA, contactB, reasons, callbackHandler);
					}
					
					@Override
					public void onFailure(Object error) {
						if(callbackHandler != null){
							callbackHandler.onFailure(error);
						}
					}
				});
			}else{
				// The body holds the reasons text and both contacts' objectIds; it is sent to
				// matchContacts as one JSON string under the key "matchMaking".
				Map<String,Object> matchMake = new HashMap<String, Object>();
				matchMake.put("reasons", reasons);
				matchMake.put("contactA", contactA.getObjectId());
				matchMake.put("contactB", contactB.getObjectId());
				
				String mapString = null;
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapString = mapper.writeValueAsString(matchMake);
				} catch (JsonProcessingException e1) {
					e1.printStackTrace();
				}
				
				Map<String,Object> matchMaking= new HashMap<String,Object>();
				matchMaking.put("matchMaking", mapString);
				
				// The matchContacts result is handed to the caller as it arrives; any
				// ParseException goes to onFailure.
				ParseCloud.callFunctionInBackground("matchContacts", matchMaking, new FunctionCallback<Object>() {
					@Override
					public void done(Object object, ParseException e) {
						if(e == null){		
							if(callbackHandler != null){
								callbackHandler.onSuccess(object);
							}
						}else{
							if(callbackHandler != null){
								callbackHandler.onFailure(e);
							}
						}
					}
				});	
			}
		}
	
	/**
	 * Same flow as the overload above, except that contact A is a request: its id is the
	 * registered object id, and it is created through addRequestContactToParse.
	 */
	public static void matchMakeContacts(final Context context, final RequestWrapper contactA,final ContactsWrapper contactB, String reasons, final CallbackHandler callbackHandler){
		if(TextUtils.isEmpty(contactA.getRegisterdObjectID())){
			addRequestContactToParse(contactA, new CallbackHandler() {
				@Override
				public void onSuccess(Object object) {
					matchMakeContacts(context, contactA, contactB, reasons, callbackHandler);
				}
				
				@Override
				public void onFailure(Object error) {
					if(callbackHandler != null){
						callbackHandler.onFailure(error);
					}
				}
			});
		}else if(TextUtils.isEmpty(contactB.getObjectId())){
			addContact(context, contactB, new CallbackHandler() {
				@Override
				public void onSuccess(Object object) {
					matchMakeContacts(context, contactA, contactB, reasons, callbackHandler);
				}
				
				@Override
				public void onFailure(Object error) {
					if(callbackHandler != null){
						callbackHandler.onFailure(error);
					}
				}
			});
		}else{
			Map<String,Object> matchMake = new HashMap<String, Object>();
			matchMake.put("reasons", reasons);
			matchMake.put("contactA", contactA.getRegisterdObjectID());
			matchMake.put("contactB", contactB.getObjectId());
			
			String mapString = null;
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapString = mapper.writeValueAsString(matchMake);
			} catch (JsonProcessingException e1) {
				e1.printStackTrace();
			}
			
			Map<String,Object> matchMaking= new HashMap<String,Object>();
			matchMaking.put("matchMaking", mapString);
			
			ParseCloud.callFunctionInBackground("matchContacts", matchMaking, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, ParseException e) {
					if(e == null){		
						if(callbackHandler != null){
							callbackHandler.onSuccess(object);
						}
					}else{
						if(callbackHandler != null){
							callbackHandler.onFailure(e);
						}
					}
				}
			});	
		}
	}
	
	//////////////////////////////////////////////  Request  /////////////////////////////////////////////
	
	public static void matchMakingProposals(final CallbackHandler callbackHandler){
		// No parameters are sent; the server picks the proposals for the current session.
		HashMap<String,Object> data = new HashMap<>();
		ParseCloud.callFunctionInBackground("matchMakingProposals", data, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null && object != null && object.toString().length() > 0){		
					// The raw reply text is saved to preferences before it is parsed, so the
					// stored copy exists even if parsing later drops entries.
					GlobalSingleton.getInstance().getSavePreference().store_recommendation(object.toString());
					if(callbackHandler != null){
						callbackHandler.onSuccess(parseRecommendationResponse(object.toString()));
					}
				}else if(e == null){
					
					System.out.println(object);
					if(callbackHandler != null){
						// An empty reply with no error gives an empty list rather than null, so
						// callers can iterate it directly.
						callbackHandler.onSuccess(new ArrayList<RecommendWrapper>());
					}
				}else if(e.getCode() == ParseException.INVALID_SESSION_TOKEN){
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});	
	}
	
	/**
	 * Returns incoming requests parsed by friendRequestResponseParser; an empty reply with no
	 * error gives an empty list.
	 */
	public static void matchMakingRequests(final CallbackHandler callbackHandler){
		HashMap<String,Object> data = new HashMap<>();
		ParseCloud.callFunctionInBackground("matchMakingRequests", data, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null && object != null && object.toString().length() > 0){		
					if(callbackHandler != null){
						callbackHandler.onSuccess(friendRequestResponseParser(object.toString()));
					}
				}else if(e == null){
					if(callbackHandler != null){
						callbackHandler.onSuccess(new ArrayList<RequestWrapper>());
					}
				}else if(e.getCode() == ParseException.INVALID_SESSION_TOKEN){
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}else if(object != null && object.toString().length() > 0){
					System.out.println(object);
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});	
	}
	
	/**
	 * The conversation is fetched by group id; a non-empty reply is cached in the local database
	 * under the contact's objectId and then parsed.
	 */
	public static void getChatConversations(final MatchFriendsWrapper wrapper, final CallbackHandler callbackHandler){
		Map<String,Object> groupId = new HashMap<>();
		groupId.put("groupId", wrapper.getGroupId());
		
		ParseCloud.callFunctionInBackground("getConversation", groupId, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null){
					String chatMessage = "";
					if(object.toString().length() > 0 && !chatMessage.equals(object.toString())){
						chatMessage = object.toString();
						ParseApplication.databaseHandler.updateMatchFriendMessage(wrapper.getObjectId(), chatMessage);
						if(callbackHandler != null){
							// parseChatConversion returns null when the reply holds no messages,
							// so onSuccess can receive null here.
							callbackHandler.onSuccess(parseChatConversion(object.toString()));
						}
					}else if(callbackHandler != null){
						// An empty reply gives an empty list, not null.
						callbackHandler.onSuccess(new ArrayList<ChatWrapper>());
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Messages are addressed by the contact's objectId, while getChatConversations reads by group
	 * id.
	 */
	public static void sendChatMessage(final MatchFriendsWrapper wrapper, String message, final CallbackHandler callbackHandler){
		Map<String,Object> personId = new HashMap<>();
		personId.put("contact", wrapper.getObjectId());
		personId.put("message", message);
		
		ParseCloud.callFunctionInBackground("sendMessage", personId, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null){
					if(callbackHandler != null){
						callbackHandler.onSuccess(object);
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * The local block state is changed only after the server call succeeds, so a failed call
	 * leaves the local row as it was.
	 */
	public static void unblockUser(final ContactsWrapper wrapper, final CallbackHandler callbackHandler){
		HashMap<String, Object> blockUser = new HashMap<>();
		blockUser.put("groupId", wrapper.getGroupId());
		
		ParseCloud.callFunctionInBackground("unblockUser", blockUser, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, ParseException e) {
				if(e == null){				
					ParseApplication.databaseHandler.updateContactBlock(wrapper);
					
					if(callbackHandler != null){
						callbackHandler.onSuccess(object);
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Sets the new password on the current user, saves it, then logs in again with the given
	 * username and new password; onSuccess receives the freshly logged-in user. A user must be
	 * logged in, because getCurrentUser returns null otherwise and setPassword would then throw.
	 */
	public static void changePassword(final String username, final String newPassword, final CallbackHandler callbackHandler){
		ParseUser user = ParseUser.getCurrentUser();
	    user.setPassword(newPassword);
	    user.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if(e == null){
					// The second login runs only after the save succeeded, so it always uses a
					// password the server already has.
					ParseUser.logInInBackground(username, newPassword, new LogInCallback() {
						@Override
						public void done(ParseUser parseUser, ParseException e) {
							if (e == null) {
								if(callbackHandler != null){
									callbackHandler.onSuccess(parseUser);
								}
							}else {
								if(callbackHandler != null){
									callbackHandler.onFailure(e);
								}
							}
						}
					});
					
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same add-then-retry pattern as matchMakeContacts: an unsaved contact is created
	 * first, and the call is repeated once its objectId is set.
	 */
	public static void askToRecommend(final Context context, final ContactsWrapper wrapper, final CallbackHandler callbackHandler){
		if(TextUtils.isEmpty(wrapper.getObjectId())){
			addContact(context, wrapper, new CallbackHandler() {
				@Override
				public void onSuccess(Object object) {
					askToRecommend(context, wrapper, callbackHandler);
				}
				
				@Override
				public void onFailure(Object error) {
					if(callbackHandler != null){
						callbackHandler.onFailure(error);
					}
				}
			});
		}else{
			Map<String,Object> personId = new HashMap<>();
			personId.put("contact", wrapper.getObjectId());
			ParseCloud.callFunctionInBackground("askToRecommend", personId, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, ParseException e) {
					if(e == null){
						if(callbackHandler != null){
							callbackHandler.onSuccess(object);
						}
					}else{
						if(callbackHandler != null){
							callbackHandler.onFailure(e);
						}	
					}
				}
			});	
		}
	}
	
	/**
	 * Makes sure the contact exists on the server, then sends only interest true as the person
	 * JSON, together with the contact's objectId.
	 */
	public static void updateContact(final Context context, final ContactsWrapper wrapper, final CallbackHandler callbackHandler){
		if(TextUtils.isEmpty(wrapper.getObjectId())){
			addContact(context, wrapper, new CallbackHandler() {
				@Override
				public void onSuccess(Object object) {
					updateContact(context, wrapper, callbackHandler);
				}
				
				@Override
				public void onFailure(Object error) {
					if(callbackHandler != null){
						callbackHandler.onFailure(error);
					}
				}
			});
		}else{
			Map<String,Object> person = new HashMap<>();
			person.put("interest", true);
			
			String mapString = null;
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapString = mapper.writeValueAsString(person);
			} catch (JsonProcessingException e1) {
				e1.printStackTrace();
			}
			
			Map<String,Object> personid= new HashMap<>();
			personid.put("contact", wrapper.getObjectId());
			personid.put("person", mapString);
			
			ParseCloud.callFunctionInBackground("updateContact", personid, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, ParseException e) {
					if(e == null){
						if(callbackHandler!=null){
							callbackHandler.onSuccess(object);
						}
					}else{
						if(callbackHandler != null){
							callbackHandler.onFailure(e);
						}	
					}

				}
			});	
		}
	}
	
	/**
	 * On success the caller receives an empty string, since the reset call returns no data.
	 */
	public static void forgotPassword(String email, final CallbackHandler callbackHandler){
		ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
			@Override
			public void done(ParseException e) {
				if(e == null){
					if(callbackHandler != null){
						callbackHandler.onSuccess("");
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}	
				}
			}
		});
	}
	
	/**
	 * On success the device installation is linked to the user through the "parent" key, and the
	 * login flag and password are saved to preferences. If the SDK returns no user and no error,
	 * onFailure receives null.
	 */
	public static void userLogin(String usernameText,final String passwordText, final CallbackHandler callbackHandler){
		ParseUser.logInInBackground(usernameText, passwordText, new  LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if(e == null && user != null){
					// After a successful login, getCurrentUser is the user who just logged in, so
					// its objectId is the one stored.
					ParseInstallation.getCurrentInstallation().put("parent", ParseUser.getCurrentUser().getObjectId());
					// saveEventually queues the installation update and sends it when the network
					// allows, so login does not wait on it.
					ParseInstallation.getCurrentInstallation().saveEventually();

					GlobalSingleton.getInstance().getSavePreference().store_login(true);
					GlobalSingleton.getInstance().getSavePreference().store_password(passwordText);
					if(callbackHandler != null){
						callbackHandler.onSuccess(user);
					}
				}else {
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	
	//////////////////////////////////////////////  Matched Friends  /////////////////////////////////////////////
	
	public static void matchedFriends(final CallbackHandler callbackHandler){
		// Only Contact rows with matched set to true are fetched; they are converted and saved to
		// the local database before onSuccess runs.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Contact");
		query.whereEqualTo("matched", true);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e == null){
					if(callbackHandler != null){
						callbackHandler.onSuccess(syncMatchFriendsToLocalDB(list));
					}
				}else if(e.getCode() == ParseException.INVALID_SESSION_TOKEN){
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Turns each Contact row into a MatchFriendsWrapper. Rows with no objectId, and rows whose
	 * conversion throws, are skipped instead of ending the loop.
	 */
	private static ArrayList<MatchFriendsWrapper> syncMatchFriendsToLocalDB(List<ParseObject> list){
		ArrayList<MatchFriendsWrapper> _objList = new ArrayList<MatchFriendsWrapper>();

		for(int i=0; i<list.size(); i++){
			ParseObject contactObject = list.get(i);
			MatchFriendsWrapper wrapper = new MatchFriendsWrapper();
			if(contactObject.getObjectId() !=null){
				try{
					String objectId = contactObject.getObjectId();
					wrapper.setObjectId(objectId);
					String groupId = contactObject.getString("groupId");
					wrapper.setGroupId(groupId);
					// The display name is rebuilt as first name, a space, then last name, so "Ann"
					// and "Lee" give "Ann Lee".
					wrapper.setName(contactObject.getString("firstName") + " " +contactObject.getString("lastName"));
					wrapper.setImg(contactObject.getString("thumbnail"));
					wrapper.setBirthdate(contactObject.getString("birthdate"));
					wrapper.setLastMessageDate(contactObject.getLong("lastMessageDate"));
					wrapper.setLastMessage(contactObject.getString("lastMessage"));
					wrapper.setIsMatched(contactObject.getBoolean("matched"));
	
					_objList.add(wrapper);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}	
		}
		// The list goes into the local database even when it is empty; callers then receive null
		// rather than an empty list.
		ParseApplication.databaseHandler.insertMatchFriends(_objList);
		if(_objList.size() > 0)
			return _objList;
		
		return null;
	}
	
	
	//////////////////////////////////////////////  chat Message  /////////////////////////////////////////////
	
	public static  ArrayList<ChatWrapper> parseChatConversion(String object){
		ArrayList<ChatWrapper> _data = new ArrayList<>();
		
		if(object != null && object.length() > 0){
			try{
				JSONArray array = new JSONArray(object);
				
				for(int i=0; i<array.length(); i++){
					ChatWrapper wrapper = new ChatWrapper();
					JSONObject jsonObject = new JSONObject(array.get(i).toString());
					if(jsonObject.has("sender")){
						wrapper.setSender(jsonObject.getBoolean("sender"));
					}
					// The contact's thumbnail is kept only for messages the user did not send.
					if(!wrapper.isSender()){
						if(jsonObject.has("contactThumbnail")){
							wrapper.setContactThumbnail(jsonObject.getString("contactThumbnail"));
						}
					}
					if(jsonObject.has("contactGroupId")){
						wrapper.setContactGroupId(jsonObject.getString("contactGroupId"));
					}else{
						wrapper.setContactGroupId("");
					}
					
					
					if(jsonObject.has("contactFirstName")){
						wrapper.setContactFirstName(jsonObject.getString("contactFirstName"));
					}else{
						wrapper.setContactFirstName("");
					}
					if(jsonObject.has("message")){
						wrapper.setMessage(jsonObject.getString("message"));
					}
					if(jsonObject.has("sendOn")){
						wrapper.setSendOn(jsonObject.getJSONObject("sendOn"));
	
						// A Parse date looks like {"__type":"Date","iso":"..."}; only that form
						// fills iso and dateIso, and a conversion error leaves dateIso unset
						// without dropping the message.
						if(wrapper.getSendOn().has("__type")){
							if(wrapper.getSendOn().getString("__type").equals("Date")){
								if(wrapper.getSendOn().has("iso")){
									wrapper.setIso(wrapper.getSendOn().getString("iso"));
									try{
										wrapper.setDateIso(Util.convertIsoDate(wrapper.getIso()));
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							}
						}
					}
					if(wrapper != null){
						_data.add(wrapper);
					}
				}
				// Two messages are compared by date only when both have a parsed date; if either
				// lacks one they compare as equal, so that pair keeps its relative order.
				Collections.sort(_data, new Comparator<ChatWrapper>() {
					public int compare(ChatWrapper obj1, ChatWrapper obj2) {
						if((obj1.getDateIso() != null) && (obj2.getDateIso() != null)){
							return obj1.getDateIso().compareTo(obj2.getDateIso());
						}
						return 0;
					}
				});
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		if(_data.size() > 0)
			return _data;
		
		// A JSON error partway through keeps the messages read so far, unsorted, because the sort
		// comes after the loop inside the same try.
		return null;
		
	}
	

	//////////////////////////////////////////////  Recommendation  /////////////////////////////////////////////
	public static ArrayList<RecommendWrapper> parseRecommendationResponse(String object){
		ArrayList<RecommendWrapper> _data = new ArrayList<>();
		try {
			JSONArray obj =  new JSONArray(object.toString());
			
			for(int i=0; i<obj.length(); i++){
				JSONObject jsonObject = new JSONObject(obj.get(i).toString());
				RecommendWrapper wrapper = new RecommendWrapper();
				if(jsonObject.has("matchMakingId")){
					wrapper.setMatchMakingId(jsonObject.getString("matchMakingId"));
				}
				if(jsonObject.has("matchMakingReasons")){
					wrapper.setMatchMakingReasons(jsonObject.getString("matchMakingReasons"));
				}
				if(jsonObject.has("matchMakerName")){
					wrapper.setMatchMakerName(jsonObject.getString("matchMakerName"));
				}
				if(jsonObject.has("proposedName")){
					wrapper.setProposedName(jsonObject.getString("proposedName"));
				}
				if(jsonObject.has("proposedThumbnail")){
					wrapper.setProposedThumbnail(jsonObject.getString("proposedThumbnail"));
				}
				if(jsonObject.has("proposedBirthDate")){
					wrapper.setProposedBirthDate(jsonObject.getString("proposedBirthDate"));
				}
				if(jsonObject.has("accepted")){
					wrapper.setAccepted(jsonObject.getBoolean("accepted"));
				}
				if(jsonObject.has("matchMakingDate")){
					// Only a Parse date object with __type "Date" and an iso field fills iso;
					// other shapes are stored but leave iso unset.
					wrapper.setMatchMakingDate(jsonObject.getJSONObject("matchMakingDate"));
					if(wrapper.getMatchMakingDate().has("__type")){
						if(wrapper.getMatchMakingDate().getString("__type").equals("Date")){
							if(wrapper.getMatchMakingDate().has("iso")){
								wrapper.setIso(wrapper.getMatchMakingDate().getString("iso"));
							}
						}
					}
				}
				if(wrapper != null){
					_data.add(wrapper);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return _data;
	}
	
	//////////////////////////////////////////////  Match Making  /////////////////////////////////////////////
	
	
	public static void getContactsFromParse(final CallbackHandler callbackHandler){	
		// No filter is set, so every Contact row the query returns is converted and keyed by group
		// id.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Contact");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if(e == null){
					if(callbackHandler != null){
						callbackHandler.onSuccess(syncContactsToLocalDB(list));
					}
				}else{
					if(callbackHandler != null){
						callbackHandler.onFailure(e);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a map from group id to contact. A later row with the same group id replaces an
	 * earlier one, and an empty or null list gives null instead of an empty map.
	 */
	private static HashMap<String, ViewAllMatchMakeWrapper> syncContactsToLocalDB(List<ParseObject> list){
		HashMap<String, ViewAllMatchMakeWrapper> _obj = new HashMap<String, ViewAllMatchMakeWrapper>();
		if(list != null && list.size() != 0){
			for(int i=0; i<list.size(); i++){
				ParseObject contactObject = list.get(i);
				ViewAllMatchMakeWrapper wrapper = new ViewAllMatchMakeWrapper();
				if(contactObject.getObjectId() !=null){
					try{
						String objectId = contactObject.getObjectId();
						wrapper.setObjectId(objectId);
						String groupId = contactObject.getString("groupId");
						wrapper.setGroupId(groupId);
						wrapper.setName(contactObject.getString("firstName") + " " +contactObject.getString("lastName"));
						wrapper.setImg(contactObject.getString("thumbnail"));
						wrapper.setBirthdate(contactObject.getString("birthdate"));
						wrapper.setIsMatched(contactObject.getBoolean("matched"));
						
						_obj.put(groupId, wrapper);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}	
			}
		}else{
			_obj = null;
		}
		return _obj;
	}
	
	/**
	 * Runs in two steps: contacts first, so that group ids in MatchMaking rows can be resolved to
	 * names and images, then the MatchMaking query. A contact failure ends the flow before the
	 * second query.
	 */
	public static void getMatchMakes(final CallbackHandler callbackHandler){
		getContactsFromParse(new CallbackHandler() {
			@Override
			public void onSuccess(Object object) {
				// The map is null when no contacts were found; parseMatchMakingData accepts a null
				// map and then skips every row.
				final HashMap<String, ViewAllMatchMakeWrapper> objects = (HashMap<String, ViewAllMatchMakeWrapper>)object;
				ParseQuery<ParseObject> query = ParseQuery.getQuery("MatchMaking");
				query.findInBackground(new FindCallback<ParseObject>() {
					@Override
					public void done(List<ParseObject> list, ParseException e) {
						if(e == null){
							if(callbackHandler != null){
								callbackHandler.onSuccess(parseMatchMakingData(list,objects));
							}
						}else{
							if(callbackHandler != null){
								callbackHandler.onFailure(e);
							}
						}
					}
				});
			}
			
			@Override
			public void onFailure(Object error) {
				if(callbackHandler != null){
					callbackHandler.onFailure(error);
				}
			}
		});
	}
	
	/**
	 * Returns null when there are no MatchMaking rows; otherwise it returns one entry per row
	 * whose two group ids both resolve to known contacts, and caches those entries in preferences.
	 */
	private static ArrayList<MatchMakingWrapper> parseMatchMakingData(List<ParseObject> list, HashMap<String, ViewAllMatchMakeWrapper> objects){
		ArrayList<MatchMakingWrapper> matchMakingData = null;
		if(list != null && list.size() != 0){
			matchMakingData = new ArrayList<MatchMakingWrapper>() ;

			for(int i=0; i<list.size(); i++){
				ParseObject matchmaking = list.get(i);
				String groupIdA = matchmaking.getString("groupIdA");
				ViewAllMatchMakeWrapper contactA = objects != null ? objects.get(groupIdA) : null;
				
				String groupIdB = matchmaking.getString("groupIdB");
				ViewAllMatchMakeWrapper contactB = objects != null ? objects.get(groupIdB) : null;
				// A matchmaking whose person is not among the contacts has no name to show.
				if(contactA == null || contactB == null){
					continue;
				}
				
				boolean acceptedA = matchmaking.getBoolean("acceptedA");
				boolean acceptedB = matchmaking.getBoolean("acceptedB");
				
				boolean matchMake = false;
				// The pair counts as matched only when both sides accepted: acceptedA true with
				// acceptedB false gives false, and a missing flag reads as false.
				if(acceptedA && acceptedB){
					matchMake = true;
				}
				
				MatchMakingWrapper wrapper = new MatchMakingWrapper();
				wrapper.setContactA(contactA.getName());
				wrapper.setContactAImg(contactA.getImg());
				
				wrapper.setContactB(contactB.getName());
				wrapper.setContactBImg(contactB.getImg());
				
				wrapper.setGroupIdA(groupIdA);
				wrapper.setGroupIdB(groupIdB);
				
				wrapper.setMatch(matchMake);
				
				matchMakingData.add(wrapper);
			}
			// The cache is built after the loop, so it holds exactly the entries returned, in the
			// same order.
			JSONArray jsonArray = new JSONArray();
			for(int i=0; i<matchMakingData.size(); i++){
				jsonArray.put(getMatchMakingJson(matchMakingData.get(i)));
			}
			GlobalSingleton.getInstance().getSavePreference().store_ViewAllMatchMakeData(jsonArray);
		}
		return matchMakingData;
	}
	
	/**
	 * Writes the fields the cache needs under fixed keys; with org.json, putting a null value
	 * removes that key instead of storing null.
	 */
	private static JSONObject getMatchMakingJson(MatchMakingWrapper _obj){
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("contactA", _obj.getContactA());
			obj.put("contactB", _obj.getContactB());
			obj.put("groupIdA", _obj.getGroupIdA());
			obj.put("groupIdB", _obj.getGroupIdB());
			obj.put("contactAImg", _obj.getContactAImg());
			obj.put("contactBImg", _obj.getContactBImg());
			obj.put("match", _obj.isMatch());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
		
	}
	
	//////////////////////////////////////////////  Response helper  /////////////////////////////////////////////
	
	public static ArrayList<RequestWrapper> friendRequestResponseParser(String object){
		ArrayList<RequestWrapper> _data = new ArrayList<>();
		try {
			JSONArray obj =  new JSONArray(object.toString());
			
			for(int i=0; i<obj.length(); i++){
				JSONObject jsonObject = new JSONObject(obj.get(i).toString());
				RequestWrapper wrapper = new RequestWrapper();
				if(jsonObject.has("groupId")){
					wrapper.setGroupId(jsonObject.getString("groupId"));
				}
				if(jsonObject.has("objectId")){
					wrapper.setObjectId(jsonObject.getString("objectId"));
				}
				if(jsonObject.has("firstName")){
					wrapper.setFirstName(jsonObject.getString("firstName"));
				}
				if(jsonObject.has("lastName")){
					wrapper.setLastName(jsonObject.getString("lastName"));
				}
				if(jsonObject.has("thumbnail")){
					wrapper.setThumbnail(jsonObject.getString("thumbnail"));
				}
				if(jsonObject.has("email")){
					wrapper.setEmail(jsonObject.getString("email"));
				}
				if(jsonObject.has("requestDate")){
					wrapper.setRequestDate(jsonObject.getJSONObject("requestDate"));
					if(wrapper.getRequestDate().has("__type")){
						wrapper.setType(wrapper.getRequestDate().getString("__type"));
					}
					if(wrapper.getRequestDate().has("iso")){
						wrapper.setIso(wrapper.getRequestDate().getString("iso"));
					}
				}
				if(jsonObject.has("gender")){
					wrapper.setGender(jsonObject.getString("gender"));
				}
				if(jsonObject.has("proposalCount")){
					// getInt also accepts a number sent as numeric text; any other value throws,
					// which ends parsing for the rest of the array.
					wrapper.setProposalCount(jsonObject.getInt("proposalCount"));
				}
				if(wrapper != null){
					_data.add(wrapper);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return _data;
	}
}
