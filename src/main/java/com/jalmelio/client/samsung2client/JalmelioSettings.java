/*
 * Holds the client's server and app-server settings in public static fields and moves them to and
 * from the private SharedPreferences file named by client_props_name. Load methods fill the
 * fields, using resource defaults for missing keys, and decrypt stored credentials through
 * SrvrToken; save methods write the fields back and encrypt the credentials.
 * ProvisionAppServerSettings reads a ClientSeedInfo XML document, overrides only the app-server
 * fields it names, then saves them and notifies AppListRequest. LoadJalmelioSettings must run
 * before LoadAppServerSettings, because the latter may copy the server credentials into the
 * app-server fields.
 */
package com.jalmelio.client.samsung2client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jalmelio.client.samsung2client.applist.AppListRequest;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.remote.SharedPrefsContentProvider;
import com.jalmelio.client.samsung2client.security.SrvrToken;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JalmelioSettings 
{
	/**
	 * Element names in a seed document, and the attribute that holds each element's value.
	 */
	static final String PACKAGESERVERADDRESS = "PackageServerAddress";
	static final String PACKAGESERVERVIRTDIR = "PackageServerVirtDir";
	static final String CLIENTSEEDINFO = "ClientSeedInfo";
	static final String VALUE = "value";

	public static String mServerIPString;
	public static String mAppServerIPString;
	public static String mServerChannelString;
	public static String mRSFarmIDString;		// RelayServer farm id
	public static String mRSPrefixString;		// RelayServer prefix
	public static String mAppRSFarmIDString;	// RelayServer farm id for App Server
	public static String mAppRSPrefixString;	// RelayServer prefix for App Server
	public static String mAppDirectoryString;
	public static String mAppUsernameString;
	/**
	 * Snapshot taken at the end of LoadAppServerSettings; SaveAppServerSettings compares against
	 * it, and the domain and password snapshots below, to decide whether credentials changed.
	 */
	private static String mAppUserSavedString;
	public static String mAppDomainString;
	private static String mAppDomSavedString;
	public static String mAppPasswordString;
	private static String mAppPwSavedString;
	public static String mAppPasswordTimeString;
	public static String msUsername;
	public static String msDomain;
	public static String msPassword;
	
	// Reading whatever is saved for settings and dealing with any defaults
	public static void LoadJalmelioSettings(Context context)
	{
		SharedPreferences sp = GetPrefs(context);

		mServerChannelString = GetSetting(context,sp,R.string.server_channel_pref,R.string.default_server_channel);
		mServerIPString = GetSetting(context,sp,R.string.server_ip_pref,R.string.default_server_ip);
		mRSFarmIDString = GetSetting(context,sp,R.string.relay_server_farmid_pref,R.string.default_relay_server_farmid);
		mRSPrefixString = GetSetting(context,sp,R.string.relay_server_prefix_pref,R.string.default_relay_server_prefix);

		msUsername = GetSetting(context,sp,R.string.server_username_pref,R.string.default_server_username);
		// Usernames written by SaveJalmelioSettings end in the (MASKED) suffix. When it is
		// present, that many trailing characters are dropped and the rest is decrypted with the
		// KST variant; a username without it is used as stored.
		if (msUsername.lastIndexOf("(MASKED)") != -1)
		{
			msUsername = SrvrToken.decryptPasswordWithKST(context, msUsername.substring(0, msUsername.length() - "(MASKED)".length()));
		}

		// The stored password is always passed through decryptPassword, including the resource
		// default when the key is absent.
		msPassword = SrvrToken.decryptPassword(context, GetSetting(context,sp,R.string.server_password_pref,R.string.default_server_password));

		msDomain = GetSetting(context,sp,R.string.server_domain_pref,R.string.default_server_domain);	
	}
	
	// Saving the current values
	public static void SaveJalmelioSettings(Context context) 
	{
		SharedPreferences sp = GetPrefs(context);

		SharedPreferences.Editor spe = sp.edit();

		spe.putString(context.getString(R.string.server_ip_pref), mServerIPString);
		spe.putString(context.getString(R.string.relay_server_farmid_pref), mRSFarmIDString);
		spe.putString(context.getString(R.string.relay_server_prefix_pref), mRSPrefixString);
		spe.putString(context.getString(R.string.server_channel_pref), mServerChannelString);

		// The suffix appended here is what LoadJalmelioSettings looks for when choosing how to
		// decrypt.
		spe.putString(context.getString(R.string.server_username_pref), SrvrToken.encryptPasswordWithKST(context, msUsername) + "(MASKED)");
		spe.putString(context.getString(R.string.server_domain_pref), msDomain);
		spe.putString(context.getString(R.string.server_password_pref), SrvrToken.encryptPassword(msPassword));

		// commit writes synchronously; its success result is not checked.
		spe.commit();
	}
	
	// Saving the given server values
	public static void SaveJalmelioSettings(Context context, String ServerIPString, String RSFarmID, String RSPrefix, String ServerChannel) 
	{
		mServerIPString = ServerIPString;
		mRSFarmIDString = RSFarmID;
		mRSPrefixString = RSPrefix;
		mServerChannelString = ServerChannel;
		
		SaveJalmelioSettings(context);
	}
	
	// Reading App Server settings
	public static void LoadAppServerSettings(Context context)
	{
		SharedPreferences sp = GetPrefs(context);

		mAppServerIPString = GetSetting(context,sp,R.string.app_server_ip_pref,R.string.empty);
		mAppRSFarmIDString = GetSetting(context,sp,R.string.app_server_rs_farmid_pref,R.string.empty);
		mAppRSPrefixString = GetSetting(context,sp,R.string.app_server_rs_prefix_pref,R.string.empty);
		mAppDirectoryString = GetSetting(context,sp,R.string.app_server_directory_pref,R.string.default_virtual_directory);
		mAppUsernameString = GetSetting(context,sp,R.string.app_server_username_pref,R.string.default_app_server_username);
		mAppDomainString = GetSetting(context,sp,R.string.app_server_domain_pref,R.string.default_app_server_domain);
		
		// If app server pw default, short cut to decryption
		mAppPasswordString = GetSetting(context,sp,R.string.app_server_password_pref,R.string.default_app_server_password);
		// A value equal to the default resource is kept as is, because that default comes from
		// resources rather than from encryptPassword.
		mAppPasswordString = mAppPasswordString.equals(context.getString(R.string.default_app_server_password)) ? mAppPasswordString : SrvrToken.decryptPassword(context, mAppPasswordString);
		mAppPasswordTimeString = GetSetting(context,sp,R.string.app_server_password_time_pref,R.string.empty);
		
		// With no saved time, the current GMT time is used; it is stored only when
		// SaveAppServerSettings sees a credential change.
		if (mAppPasswordTimeString.equals(context.getString(R.string.empty)))
		{
			mAppPasswordTimeString = GetTime();
		}
		
		//same as server credentials
		if (mAppUsernameString.equals(context.getString(R.string.default_app_server_username)) &&
			mAppDomainString.equals(context.getString(R.string.default_app_server_domain)) &&
			mAppPasswordString.equals(context.getString(R.string.default_app_server_password)))
		{
			mAppUsernameString = msUsername;
			mAppDomainString = msDomain;
			mAppPasswordString = msPassword;
		}
		else
		{
			// Otherwise each field still at its default is blanked on its own, so a partly set
			// account never takes on server credentials.
			if (mAppUsernameString.equals(context.getString(R.string.default_app_server_username)))
			{
				mAppUsernameString = context.getString(R.string.empty);
			}				
				
			if (mAppDomainString.equals(context.getString(R.string.default_app_server_domain)))
			{
				mAppDomainString = context.getString(R.string.empty);
			}				
				
			if (mAppPasswordString.equals(context.getString(R.string.default_app_server_password)))
			{
				mAppPasswordString = context.getString(R.string.empty);
			}				
		}
		
		// Saving user, domain and password for an update of password time later
		mAppUserSavedString = mAppUsernameString;
		mAppDomSavedString = mAppDomainString;
		mAppPwSavedString = mAppPasswordString;
	}
	
	/**
	 * Formats the current instant as eight date digits, a literal T and six time digits. Both
	 * formatters are set to the calendar's GMT zone, so the device time zone does not change the
	 * result.
	 */
	private static String GetTime()
	{
		String sTime = "";
		try
		{
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
			Date date = cal.getTime();
			SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat tformat = new SimpleDateFormat("HHmmss");
			dformat.setTimeZone(cal.getTimeZone());
			tformat.setTimeZone(cal.getTimeZone());
			sTime = dformat.format(date) + "T" + tformat.format(date);
		}
		finally
		{}
		
		return sTime;
	}
	
	// Saving App Server settings
	public static void SaveAppServerSettings(Context context) 
	{
		SharedPreferences sp = GetPrefs(context);

		SharedPreferences.Editor spe = sp.edit();

		spe.putString(context.getString(R.string.app_server_ip_pref), mAppServerIPString);		
		spe.putString(context.getString(R.string.app_server_rs_farmid_pref), mAppRSFarmIDString);		
		spe.putString(context.getString(R.string.app_server_rs_prefix_pref), mAppRSPrefixString);		
		spe.putString(context.getString(R.string.app_server_directory_pref), mAppDirectoryString);

		// update the app server address in the shared preferences content provider
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		String rs = "";
		// The relay segment is added only when both prefix and farm id are non-empty, as prefix,
		// slash, farm id.
		if(mAppRSFarmIDString.length() > 0 && mAppRSPrefixString.length() > 0)
			rs = mAppRSPrefixString + "/" + mAppRSFarmIDString;

		String appServerIPValue = mAppServerIPString + rs + "/" + mAppDirectoryString + "/" + "ps.svc/" + ClientProperties.getEncrypted("ClientGUID", "ClientGUID");
		values.put("appserveripvalue", appServerIPValue);
		// The address goes to the content provider rather than into these preferences, and it is
		// inserted on every save.
		cr.insert(SharedPrefsContentProvider.CONTENT_URI, values);
		
		// If any of the password credentials are updated, update the password time
		if  ((mAppUsernameString != null && !mAppUsernameString.equals(mAppUserSavedString)) || 
			 (mAppDomainString != null && !mAppDomainString.equals(mAppDomSavedString)) ||
			 (mAppPasswordString != null && !mAppPasswordString.equals(mAppPwSavedString)))
		{
			// The credentials and a new time are written only when one of them differs from the
			// load snapshot, so a save with no credential change keeps the old password time.
			spe.putString(context.getString(R.string.app_server_password_time_pref), GetTime());
			spe.putString(context.getString(R.string.app_server_username_pref), mAppUsernameString);
			spe.putString(context.getString(R.string.app_server_password_pref), SrvrToken.encryptPassword(mAppPasswordString));
			spe.putString(context.getString(R.string.app_server_domain_pref), mAppDomainString);
		}
		
		spe.commit();
	}
	
	/**
	 * Any exception, including a wrong root element or a repeated setting, makes the method return
	 * false.
	 */
	public static boolean ProvisionAppServerSettings(Context context, InputStream in_xml)
	{
		if (context == null)
		{
			return false;
		}
		
		try 
		{
			// loading current settings so default settings
			// can be used to fill in the blanks
			LoadAppServerSettings(context);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringComments(true);
			dbf.setCoalescing(true);
			dbf.setExpandEntityReferences(true);
			// external entities are not resolved where the parser supports turning them off
			try
			{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
			}
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in_xml);
			Element el = doc.getDocumentElement();
			
			if (!el.getNodeName().equals(CLIENTSEEDINFO))
			{
				throw new IllegalArgumentException();
			}
			
			String sServerName = null, sPrefix = null, sFarmId = null;
			
			String psa = GetChildElementValue(el, PACKAGESERVERADDRESS); 
			String psv = GetChildElementValue(el, PACKAGESERVERVIRTDIR);
			
			if (psa != null)
			{
				// Escaping every percent sign keeps it literal, because Uri decodes escapes when
				// it returns the authority and path; for example, a%20b comes back as a%20b rather
				// than a b.
				psa = psa.replace("%", "%25");
				Uri psAddr = Uri.parse(psa);
				
				String sScheme = psAddr.getScheme();
				sServerName = psAddr.getAuthority();
				sPrefix = psAddr.getPath();

				if (sServerName == null || sServerName.length() == 0)
				{
					sServerName = null;
				}
				else if (sScheme != null)
				{
					sServerName = sScheme + "://" + sServerName;					
				}
				
				// The last path segment is the farm id and the part before it is the prefix:
				// /rs/f1 gives prefix /rs and farm id f1, and /f1 gives an empty prefix.
				int position = sPrefix.lastIndexOf('/');
				if (position >= 0)
				{
					sFarmId = sPrefix.substring(position + 1);
					sPrefix = sPrefix.substring(0, position);
				}
			}
			
			// Only values found in the document overwrite the loaded settings; any that are
			// missing keep their current values.
			if (sServerName != null)
			{
				mAppServerIPString = sServerName;
			}
			
			if (psv != null)
			{
				mAppDirectoryString = psv;
			}
			
			if (sPrefix != null)
			{
				mAppRSPrefixString = sPrefix;
			}
			
			if (sFarmId != null)
			{
				mAppRSFarmIDString = sFarmId;
			}

			SaveAppServerSettings(context);
			// Runs only after SaveAppServerSettings has returned, so the new values are already
			// committed.
			AppListRequest.onSettingsChanged();
			return true;
		}	
		catch (Exception ex)
		{
		}
		
		return false;
	}
	
	/**
	 * Opens the seed file and delegates; a missing or unreadable file returns false.
	 */
	public static boolean ProvisionAppServerSettings(Context context, String sSeedFileName)
	{
		try
		{
			InputStream in_xml = new FileInputStream(sSeedFileName);
			return ProvisionAppServerSettings(context,in_xml);
		}
		catch(Exception ex)
		{
			
		}
		
		return false;
	}
	
	
	/**
	 * getElementsByTagName searches all descendants, not only direct children. With no match this
	 * returns null, so the caller keeps its current setting; more than one match throws.
	 */
	private static String GetChildElementValue(Element el, String sKey)
	{
		NodeList nl = el.getElementsByTagName(sKey);
		String sRet = null;
		if (nl != null && nl.getLength() != 0)
		{
			if (nl.getLength() > 1)
			{
				throw new IllegalArgumentException();
			}
			
			sRet = ((Element)nl.item(0)).getAttribute(VALUE);
			if (sRet == null)
			{
				throw new IllegalArgumentException();
			}
		}
		
		return sRet;		
	}
	
	private static String GetSetting(Context context, SharedPreferences sharedPreferences,int key, int defaultkey)
	{
		// The default resource string is returned when the preference key is absent.
		return sharedPreferences.getString(context.getString(key), context.getString(defaultkey));
	}
	
	private static SharedPreferences GetPrefs(Context context)
	{
		return context.getSharedPreferences(context.getString(R.string.client_props_name),Context.MODE_PRIVATE);
	}
}
