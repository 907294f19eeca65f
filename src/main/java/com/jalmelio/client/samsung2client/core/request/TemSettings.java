/*
 * Reads the TEM settings plist from app-private storage, turns each dict in it into a key-value
 * map, and stores the recognised keys in the private shared preferences file named by TEM_NAME.
 * All the getters and setters below read and write that same preferences file. Callers run
 * parseFile and then pass its result to saveSettings. Until that has happened, every getter
 * returns its default. The class keeps no state of its own, so each accessor reopens the store and
 * sees whatever the last saveSettings or setter call committed.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemSettings {

	/**
	 * These preference keys are the plist key names themselves, so saveSettings matches parsed
	 * keys against them and stores each value under the same name.
	 */
	private static final String TEM_ENABLED                    = "EnableTEM";
	private static final String ROAMING_NOTIFICATIONS_ENABLED  = "EnableRoamingNotifications";
	private static final String ROAMING_START_TEXT             = "RoamingStartText";
	private static final String ROAMING_LATENCY_SECONDS        = "RoamingLatencySeconds";
	private static final String SETTINGS_TIMESTAMP             = "Timestamp";
	private static final String COLLECT_REMOTE_PARTY_NUMBERS   = "CollectRemotePartyNumbers";
	private static final String COLLECT_LOCATION               = "CollectLocation";
	private static final String PROMPT_FOR_ENROLLMENT          = "PromptForEnrollment";
	private static final String ENROLLMENT_MESSAGE             = "EnrollmentMessage";
	
	/**
	 * Name of the shared preferences file that every accessor here opens in private mode.
	 */
	public static final String TEM_NAME                        = "JalmelioTem";	
	public static final String REMOTE_PARTY_PRIVATE            = "Not collected";
	/**
	 * Opened with openFileInput, so it must sit in the app's private files directory.
	 */
	public static final String SETTINGS_FILE                   = "TEMSettings.plist";
	/**
	 * Only its existence is tested, in insertTem.
	 */
	public static final String ENROLLMENT_RESPONSE_FILE        = "connlog00000000000000.xml";
	
	
	
	/**
	 * Parse the settings file into a list of keys and their associated values
	 * @return list of maps, one for each dict in the plist file
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<Map<String, Object>> parseFile() throws XmlPullParserException, IOException {	
		
		// openFileInput throws FileNotFoundException when no settings file has been stored, and
		// that exception propagates to the caller.
		Context c = Jalmelio.getAppContext();
		
		FileInputStream settingsFileStream = c.openFileInput(SETTINGS_FILE);
		// The whole file is read into memory first so that anything before the first '<' can be
		// stripped before the parser sees it.
		String settings = convertStreamToString(settingsFileStream);
			
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new ByteArrayInputStream(settings.getBytes()), "utf-8");
		
		List<Map<String, Object>> settingsList = new ArrayList<Map<String, Object>>();
		// dictStack holds the dicts still open, so a value always lands in the innermost one.
		// keyStack holds keys that have been read but not yet paired with a value.
		Stack<Map<String, Object>> dictStack = new Stack<Map<String, Object>>();
		Stack<String> keyStack = new Stack<String>();
		
		 // Pull loop: handle the current event, then advance with next(). Leaving the loop happens
		 // only through the END_DOCUMENT return.
		 int eventType = xpp.getEventType();
		 boolean done = false;
		 
		 while (!done) {
		     String name = xpp.getName();
			 switch (eventType){
		     case XmlPullParser.START_TAG:
		    	 if ( "dict".equalsIgnoreCase(name) ) {
		    		 Map<String, Object> dict = new HashMap<String, Object>();
		    		 dictStack.push(dict);
		    	 }
		    	 else if ( "key".equalsIgnoreCase(name) ) {
		    		 // nextText reads the element's text and moves to its end tag. The key is
		    		 // pushed here and popped by the value element that follows it.
		    		 String key = xpp.nextText();
		    		 keyStack.push(key);
		    	 }
		    	 else if ( "string".equalsIgnoreCase(name) ) {
		    		 // With no open dict, peek throws EmptyStackException, and a value with no
		    		 // pending key makes pop throw. Either case aborts the whole parse.
		    		 Map<String, Object> dict = dictStack.peek();
		    		 String value = xpp.nextText();
		    		 String key = keyStack.pop();
		    		 dict.put(key, value);
		    	 }
		    	 else if ( "integer".equalsIgnoreCase(name) ) {
		    		 Map<String, Object> dict = dictStack.peek();
		    		 String value = xpp.nextText();
		    		 // An integer body that is not a decimal number throws NumberFormatException
		    		 // out of parseFile.
		    		 Integer i = new Integer(value);
		    		 String key = keyStack.pop();
		    		 dict.put(key, i);
		    	 }
		    	 else if ( "false".equalsIgnoreCase(name) ) {
		    		 Map<String, Object> dict = dictStack.peek();
		    		 Boolean value = new Boolean(false);
		    		 String key = keyStack.pop();
		    		 dict.put(key, value);
		    	 }
		    	 else if ( "true".equalsIgnoreCase(name) ) {
		    		 Map<String, Object> dict = dictStack.peek();
		    		 Boolean value = new Boolean(true);
		    		 String key = keyStack.pop();
		    		 dict.put(key, value);
		    	 }
		    	 break;
		     case XmlPullParser.END_TAG:
		    	 // A dict is added to the result when it closes, so a nested dict comes before its
		    	 // parent; an outer dict holding one inner dict yields [inner, outer].
		    	 if ( "dict".equalsIgnoreCase(name) ) {
		    		 Map<String, Object> dict = dictStack.pop();
		    		 settingsList.add(dict);
		    	 }
		    	 break;
		     // A well-formed plist with no dict elements returns an empty list.
		     case XmlPullParser.END_DOCUMENT:
		    	 return settingsList;
		     }
			 eventType = xpp.next();
		 }
		
		return null;
	}
	
	/**
	 * Joins the stream's lines into one string and closes the stream. Only the first line read is
	 * trimmed: characters before its first '<' are removed, so a leading mark followed by '<?xml'
	 * keeps only '<?xml'. If that line has no '<', it is emptied completely.
	 */
	private static String convertStreamToString(InputStream is) throws IOException { 
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();		
		boolean needBOM = true;
		
		String line = null;
		// readLine drops line breaks, so lines are joined with nothing between them, and element
		// text spanning several lines loses its breaks.
		while ((line = reader.readLine()) != null) { 
			sb.append(line);
			if (needBOM) { // drop anything (such as a BOM) before the first '<'
				int i = 0;
				// i stays 0, so each pass deletes the current first character until a '<' leads or
				// the buffer is empty.
				while (sb.length() > 0 && sb.charAt(i) != '<') {
					sb.deleteCharAt(i);
				}
				needBOM = false;
			}
		}
		is.close();
				
		return sb.toString();
   }
		
		
	/**
	 * Save the key-value pairs contained in settingsList to the
	 * shared preferences
	 * 
	 * @param settingsList
	 *            The List of settings parsed from xml
	 */
	public static void saveSettings(List<Map<String, Object>> settingsList) {
		
		// Every dict's keys are written into one flat store, so a key found in several dicts keeps
		// the value from the dict latest in the list.
		Context c = Jalmelio.getAppContext();
		
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mCacheStore.edit();
		
		ListIterator<Map<String, Object>> i = settingsList.listIterator();		

		while (i.hasNext()) {
			Map<String, Object> map = i.next();
			
			Set<String> s = map.keySet();
			for (String key: s) {
				
				// Each known key must carry the plist type it is stored with. A mismatch, such as
				// an integer under EnableTEM, throws ClassCastException before commit, so nothing
				// from this call is saved. Unknown keys are only logged.
				if (key.equals(TEM_ENABLED))
					mEditor.putBoolean(TEM_ENABLED, (Boolean)map.get(key));	
				else if (key.equals(ROAMING_NOTIFICATIONS_ENABLED))
					mEditor.putBoolean(ROAMING_NOTIFICATIONS_ENABLED, (Boolean)map.get(key));
				else if (key.equals(ROAMING_START_TEXT)) 
					mEditor.putString(ROAMING_START_TEXT, map.get(key).toString());
				else if (key.equals(ROAMING_LATENCY_SECONDS))
					mEditor.putInt(ROAMING_LATENCY_SECONDS, (Integer)map.get(key));
				else if (key.equals(PROMPT_FOR_ENROLLMENT))
					mEditor.putBoolean(PROMPT_FOR_ENROLLMENT, (Boolean)map.get(key));
				else if (key.equals(ENROLLMENT_MESSAGE)) 
					mEditor.putString(ENROLLMENT_MESSAGE, map.get(key).toString());
				else if (key.equals(COLLECT_REMOTE_PARTY_NUMBERS))
					mEditor.putBoolean(COLLECT_REMOTE_PARTY_NUMBERS, (Boolean)map.get(key));
				else if (key.equals(COLLECT_LOCATION))
					mEditor.putBoolean(COLLECT_LOCATION, (Boolean)map.get(key));
				else if (key.equals(SETTINGS_TIMESTAMP))
					mEditor.putInt(SETTINGS_TIMESTAMP, (Integer)map.get(key));
			
				ALog.d("Requests","TemSettings key: " + key + " value: " + map.get(key));
			}
		}
		// commit writes synchronously, and none of the puts above are visible to the getters until
		// it runs.
		mEditor.commit();		
	}
	
	
	/**
	 * Returns false when no settings have been saved yet.
	 */
	public static boolean temEnabled(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getBoolean(TEM_ENABLED, false));
	}
	
	public static boolean roamingNotificationsEnabled(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getBoolean(ROAMING_NOTIFICATIONS_ENABLED, false));
	}
	
	/**
	 * Converts the stored seconds to milliseconds, e.g. a stored 30 returns 30000. Returns 0 when
	 * unset.
	 */
	public static int roamingLatency(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getInt(ROAMING_LATENCY_SECONDS,  0) * 1000);
	}
	
	public static String roamingStartText(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return mCacheStore.getString(ROAMING_START_TEXT, "");
	}
	
	/**
	 * Returns the plist's Timestamp integer, or 0 when none has been saved.
	 */
	public static int timestamp(Context c)  {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return mCacheStore.getInt(SETTINGS_TIMESTAMP, 0);
	}
	
	/**
	 * Unlike the other flags, both collection flags default to true when the plist never set them.
	 */
	public static boolean collectRemotePartyNumbers(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getBoolean(COLLECT_REMOTE_PARTY_NUMBERS, true));
	}
	
	public static boolean collectLocation(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getBoolean(COLLECT_LOCATION, true));
	}
	
	public static boolean promptForEnrollmentEnabled(Context c)
	{
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return (mCacheStore.getBoolean(PROMPT_FOR_ENROLLMENT, false));	}
	
	public static String enrollmentMessage(Context c) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		return mCacheStore.getString(ENROLLMENT_MESSAGE, "");
	}
	
	/**
	 * Writes straight into the same store, so a later saveSettings whose plist carries
	 * PromptForEnrollment overwrites this value.
	 */
	public static void setPromptForEnrollment(Context c, boolean prompt) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mCacheStore.edit();	
		mEditor.putBoolean(PROMPT_FOR_ENROLLMENT, prompt);
		mEditor.commit();		
	}
	
	/**
	 * Like setPromptForEnrollment, this is overwritten by any later saved plist that contains
	 * EnableTEM.
	 */
	public static void setTemEnabled(Context c, boolean enabled) {
		SharedPreferences mCacheStore = c.getSharedPreferences(TEM_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mCacheStore.edit();	
		mEditor.putBoolean(TEM_ENABLED, enabled);
		mEditor.commit();		
	}

	/**
	 * Returns true when TEM is enabled, enrollment prompting is on, or the enrollment response
	 * file exists in the app's files directory; any one of the three is enough.
	 */
	public static boolean insertTem(Context c) {
		File f = c.getFileStreamPath(ENROLLMENT_RESPONSE_FILE); 
		return (temEnabled(c) || promptForEnrollmentEnabled(c) || f.exists());
	}
	

}
