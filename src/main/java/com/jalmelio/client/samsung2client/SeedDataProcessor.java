/*
 * Collects provisioning values from seed documents (a compiled XML resource, a seed file in
 * external storage root or its Download folder, an XML message string, or SMS inbox bodies) and
 * stores the recognised ones in ClientProperties. Every reader funnels into processXml, which
 * walks a pull parser, hands the text of whitelisted tags to savePreference for per-preference
 * normalising, and delegates USERPROMPT and REMEDIATION blocks to their own parsers that advance
 * the same parser. initialize must run first, because it stores the Context and fills the tag
 * whitelist. A persisted seed_data_flag makes processing one-shot: after any run saves something,
 * later runs return false at once. writeSeedDataXml goes the other way and serialises current
 * properties into a seed document.
 */
package com.jalmelio.client.samsung2client;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ServerParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads seed data from seed files on the SDCARD (root or '/Download' folder), 
 * from the afariaseed XML resource, or from SMS messages in the Inbox, 
 * and stores it in the client properties.
 */

public class SeedDataProcessor 
{
	private static final String TAG = "SeedData";

	/**
	 * Whitelist of preference names resolved from string resources; savePreference ignores any tag
	 * whose name is not in it. Filled once by initPrefsList and shared by all callers.
	 */
	private static ArrayList<String> msaPrefsList = new ArrayList<String>();
	/**
	 * Set only by the first initialize call with a non-null Context; later calls with another
	 * Context are ignored, so this one is used for the process lifetime.
	 */
	private static Context mContext = null;
	
	/**
	 * Broadcast intent sent after seed data has been applied. 
	 */
	public static final String BROADCAST_ACTION = "com.jalmelio.client.samsung2client.UpdateUI";
	
	public static void initialize(Context ctx)
	{
		// First non-null Context wins; the size check keeps the whitelist from being filled a
		// second time.
		if( mContext == null && ctx != null )
		{
			mContext = ctx;
			
			if( msaPrefsList.size() == 0 )
				initPrefsList();
		}
	}
	
	// class for processing preference pairs (name, value)
	// Does not need to be accessed externally
	static class KeyValue
	{
		String key;
		String value;
		public KeyValue( final String s1, final String s2 ) { key = s1; value = s2; }
	}
	
	/**
	 * Only contains() is used on the list, so the order of additions does not matter; with no
	 * Context nothing is added and every savePreference call fails.
	 */
	private static void initPrefsList()
	{
		if( mContext != null )
		{
			// add the names of the preferences that may contain seed data
			msaPrefsList.add(mContext.getString(R.string.server_ip_pref));
			msaPrefsList.add(mContext.getString(R.string.server_channel_pref));
			msaPrefsList.add(mContext.getString(R.string.server_user_name_pref));
			msaPrefsList.add(mContext.getString(R.string.relay_server_farmid_pref));
			msaPrefsList.add(mContext.getString(R.string.relay_server_prefix_pref));
			msaPrefsList.add(mContext.getString(R.string.mbd_prefix_pref));
			msaPrefsList.add(mContext.getString(R.string.mbd_dnv_pref));
			msaPrefsList.add(mContext.getString(R.string.mbd_type_pref));
			msaPrefsList.add(mContext.getString(R.string.mbd_promptvar_pref));
			msaPrefsList.add(mContext.getString(R.string.server_name_pref));
			msaPrefsList.add(mContext.getString(R.string.tenant_id_pref));
			// processXml reads this preference after a successful run to decide whether to start a
			// connection at once.
			msaPrefsList.add(mContext.getString(R.string.connect_after_install_pref));
			
			// Prompts for user register info
			msaPrefsList.add(mContext.getString(R.string.user_prompts_complete));
			msaPrefsList.add(mContext.getString(R.string.prompt_for_password_pref));
			
			// MakeKitGUID
			msaPrefsList.add(mContext.getString(R.string.makekitGUID));
			
			// Device groups
			msaPrefsList.add(mContext.getString(R.string.deviceGroups));
			
			// C2DM Account
			msaPrefsList.add(mContext.getString(R.string.c2dm_role_account_name_pref));
			// Every name added here needs a matching branch in savePreference, otherwise it passes
			// the whitelist but is never marked valid.
			msaPrefsList.add(mContext.getString(R.string.registered_user_pref));
		}
	}

	/**
	 * This is called to retrieve Seed Data from the XML resource afariaseed. 
	 * @return true if seed data was retrieved and applied, otherwise false.
	 */
	public static boolean readFromResource() {
		
		// Stays false when initialize has not run, so no resource is read without a Context.
		boolean bSaved = false;
		
		if( mContext != null ) {
			try {
				// getXml returns a parser over the compiled resource, so the same processXml path
				// as for files and messages applies.
				bSaved = processXml(mContext.getResources().getXml(R.xml.afariaseed), false);
			} catch( Throwable t ) {
				ALog.e(TAG, t.toString());
			} 
		}
		return bSaved;
	}

	/**
	 * This is called to retrieve Seed Data from a seed data file on the SDCARD. 
	 * @return true if seed data was retrieved and applied, otherwise false.
	 */
	public static boolean readFromSDCARD()
	{
		// Result is true only when processXml saved at least one value.
		boolean bSaved = false;
		if( mContext != null )
		{
			String sState = Environment.getExternalStorageState();
			
			// The storage state is "shared" while the card is exported over USB and unreadable by
			// the app, so the user gets a toast and no file is tried.
			if(sState.contains("shared"))
			{
				ALog.e(TAG, ": shared");
				Toast.makeText(mContext, mContext.getString(R.string.sdcard_shared_invisible_seed_data), Toast.LENGTH_LONG).show();
			}
			else
			{
				File 		fSd = Environment.getExternalStorageDirectory();			
				if( fSd != null ) 
				{
					
					// Four names are tried in order (xml, txt, htm, html); the first that exists
					// and is readable and writable is used. Write access is required because the
					// file is deleted after parsing.
					String sSeedFileName = fSd.getAbsolutePath() + "/" + mContext.getString(R.string.seed_data_xml_filename);
					File fSeedFile = validateFile(sSeedFileName);
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/" + mContext.getString(R.string.seed_data_txt_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/" + mContext.getString(R.string.seed_data_htm_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/" + mContext.getString(R.string.seed_data_html_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile != null ) 
					{
						try {
							XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
							XmlPullParser xpp = xpf.newPullParser();
							// Opened by name rather than via fSeedFile; sSeedFileName still holds
							// the last name tried, which is the one that validated.
							FileReader frSeed = new FileReader(new File(sSeedFileName));
							xpp.setInput(frSeed);
	
							bSaved = processXml(xpp, false);
							
							try {
								// The file is deleted after parsing whether or not any value was
								// saved, so a seed file is consumed once; if opening or parsing
								// throws first, the file stays.
								if( fSeedFile.delete() )
									ALog.i(TAG, sSeedFileName + ": deleted");
								else
									ALog.e(TAG, sSeedFileName + ": delete FAILED");
							} catch( SecurityException ex ) {
								ALog.e(TAG, ex.getMessage() );
							}
						} catch( Throwable t ) {
							ALog.e(TAG, ": " + t.toString());
						}
					}
					else
					{
						// When no candidate validated, the logged name is the last one tried, the
						// html variant.
						ALog.i(TAG, sSeedFileName + ": invalid or MIA");
					}
				}
			}
		}		
		return bSaved;
	}
	
	
	/**
	 * This is called to retrieve Seed Data from a seed data file in the '/Download' folder of the SDCARD. 
	 * @return true if seed data was retrieved and applied, otherwise false.
	 */
	public static boolean readFromSDCARD_DOWNLOAD()
	{
		// Same lookup, parse and delete sequence as readFromSDCARD, but every candidate lives
		// under the Download folder of external storage.
		boolean bSaved = false;
		if( mContext != null )
		{
			String sState = Environment.getExternalStorageState();
			
			if(sState.contains("shared"))
			{
				ALog.e(TAG, ": shared");
				Toast.makeText(mContext, mContext.getString(R.string.sdcard_shared_invisible_seed_data), Toast.LENGTH_LONG).show();
			}
			else
			{
				File 		fSd = Environment.getExternalStorageDirectory();			
				if( fSd != null ) 
				{					
					// Candidate order is the same as for the storage root: xml, then txt, htm and
					// html.
					String sSeedFileName = fSd.getAbsolutePath() + "/Download/" + mContext.getString(R.string.seed_data_xml_filename);
					File fSeedFile = validateFile(sSeedFileName);
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/Download/" + mContext.getString(R.string.seed_data_txt_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/Download/" + mContext.getString(R.string.seed_data_htm_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile == null )
					{
						sSeedFileName = fSd.getAbsolutePath() + "/Download/" + mContext.getString(R.string.seed_data_html_filename);
						ALog.i(TAG, "Trying " + sSeedFileName);
						fSeedFile = validateFile(sSeedFileName);
					}
					if( fSeedFile != null ) 
					{
						try {
							XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
							XmlPullParser xpp = xpf.newPullParser();
							FileReader frSeed = new FileReader(new File(sSeedFileName));
							xpp.setInput(frSeed);
	
							bSaved = processXml(xpp, false);
							
							try {
								// Consumes the seed file after parsing, as in the root-folder
								// reader; a failed delete is only logged.
								if( fSeedFile.delete() )
									ALog.i(TAG, sSeedFileName + ": deleted");
								else
									ALog.e(TAG, sSeedFileName + ": delete FAILED");
							} catch( SecurityException ex ) {
								ALog.e(TAG, ex.getMessage() );
							}
						} catch( Throwable t ) {
							ALog.e(TAG, ": " + t.toString());
						}
					}
					else
					{
						ALog.i(TAG, sSeedFileName + ": invalid or MIA");
					}
				}
			}
		}		
		return bSaved;
	}

	/**
	 * Validates that a readable and writable file exists at the path 'seedFileName'
	 * @return null on invalid file or a pointer to the file object. 
	 */
	private static File validateFile(String seedFileName)
	{
		File fSeedFile = new File(seedFileName);
		// A path is accepted only if it exists and can be both read and written; any failed check
		// yields null, which makes callers try the next name.
		return (fSeedFile != null && fSeedFile.exists() && fSeedFile.canRead() && fSeedFile.canWrite()) ? fSeedFile : null; 
	}

	/**
	 * This is called to retrieve Seed Data from the XML text of a message. 
	 * @return true if seed data was retrieved and applied, otherwise false.
	 */
	public static boolean readFromMessage(String message)
	{
		// The message is parsed as a whole XML document from a StringReader; any exception,
		// including a malformed document, is logged and reported as false.
		boolean bSaved = false;
        
        try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xpf.newPullParser();
			xpp.setInput( new StringReader(message));
			bSaved = processXml(xpp, false);
        } catch( Throwable t ) {
			// Logged under its own tag rather than TAG.
			ALog.e("SeedData.readSeedDataFromSMS", ": " + t.toString());
        }
		
		return bSaved;
	}
	/**
	 * Processes Xml document line by line comparing current tag with preference names. 
	 * Passes preference value to method that will validate name and value and stores 
	 * name/value pair in prefs file. There is no limit on the number of preferences in 
	 * this file. Parser stops processing when document end is reached.
	 * @param xpp
	 * @return true if at least one preference saved.
	 */
	public static boolean processXml(XmlPullParser xpp, boolean lookForUserPrompts){
		
		boolean bSaved = false;
		
		// One-shot gate: once any earlier run saved something, no source is processed again and
		// false is returned.
		if (IsSeedDataSet()){
			ALog.i(TAG, "Seed Data flag set. No processing of Seed Data allowed.");
			return bSaved;
		}
		
		if( xpp != null ) {
			try {
				// sTag holds the name of the last start tag and is not cleared on end tags, so
				// TEXT events are attributed to it; sPrevTag remembers the tag whose text was last
				// saved.
				String sTag = "";
				String sPrevTag = "";
				int nEvent;
				int nSaved = 0;
				
				// The loop reads the current event and advances at the bottom; the nested prompt
				// and remediation parsers move the same parser, so after they return the loop
				// continues from the event where they stopped.
				while( xpp.getEventType() != XmlPullParser.END_DOCUMENT ) {
					
					nEvent = xpp.getEventType();
					if( nEvent == 	XmlPullParser.START_TAG ) {
						sTag = xpp.getName();
						// The SeedData root clears sTag so its whitespace text is not offered as a
						// preference. A JalmelioSeedData root, as written by writeSeedDataXml, is
						// not cleared but fails the whitelist in savePreference.
						if(sTag.equals("SeedData"))
						{
							sTag = "";
						}
						
						// USERNAME, EXCHANGEUSER and ExtraData1 bypass the whitelist and are
						// stored directly; nextText leaves the parser on their end tag, so no TEXT
						// event for them reaches the branch below.
						if (sTag.equalsIgnoreCase("USERNAME"))
						{
							String sText = xpp.nextText();
							ClientProperties.set(mContext.getString(R.string.server_username_pref), sText);
						}
						
						if (sTag.equalsIgnoreCase("EXCHANGEUSER"))
						{
							String sText = xpp.nextText();
							ClientProperties.set(mContext.getString(R.string.exchange_user_name_pref), sText);
						}
						
						if (sTag.equalsIgnoreCase("ExtraData1"))
						{
							String sText = xpp.nextText();
							// The ExtraData1 text is stored through setEncrypted under the
							// EncryptionKey property.
							ClientProperties.setEncrypted("EncryptionKey", sText);
						}

						if (sTag.equalsIgnoreCase("USERPROMPT")) {
							ALog.i(TAG, "Process User Prompts XML");
							// processUserPromptsXML moves the parser past the prompt block and
							// returns an empty list when nothing parsed.
							ArrayList<UserPrompt> userPrompts = processUserPromptsXML(xpp);
							
							if (!userPrompts.isEmpty()) {

								// The prompt screen is only opened while the app is in the
								// foreground, but user_prompts_complete is set to "0" either way,
								// which holds back the connect-after-install step below because
								// that step needs "1".
								if (Jalmelio.InForeground()) {
									Intent myIntent = new Intent(mContext, UserPromptActivity.class);
									myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									myIntent.putParcelableArrayListExtra("UserPrompts", userPrompts);
									mContext.startActivity(myIntent);
								}

								ClientProperties.set(
										mContext.getString(R.string.user_prompts_complete),
										"0");
								++nSaved;
							}
						}
						
						// processRemediationPolicyXML returns true unless it throws, so any
						// REMEDIATION element that parses counts as a save, even a disabled
						// policy.
						if( sTag.equalsIgnoreCase("REMEDIATION") && processRemediationPolicyXML(xpp) )
						{
							++nSaved;
						}

					}
					else if( nEvent ==	XmlPullParser.TEXT ) {
						// An empty sTag means no current element, for example right after the root
						// tag.
						if( sTag.length() > 0 ) {
							String sText = xpp.getText();
							ALog.i(TAG, "> " + sTag + " : " + sText);
							// savePreference does the filtering: the name must be whitelisted and
							// the value must pass that preference's validation.
							if( sTag != sPrevTag && savePreference(sTag, sText) ) {
								++nSaved;
								sPrevTag = sTag;
							}
						}
					}
					
					xpp.next();
				}

				// A run counts as successful when at least one value, prompt block or remediation
				// block was stored.
				bSaved = nSaved > 0;
			} catch( Throwable e ) {
				ALog.e(TAG, e.toString());
			}
			
			// The flag is only set on success, so a run that saves nothing leaves later sources
			// free to try.
			SetSeedDataFlag(bSaved);
		}
		
		if (bSaved){
			// Conditions for when connect after install should be triggered: 
			// 1. Seed data was successfully applied
			// 2. Device Admin is active
			// 3. User prompt processing is complete
			// 4. Connect after install flag is set
			if (ClientProperties.get(mContext.getString(R.string.connect_after_install_pref), "0").equals("1")) {
				DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// An absent user_prompts_complete defaults to "1", so a seed without prompts does
				// not block the connection.
				String userPromptsComplete = ClientProperties.get(mContext.getString(R.string.user_prompts_complete), "1");
				
				if(mDPM.isAdminActive(new ComponentName(mContext, DeviceAdminController.class)) && userPromptsComplete.equals("1"))
				{
					// Cleared before the connection starts, so the trigger fires once per seed.
					ClientProperties.set(mContext.getString(R.string.connect_after_install_pref), "0");
					// In the foreground the status screen is opened; otherwise a synchronous
					// session runs on the calling thread.
					if (Jalmelio.InForeground()) {
						Intent data = new Intent(mContext, StatusUI.class);
						data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(data);
					} else {
						Core.executeSynchronousSession(0);
					}
				}
			}
		}
		
		return bSaved;
	}

	private static void SetSeedDataFlag(boolean success)
	{
		// A false argument does nothing, so a failed run neither sets the flag nor broadcasts.
		if (success) {
			if (!ClientProperties.Initialized())
			{
				ClientProperties.Initialize(mContext);
			}

			// Persisting this flag is what makes IsSeedDataSet block every later processXml call.
			ClientProperties.set("seed_data_flag",true);
			
			// Notify listeners that seed data has been applied.
			Intent i = new Intent(BROADCAST_ACTION);
			// Listeners registered for BROADCAST_ACTION are told that seed values changed.
			mContext.sendBroadcast(i);
			
		}
		return;
	}
	
	private static boolean IsSeedDataSet()
	{
		// Any exception while reading the flag leaves it false, so processing goes ahead rather
		// than being blocked.
		boolean seedDataFlag = false;

		try
		{
			if (!ClientProperties.Initialized())
			{
				ClientProperties.Initialize(mContext);
			}
			
			seedDataFlag = ClientProperties.get("seed_data_flag", false);
		}
		catch (Exception ex)
		{
			ALog.e(TAG, ex.getMessage());
		}
		
		return seedDataFlag;
	}
	
	/**
	 * Parses the user prompts XML.
	 * 
	 * <UserPrompt var="ABC" map="" type="String" svtype="String">Sample</UserPrompt>
	 * 
	 * @param xpp
	 * @return ArrayList <UserPrompt>
	 */
	public static ArrayList<UserPrompt> processUserPromptsXML(
			XmlPullParser xpp) {

		// Always returned, possibly empty or partly filled when an exception stops parsing.
		ArrayList<UserPrompt> userPrompts = new ArrayList<UserPrompt>();

		try {
			
			// Starting from START_DOCUMENT lets the scan loop run at least once before it reads
			// the real event.
			int eventType = XmlPullParser.START_DOCUMENT;
			
			UserPrompt upPrompt = null;

			String sTag = "";
			// Advance to the UserPrompt tag.
			while ((eventType != XmlPullParser.END_DOCUMENT) ) {
				eventType = xpp.getEventType();
				if (eventType == XmlPullParser.START_TAG) {
					sTag = xpp.getName();
					// The match is case-sensitive: only an element named exactly UserPrompt stops
					// the scan; otherwise the parser runs to the end of the document and an empty
					// list is returned.
					if (sTag.equals("UserPrompt"))
					{
						break;
					}
				}
				eventType=xpp.next();
			}
			
			// Depth of the UserPrompt start tag; the loop below stops at the end tag with this
			// depth. Example: <UserPrompt var="A"><Display>Name</Display></UserPrompt> creates a
			// prompt on UserPrompt, sets Display to Name and adds it, clears sTag at </Display>,
			// and stops at </UserPrompt>.
			int depth = xpp.getDepth();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT: 
						break;

					case XmlPullParser.START_TAG:
						sTag = xpp.getName();
						int x = xpp.getAttributeCount();
						
						// Any start tag with attributes begins a new prompt; a tag without
						// attributes only changes sTag.
						if (x > 0) {

							// If attributes are present, assume start of node
							// so create a new UserPrompt object
							upPrompt = new UserPrompt();

							// getAttributeValue returns null for a missing attribute, so absent
							// attributes reach the fields and setters as null; the names are
							// matched case-sensitively, as in Maxlen and MinLen.
							upPrompt.Variable = xpp.getAttributeValue(null, "var");
							upPrompt.Map = xpp.getAttributeValue(null, "map");
							upPrompt.DataType = xpp.getAttributeValue(null, "type");
							upPrompt.setType(xpp.getAttributeValue(null, "svtype"));
							upPrompt.setMasked(xpp.getAttributeValue(null, "mask"));
							upPrompt.setMaxLength(xpp.getAttributeValue(null, "Maxlen"));
							upPrompt.setMinLength(xpp.getAttributeValue(null, "MinLen"));

							break;
						}
						else {
							break;
						}

					case XmlPullParser.END_TAG:
						// Clearing the tag keeps whitespace after an end tag from being read as
						// Display text.
						sTag = "";
						break;

					case XmlPullParser.TEXT:
						// Each Display text adds the current prompt, so two Display elements after
						// one attributed tag add the same object twice.
						if (sTag.equals("Display")) {
							upPrompt.Display = xpp.getText();
							userPrompts.add(upPrompt);
						}
						break;
				}

				// The block ends with the end tag of the element it started at; the rest belongs to the seed.
				if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth)
					break;
				eventType = xpp.next();
			}
			ALog.i(TAG, "End document");

		} catch (Exception e) {
			// Parse errors are logged and whatever prompts were collected so far are returned.
			ALog.e(TAG, "Exception: " + e.getMessage());
		}

		return userPrompts;
		
	}
	
	public static boolean processRemediationPolicyXML(XmlPullParser xpp)
	{
		// Stays false only when an exception escapes the parsing below.
		boolean success = false;
		
		ALog.d(TAG, "Process Remediation Policy XML");
		
		try {
			
			int eventType = XmlPullParser.START_DOCUMENT;
			
			String sTag = "";
			
			boolean remediationFound = false;
			// When called from processXml the parser already sits on the REMEDIATION start tag, so
			// this scan stops at once without advancing.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xpp.getEventType();
				
				/* This index check just an optimization to avoid the string comparison 
				 * its faster to check the index then to compare the strings every time */
				if ((eventType == XmlPullParser.START_TAG) && xpp.getName().equalsIgnoreCase("REMEDIATION")) {
						remediationFound = true;
						break;
				}
				
				eventType=xpp.next();
			}
			
			// Without a remediation node there is nothing to process
			if( remediationFound )
			{
				boolean successfulProcessing = true;
				// Depth of the Remediation element, used to stop at its own end tag.
				int depth = xpp.getDepth();
				
				// Process all remediation tags
				while ((eventType != XmlPullParser.END_DOCUMENT) && successfulProcessing) {
					
					switch (eventType) {
						case XmlPullParser.START_TAG:
							sTag = xpp.getName();
							ALog.v(TAG, "Tag: " + sTag);
							
							// Check remediation tag.
							if(sTag.equalsIgnoreCase("Remediation"))
							{
								// The first attribute is read by position whatever its name;
								// parseBoolean gives true only for "true" in any case, so
								// enabled="TRUE" enables and "1" disables.
								boolean bRemediationPolicyEnabled = Boolean.parseBoolean(xpp.getAttributeValue(0));
								
								// A disabled policy resets every remediation setting, marks the
								// policy unprocessed and stops the loop; the method still returns
								// true.
								if (bRemediationPolicyEnabled==false)
								{
									ClientProperties.set("Disable_Admin_Remediation", false);
									ClientProperties.set("Disable_Pass_Remediation", false);
									ClientProperties.set("Device_Rooted_Remediation", false);
									ClientProperties.set("Wipe_Nitro_Remediation_Action", false);
									ClientProperties.set("Notify_User_Remediation_Action", false);
									ClientProperties.set("Notify_User_Message_Remediation_Action", "");
									ClientProperties.set("Remediation_Policy_Processed", false);
									successfulProcessing=false;
								}
								break;
							}

							if(sTag.equalsIgnoreCase("AdminDisabled"))
							{
								// Each child element carries its boolean in its first attribute; a
								// child with no attributes throws, which is caught below and makes
								// the method return false.
								boolean bAdminDisabled = Boolean.parseBoolean(xpp.getAttributeValue(0));
								ClientProperties.set("Disable_Admin_Remediation", bAdminDisabled);
								break;
							}

							if(sTag.equalsIgnoreCase("PasswordDisabled"))
							{
								boolean bPasswordDisabled = Boolean.parseBoolean(xpp.getAttributeValue(0));
								ClientProperties.set("Disable_Pass_Remediation", bPasswordDisabled);
								break;
							}
							
							if(sTag.equalsIgnoreCase("DeviceCompromised"))
							{
								boolean bDeviceCompromised = Boolean.parseBoolean(xpp.getAttributeValue(0));
								ClientProperties.set("Device_Rooted_Remediation", bDeviceCompromised);
								break;
							}
							
							if(sTag.equalsIgnoreCase("WipeNitrodesk"))
							{
								boolean bWipeNitrodeskAction = Boolean.parseBoolean(xpp.getAttributeValue(0));
								ClientProperties.set("Wipe_Nitro_Remediation_Action", bWipeNitrodeskAction);
								break;
							}
							
							if(sTag.equalsIgnoreCase("C2DM"))
							{
								boolean bC2DMActionEnabled = Boolean.parseBoolean(xpp.getAttributeValue(0));
								// The second attribute of the C2DM element is stored as the
								// notification message text.
								String sC2DMActionMessage = xpp.getAttributeValue(1);

								ClientProperties.set("Notify_User_Remediation_Action", bC2DMActionEnabled);
								ClientProperties.set("Notify_User_Message_Remediation_Action", sC2DMActionMessage);
								
								break;
							}
							// Unknown child tags are skipped without changing any setting.
							break;

						case XmlPullParser.END_TAG:
							break;

						case XmlPullParser.TEXT:
							break;
					}

					// The policy ends with its Remediation end tag; the rest belongs to the seed.
					if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == depth)
						break;
					eventType = xpp.next();
				}
				
				if( successfulProcessing )
				{
					// Only reached when the loop finished without meeting a disabled policy.
					ClientProperties.set("Remediation_Policy_Processed", true);
				}
			}
			
			// Reached whether or not a remediation node was found or enabled; only an exception
			// leaves success false.
			success = true;
			
		} catch (Exception e) {
			ALog.e(TAG, "processRemediationPolicyXML: ", e);
		}

		ALog.d(TAG, "processRemediationPolicyXML: " + success);
		
		return success;
	}
	
	static String modifyStringValueForVerizon(String str)
	{
		final String issue = "_/";
		final String fix = "\\";
		return str.replace(issue, fix);
	}
	
	static String unquoteString(String str)
	{
		// One pair of surrounding double quotes is removed only when the string both starts and
		// ends with one, so "\"abc\"" becomes abc and "abc\"" is left as is.
		String ret = str;
		if( str.startsWith("\"") && str.endsWith("\"") )
		{
			ret = str.substring(1, str.length()-1);
		}
		return ret;
	}
	
	
	private static boolean savePreference( String sName, String sValue )
	{
		boolean bSavePref = false;
		
		// The value must be non-null and not exactly "\n", and the name must be in the whitelist;
		// everything else returns false without touching properties.
		if( mContext != null && sName != null && sName.length() > 0 && sValue != null && sValue.length() >= 0 && !sValue.equals("\n") && msaPrefsList.contains(sName) )
		{
			// Each whitelisted name below picks its own normaliser and sets bValid; the normalised
			// text replaces sValue before storing.
			boolean bValid = false;
			StringBuilder sbOut = new StringBuilder();
			
			if( sName.equals(mContext.getString(R.string.server_channel_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.server_ip_pref)) )
			{
				bValid = validIP(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.server_user_name_pref)) )
			{
				// The seed name is stored under the server_username_pref key instead, and only
				// when that key is still empty, so an existing user name is never overwritten.
				sName = mContext.getString(R.string.server_username_pref);
				sValue = unquoteString(sValue);
				String existingValue = ClientProperties.get(sName, "");
				if( existingValue == null || existingValue.length() <= 0 ) // do not overwrite username/password values				
					bValid = true;
			}
			else if( sName.equals(mContext.getString(R.string.relay_server_farmid_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.relay_server_prefix_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.mbd_prefix_pref)) )
			{
				// Unquoted and accepted as is, without trimming or the backslash substitution.
				sValue = unquoteString(sValue);
				bValid = true;
			}
			else if( sName.equals(mContext.getString(R.string.mbd_dnv_pref)) )
			{
				sValue = unquoteString(sValue);
				bValid = true;
			}
			else if( sName.equals(mContext.getString(R.string.mbd_type_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.mbd_promptvar_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.makekitGUID)) )
			{
				// For the kit GUID, "_(" at the start becomes "{" and "_)" at the end becomes "}",
				// so "_(1234_)" is stored as {1234}.
				sValue = sValue.trim();
				bValid = validName(sValue, sbOut);
				if( bValid )
				{
					sValue = sbOut.toString();
					if( sValue.startsWith("_(") )
						sValue = "{" + sValue.substring(2);
					if( sValue.endsWith("_)") )
						sValue = sValue.substring(0, sValue.length()-2) + "}";
				}
			}
			else if( sName.equals(mContext.getString(R.string.deviceGroups)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.server_name_pref)) )
			{
				sValue = unquoteString(sValue);
				bValid = true;
			}
			else if( sName.equals(mContext.getString(R.string.tenant_id_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.connect_after_install_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.user_prompts_complete)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.prompt_for_password_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}
			else if( sName.equals(mContext.getString(R.string.c2dm_role_account_name_pref)) )
			{
				// The account name is always accepted; if the device has at least one account,
				// auto-connect is turned off and the name is registered, or the registration ID is
				// cleared when the name is empty, all before the value is stored.
				sValue = unquoteString(sValue);
				bValid = true;
				
				GCMAccounts.createAccountList(mContext);
				int numAccounts = GCMAccounts.getNumAccounts();
				if( numAccounts > 0 )
				{
					GCMAccounts.setAutoConnectEnabled(false);
					if( !sValue.equals("") )
					{
						ALog.i(TAG, "Registering for C2DM ID");
						GCMAccounts.register(mContext, sValue);
					}
					else
					{
						ALog.i(TAG, "Clearing the C2DM ID");
						GCMAccounts.clearRegistrationId(mContext, true);
					}
				}
			}
			else if( sName.equals(mContext.getString(R.string.registered_user_pref)) )
			{
				bValid = validName(sValue, sbOut);
				if( bValid )
					sValue = sbOut.toString();
			}

			if( bValid == true )
			{
				ALog.i(TAG, sName + " : " + sValue);
				// Initialize is called before every store; the value is written under sName, which
				// may have been remapped above.
				ClientProperties.Initialize(mContext);
				ClientProperties.set(sName, sValue);
				bSavePref = true;
			}
			else
			{
				ALog.i(TAG, "FAILED - " + sName + " : " + sValue);
			}
		}
		
		return bSavePref;
	}
	
	private static boolean validName( final String sIn, StringBuilder sbOut )
	{
		// Unquotes, turns "_/" into a backslash and trims both ends; the result is false only when
		// the unquoted, substituted text is exactly "\n\r", so empty strings are accepted.
		// Example: "\"grp_/one \"" becomes grp\one.
		boolean bValid = false;
		String sTmp2;
		String s = unquoteString(sIn);
		s = modifyStringValueForVerizon(s);
				
		if( s.equals("\n\r") )
		{
			bValid = false;
		}
		else if( s.length() >= 0 )
		{
			String sTmp = s.trim();
			// Trimming is done again on the reversed string and reversed back, so both ends end up
			// stripped of whitespace and control characters.
			String sRev = new StringBuffer(sTmp).reverse().toString();
			sTmp = sRev.trim();
			sTmp2 = new StringBuffer(sTmp).reverse().toString();
			if( sTmp2.length() >= 0 )
			{
				// The builder is cleared first so the caller gets only this value.
				sbOut.setLength(0);
				sbOut.append(sTmp2);
				
				if( sbOut.length() >= 0 )
					bValid = true;
				else
					bValid = false;
			}
		}
		return bValid;
	}
	
	private static boolean validIP( final String sInParam, StringBuilder sbOut )
	{
		boolean bValid = false;

		// Null or blank input is rejected before any parsing.
		if( sInParam != null && sInParam.trim().length() != 0 )
		{
			String s = sInParam;
			if( s.startsWith("\"") && s.endsWith("\"") )
			{
				s = s.substring(1, s.length()-1);
			}
			
			if( s.equals("\n\r") )
			{
				bValid = false;
			}
			else if( s.length() > 0 )
			{
				// ServerParser builds the stored address; the value is accepted only when
				// getFullAddress yields a non-empty string.
				ServerParser sp = new ServerParser();
				sp.Parse(s);
				sbOut.setLength(0);
				sbOut.append(sp.getFullAddress());
				
				if( sbOut.length() > 0 )
					bValid = true;
				else
					bValid = false;
			}
		}
		
		return bValid;
	}

	/**
	 * Writes <name>"value"</name> with the value read from ClientProperties; the quotes are always
	 * written, even around an empty value, and unquoteString strips them again on read.
	 */
	private static void addSeedPropertyXml(XmlSerializer xmlizer, String PropertyName)
	{
		if (xmlizer != null)
		{
			if (PropertyName != null && PropertyName.length() > 0)
			{
				try
				{
					xmlizer.startTag(null, PropertyName);
					String value = ClientProperties.get(PropertyName, "");
					xmlizer.text("\"");
					if (value != null && value.length() > 0)
					{
						xmlizer.text(value);
					}
					xmlizer.text("\"");
					xmlizer.endTag(null, PropertyName);
				}
				catch (Exception ex)
				{
					ALog.e(TAG, "addSeedPropertyXml: ", ex);
				}
			}
		}
	}
	
	/**
	 * Same element layout as the overload above, but with an explicit value instead of the stored
	 * property.
	 */
	private static void addSeedPropertyXml(XmlSerializer xmlizer, String PropertyName, String Value)
	{
		if (xmlizer != null)
		{
			if (PropertyName != null && PropertyName.length() > 0)
			{
				try
				{
					xmlizer.startTag(null, PropertyName);
					xmlizer.text("\"");
					if (Value != null && Value.length() > 0)
					{
						xmlizer.text(Value);
					}
					xmlizer.text("\"");
					xmlizer.endTag(null, PropertyName);
				}
				catch (Exception ex)
				{
					ALog.e(TAG, "addSeedPropertyXml: ", ex);
				}
			}
		}
	}
	
	
	/**
	 * Writes the current seed-related properties as a JalmelioSeedData document; needs initialize
	 * to have set the Context. The stream is only flushed, never closed, so the caller keeps
	 * ownership of it.
	 */
	public static void writeSeedDataXml(FileOutputStream file)
	{
		if (file != null)
		{
			XmlSerializer xmlizer = Xml.newSerializer();
			
			
			try
			{
				xmlizer.setOutput(file, "UTF-8");
				xmlizer.startDocument("UTF-8", null);
				xmlizer.startTag(null, "JalmelioSeedData");

				addSeedPropertyXml(xmlizer, mContext.getString(R.string.server_channel_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.server_ip_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.server_user_name_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.relay_server_farmid_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.relay_server_prefix_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.mbd_prefix_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.mbd_dnv_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.mbd_type_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.mbd_promptvar_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.makekitGUID));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.deviceGroups));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.server_name_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.tenant_id_pref));
				// connect_after_install is always written as "1", so a device reading this seed
				// connects after install whatever the stored value is.
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.connect_after_install_pref), "1");
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.user_prompts_complete));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.prompt_for_password_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.c2dm_role_account_name_pref));
				addSeedPropertyXml(xmlizer, mContext.getString(R.string.registered_user_pref));
				
				// USERNAME and EXCHANGEUSER elements are added only when a value is stored,
				// matching the tags processXml reads directly.
				String value = ClientProperties.get(mContext.getString(R.string.server_username_pref), "");
				if (value != null && value.length() > 0)
				{
					addSeedPropertyXml(xmlizer, "USERNAME", value);
				}
				
				value = ClientProperties.get(mContext.getString(R.string.exchange_user_name_pref), "");
				if (value != null && value.length() > 0)
				{
					addSeedPropertyXml(xmlizer, "EXCHANGEUSER", value);
				}
				
				xmlizer.endTag(null, "JalmelioSeedData");
				xmlizer.endDocument();
				xmlizer.flush();
			}
			catch (Exception ex)
			{
				ALog.e(TAG, "writeSeedDataXml: ", ex);
			}

		}
	}
	
	public static boolean readFromSMSInbox()
	{
		boolean bSaved = false;
		ArrayList<String> saSeedData = new ArrayList<String>();
		ArrayList<String> saThreadIDs = new ArrayList<String>();
		if( mContext != null && saSeedData != null && saThreadIDs != null )
		{
			String sTmp;
			// Name of the root element that marks an SMS body as a seed document.
			String sRoot = mContext.getString(R.string.xml_seed_doc_name);
			
			//		URI		content://sms/inbox
			Uri uriSms = Uri.parse("content://sms/inbox");
			final String[] projection = new String[] { "_id", "thread_id",
                    "address", "body" };
			
			// Reads the id, thread, sender and body of every inbox message; a null cursor leaves
			// the result false.
			Cursor cur = mContext.getContentResolver().query(uriSms, projection, null,null,null);
			
			int processedCnt = 0;

			if( cur != null )
			{
				ALog.i(TAG,"Message count: " + cur.getCount());
				
				String sColumnName;
				String sColumnValue;
				int nRowCount = cur.getCount();
				int nColumnCount = cur.getColumnCount();
				
				sTmp = String.format("content://sms/inbox\tsummary: row[%d] x column[%d]", nRowCount, nColumnCount);
				ALog.i(TAG, sTmp);
				
				if( nRowCount > 0 && cur.moveToFirst() )
				{	
					String sThreadIDvalue = "";
					
					for( int rr=0; rr<nRowCount; ++rr )
					{
						// Columns are visited in projection order, so thread_id is read before
						// body and sThreadIDvalue belongs to the current row when the body is
						// handled.
						for( int cc=0; cc<nColumnCount; ++cc )
						{
							sColumnName = cur.getColumnName(cc);
							sColumnValue = (cur.isNull(cc)) ? "null" : cur.getString(cc);
	
							if( sColumnName.compareToIgnoreCase("_id") == 0 )
							{
								ALog.i(TAG, "_id\t" + sColumnValue);
							}
							else if( sColumnName.compareToIgnoreCase("thread_id") == 0 )
							{
								ALog.i(TAG, "thread_id\t" + sColumnValue);
								sThreadIDvalue = sColumnValue;
							}
							else if( sColumnName.compareToIgnoreCase("address") == 0 )
							{
								ALog.i(TAG, "address\t" + sColumnValue);
							}
							else if( sColumnName.compareToIgnoreCase("body") == 0 )
							{
								ALog.i(TAG, "body\t" + sColumnValue);
								// A body containing the seed root's opening tag is treated as seed
								// data; any other body is passed to CommandProcessor as a command.
								if (sColumnValue.contains("<" + sRoot + ">")) {
									if (-1 != sColumnValue.indexOf("AfOTA_Msg")
											|| -1 != sColumnValue
													.indexOf("Jalmelio/OTA")) {
										// For marked OTA messages, everything up to and including
										// the first '>' is dropped and the rest trimmed, so
										// "header> <root>...</root>" becomes "<root>...</root>".
										int grPos = sColumnValue.indexOf('>') + 1;
										sColumnValue = sColumnValue
												.substring(grPos);
										sColumnValue = sColumnValue.trim();
									}
									if (readFromMessage(sColumnValue) == true) {
										// A message that was applied causes its whole conversation
										// thread to be deleted, not only this message.
										deleteSMS(sThreadIDvalue);
										++processedCnt;
									}

									sTmp = String
											.format("row[%d/%d] column[%d/%d]\tname: %s:\tthread: '%s'",
													rr, nRowCount, cc,
													nColumnCount, sRoot,
													sThreadIDvalue);
									ALog.i(TAG, sTmp);
								}
								else
								{
									ALog.i(TAG, "processCommand:" + sColumnValue);
									if( CommandProcessor.readMessage(sColumnValue))
									{
										deleteSMS(sThreadIDvalue);
										++processedCnt;
									}
								}
							}
						}
						// Advanced once per row after all columns are read.
						cur.moveToNext();
					}
				
					// True when at least one seed or command message was applied.
					bSaved = processedCnt > 0;
				}
				
				cur.close();
		
			}
		}
		
		return bSaved;
	}

	private static boolean deleteSMS(String sThreadID)
	{
		boolean bDelete = false;
		// Null or empty thread ids are refused so no URI without a thread is built.
		if( mContext != null && sThreadID != null && sThreadID.length() > 0 )
		{
	    	final String sUri = "content://sms/conversations/" + sThreadID;
	    	try
	    	{
	    		// Deletes every message in the thread; true means no exception was raised, not
	    		// that any rows were removed.
	    		mContext.getContentResolver().delete(Uri.parse(sUri), null, null);
	    		bDelete = true;
	    	}
	    	catch( Exception e )
	    	{
	    		ALog.e(TAG, "exception: " + e.getMessage());	    	
	    	}
		}
		
		return bDelete;
	}
	
}
