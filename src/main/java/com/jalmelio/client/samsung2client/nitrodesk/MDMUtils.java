/*
 * Builds the XML command strings sent to the mail agent: configure, set policies, set user
 * configuration, wipe, full wipe and get policies. A configure request is built in one call. A
 * policy or user-config document is built by joining, in order, the matching prefix, any number of
 * Policy elements from the builder methods and the matching suffix. getConfigXML also stores a
 * time-based correlation ID in a static field that callers can read afterwards.
 */
package com.jalmelio.client.samsung2client.nitrodesk;

import android.content.Context;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.Calendar;

//A utility class for easing the creation of Policy/UserConfig/Wipe commands for the Nitrodesk client
public class MDMUtils 
{
	private static final String TAG = "Nitrodesk";
	/**
	 * Null until getConfigXML first runs. Each call overwrites it, and every caller shares the
	 * same value.
	 */
	public static String lastCorrelationID = null;
	
	/**
	 * Get a configuration request XML
	 */
	public static String getConfigXML(Context ctx, String UID, String Passwd, String Email, String domain, String Server, 
										String allowAnyServerCert, String certPassword, String certificate, boolean autoStart)
	{
		// The correlation ID is the current time in milliseconds as decimal text, so two calls in
		// the same millisecond get the same ID.
		lastCorrelationID = "" + Calendar.getInstance().getTimeInMillis();

		// Values fill the %s slots in order. Text that lands inside the single-quoted attributes
		// goes through xmlEscape first. autoStart becomes "1" or "0". The certificate goes into
		// ClientCert as given. A null value prints as the text "null", because String.format
		// renders null that way.
		return String.format("<?xml version='1.0' encoding='utf-8'?>" + 
						"<AgentCommands><Command type='configure'>" +
						"<Configure correlationid='%s' userid='%s' email='%s' password='%s' domain='%s' " +
						"server='%s' deviceid='%s' devicetype='%s' allowanyservercert='%s' certpassword='%s' autostart='%s' " +
						">" +
						"<ClientCert>%s</ClientCert>" + 
						"</Configure></Command></AgentCommands>", 
						lastCorrelationID, xmlEscape(UID), xmlEscape(Email), xmlEscape(Passwd), xmlEscape(domain), xmlEscape(Server), getSafeGUID(), "TouchDown", xmlEscape(allowAnyServerCert), xmlEscape(certPassword), autoStart ? "1" : "0",
								certificate );
	}

	/**
	 * '&' is replaced first so the entities added by the later replacements are not escaped again:
	 * "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String xmlEscape( String s )
	{
		if( s == null ) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	/**
	 * Utility method, derive a device GUID from the client GUID and 
	 * remove invalid characters in the process.
	 */
	public static String getSafeGUID()
	{
		// Returned unchanged if getClientGUID reports false or any step below throws.
		String safeGUID = "DEVMDM124";
		StringBuilder tmp = new StringBuilder();
		try 
		{		
			if( Core.getClientGUID( tmp ) )
		    {
		    	int index = -1;
		    	while( (index = tmp.indexOf( "-" )) != -1 ) tmp.deleteCharAt( index );

		    	// Drops the first and last characters, so "{12-ab}" becomes "{12ab}" and then
		    	// "12ab". If fewer than two characters remain, substring throws, the catch logs it
		    	// and the fallback is returned.
		    	safeGUID = tmp.substring( 1, tmp.length() -1 ); //Rip off start and end chars
		    }
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, e.getMessage());
		}

		return safeGUID;
	}
	
	/**
	 * Starting prefix for a policies xml
	 */
	public static String getPoliciesXMLPrefix()
	{
		return String.format("<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setpolicies'><SetPolicies>" +
						   "<Policies>" );
	}

	/**
	 * Helper, use inbetween getPoliciesXMLPrefix and getPoliciesXMLSuffix
	 */
	public static String buildAndReturnAPolicyString( String policyName, String policyValue )
	{
		String retval = null;

		// Leaves out the value attribute when the value is null. Name and value are inserted
		// verbatim, so callers must pass text with no quotes or markup characters.
		if( policyValue == null ) retval = "<Policy name='" + policyName + "'/>";
		else retval = "<Policy name='" + policyName + "' value='" + policyValue + "'/>";

		return retval;
	}
	
	/**
	 * Helper, use inbetween getPoliciesXMLPrefix and getPoliciesXMLSuffix
	 */
	public static String buildAndReturnAPolicyString( String policyName, String policyValue, Boolean onceOnly )
	{
		String sOnceOnly = "0";
		String retval = null;
		
		// A null onceOnly gives the same output as the two-argument overload. TRUE adds
		// onlyonce='1' and FALSE adds onlyonce='0'.
		if( onceOnly != null )
		{
			if( onceOnly ) sOnceOnly = "1";
			if( policyValue == null ) retval = "<Policy name='" + policyName + "' onlyonce='" + sOnceOnly + "'/>";
			else retval = "<Policy name='" + policyName + "' value='" + policyValue + "' onlyonce='" + sOnceOnly + "'/>";
		}
		else
		{
			if( policyValue == null ) retval = "<Policy name='" + policyName + "'/>";
			else retval = "<Policy name='" + policyName + "' value='" + policyValue + "'/>";
		}

		return retval;
	}

	/**
	 * Ending suffix to a policies xml
	 */
	public static String getPoliciesXMLSuffix()
	{
		return String.format( "</Policies></SetPolicies></Command></AgentCommands>" );
	}
	
	
	/**
	 * Starting prefix for a User Config xml
	 */
	public static String getUserConfigXMLPrefix()
	{
		// Uses the same Policies wrapper as the policies document, but inside
		// SetUserConfiguration, so it must be closed with getUserConfigXMLSuffix.
		return String.format("<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'><SetUserConfiguration>" +
						   "<Policies>" );
	}

	/**
	 * Helper, use inbetween getUserConfigXMLPrefix and getUserConfigXMLSuffix
	 */
	public static String buildAndReturnAUserConfigString( String policyName, String policyValue )
	{
		String retval = null;

		if( policyValue == null ) retval = "<Policy name='" + policyName + "'/>";
		else retval = "<Policy name='" + policyName + "' value='" + policyValue + "'/>";

		return retval;
	}

	/**
	 * Ending suffix to a user config xml
	 */
	public static String getUserConfigXMLSuffix()
	{
		return String.format( "</Policies></SetUserConfiguration></Command></AgentCommands>" );
	}

	//Wipe
	public static String getWipeXML()
	{
		return String.format("<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='wipe'><Wipe></Wipe></Command></AgentCommands>");
	}

	//Wipe including the SD card
	public static String getFullWipeXML()
	{
		// Differs from getWipeXML only by the wipeSD='1' attribute.
		return String.format("<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='wipe'><Wipe wipeSD='1'></Wipe></Command></AgentCommands>");
	}

	//GetPolicies
	public static String getGetPoliciesXML()
	{
		return String.format("<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getpolicies'><GetPolicies></GetPolicies></Command></AgentCommands>");
	}
}
