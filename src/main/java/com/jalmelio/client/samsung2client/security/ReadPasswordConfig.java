/*
 * Turns parsed password and encryption entries into device-admin requests in two phases.
 * setConfiguration compares each entry in the inherited hashMap with the value last stored in
 * ClientProperties, writes changed values back and raises one boolean flag per setting.
 * setPasswordProperties then sends one broadcast to DeviceAdminController.Controller for each
 * flagged action and clears the flags. setConfiguration must run before setPasswordProperties,
 * because the flags are the only state carried between the two calls. The new values themselves
 * travel through ClientProperties, not through the intents.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;

import java.util.EnumSet;

/**
 * Responsible for setting password and encryption security settings
 *
 */
public class ReadPasswordConfig extends ReadConfigFile 
	{
	/**
	 * Pending-change flags: setConfiguration raises them and setPasswordProperties consumes and
	 * resets them. The encryption flag is the exception, because it follows the config value
	 * itself rather than a change, so "1" triggers the encryption request on every pass.
	 */
	private boolean m_bEncryptStorage = false;
	private boolean m_bDisableCamera = false;
	/**
	 * Raised whenever EnableRequired is not "1", so every pass with the password requirement off
	 * sends the clear request again.
	 */
	private boolean m_bClearPassword = false;
	private boolean m_bSetMaxTimeTillLock = false;
	private boolean m_bSetPassExpTimeout = false;
	private boolean m_bSetPasswordHistory = false;
	//Properties related to password complexity
	private boolean m_bSetMinPassSymbols = false;
	private boolean m_bSetMinPassLetters = false;
	private boolean m_bSetMinPassLowercase = false;
	private boolean m_bSetMinPassNonLetter = false;
	private boolean m_bSetMinPassNumeric = false;
	private boolean m_bSetMinPassUppercase = false;
	private boolean m_bSetMinPasswordLength = false;
	private boolean m_bSetMaxPasswordAttempts = false;
	//Property related to Password Quality of DPM
	private boolean m_bSetPasswordQuality = false;

	/**
	 * Serves as the source context for the explicit intents and as the sender of every broadcast,
	 * so all request methods need it to be non-null.
	 */
	private Context m_contextCallingApp = null;
	
	/**
	 * @param fileName Name of the configuration file from which password properties are to be read.
	 * @param applicationContext Application context calling this class
	 */
	public ReadPasswordConfig(String fileName, Context applicationContext) 
		{
		super(fileName);
		this.m_contextCallingApp = applicationContext;
		// The field initializers already leave every flag false; this call keeps the state after
		// construction the same as the state after setPasswordProperties.
		clearFlags();
		}
	
	public boolean GetCameraFlag()
		{
		return m_bDisableCamera;
		}
	
	/**
	 * Compares the parsed password settings with the stored properties, stores
	 * changed values and sets the flags for the settings that have to be applied.
	 */
	@Override
    public void setConfiguration() 
		{
		// Shared buffer that receives the stored value for each of the string comparisons below.
		StringBuilder sbTmp = new StringBuilder();
			
		//Check to set storage encryption
		if (hashMap.containsKey("PasswordSecurity.StorageEncrypt"))
			m_bEncryptStorage = pullFromHash("PasswordSecurity.StorageEncrypt").equals("1");
		
		//Check to clear password
		if (hashMap.containsKey("PasswordSecurity.EnableRequired"))
			{
			// Any value other than "1", including an empty one, counts as not required.
			boolean requirePass = pullFromHash("PasswordSecurity.EnableRequired").equals("1");
			if (requirePass == false)
				m_bClearPassword = true;
			ClientProperties.set("PasswordSecurity.EnableRequired", requirePass);
			}

		if (hashMap.containsKey("PasswordSecurity.PolicyRestriction"))
			{
			boolean newRestrictPolicies = pullFromHash("PasswordSecurity.PolicyRestriction").equals("1");
			// When nothing is stored yet, the default is the opposite of the new value, so the
			// first appearance always counts as a change. For example, config "1" with nothing
			// stored gives old false, and the branch runs.
			boolean oldRestrictPolicies = ClientProperties.get("PasswordSecurity.PolicyRestriction", !newRestrictPolicies);
			if (newRestrictPolicies != oldRestrictPolicies)
				{
				// This section only adds or removes the Password reason; any other reasons in the
				// stored list are kept as they are.
				EnumSet<PolicyRestrictionReasons> reasons = PolicyRestrictionReasons.parseList(ClientProperties.get("PolicyRestrictionReason", (String)null));
			  	if (newRestrictPolicies)
					{
					reasons.add(PolicyRestrictionReasons.Password);
					ClientProperties.set("PolicyRestriction", true);
			  		}
			  	else
					{
					// The global PolicyRestriction is lifted only when Password was its sole
					// reason. With reasons {Password, another}, it stays true and only Password is
					// dropped.
					if (reasons.contains(PolicyRestrictionReasons.Password) && reasons.size() == 1)
								ClientProperties.set("PolicyRestriction", false);
						reasons.remove(PolicyRestrictionReasons.Password);
					}
			  	// Both the rebuilt reason list and this section's own value are saved, so the next
			  	// pass sees no change unless the config value flips.
			  	ClientProperties.set("PolicyRestrictionReason", PolicyRestrictionReasons.buildList(reasons));
			  	ClientProperties.set("PasswordSecurity.PolicyRestriction", newRestrictPolicies);
				}
			}

		//Check to set maximum time till device is locked.
		if (hashMap.containsKey("PasswordSecurity.MaxTimeTillLock"))
			{
			String value = pullFromHash("PasswordSecurity.MaxTimeTillLock");
			// A missing stored value reads as "", so the first time the key appears it always
			// differs and is flagged. The comparison is exact string equality: with "300" stored,
			// config "300" raises no flag, while config "600" or "0300" raises the flag and is
			// stored.
			ClientProperties.get("PasswordSecurity.MaxTimeTillLock", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMaxTimeTillLock = true;
		  		ClientProperties.set("PasswordSecurity.MaxTimeTillLock", value);			
				}
			}
		else
			{
			// Without the key, the lock time is reset to "0" and flagged on every pass, unlike the
			// other settings, which are left alone when absent.
			m_bSetMaxTimeTillLock = true;
	  		ClientProperties.set("PasswordSecurity.MaxTimeTillLock", "0");						
			}
		
		//Check to set the time period after which password will expire.
		if (hashMap.containsKey("PasswordSecurity.PasswordExpirationTimout"))
			{			
			// Same compare-and-store pattern as the lock time, but an absent key changes nothing
			// here.
			String value = pullFromHash("PasswordSecurity.PasswordExpirationTimout");
			ClientProperties.get("PasswordSecurity.PasswordExpirationTimout", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
				m_bSetPassExpTimeout = true;
		  		ClientProperties.set("PasswordSecurity.PasswordExpirationTimout", value);							
				}
			}

		//Check to set password history length
		if (hashMap.containsKey("PasswordSecurity.PasswordHistoryLength"))
			{
			String value = pullFromHash("PasswordSecurity.PasswordHistoryLength");
			ClientProperties.get("PasswordSecurity.PasswordHistoryLength", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
				m_bSetPasswordHistory = true;
		  		ClientProperties.set("PasswordSecurity.PasswordHistoryLength", value);							
				}
			}
		
		//Check to set minimum number of symbols
		if (hashMap.containsKey("PasswordSecurity.MinPasswordSymbols"))
			{
			// The complexity, length, history and quality checks do not get one broadcast each.
			// checkPasswordSettings groups them, and setPasswordSettings sends them in a single
			// broadcast.
			String value = pullFromHash("PasswordSecurity.MinPasswordSymbols");
			ClientProperties.get("PasswordSecurity.MinPasswordSymbols", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMinPassSymbols = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordSymbols", value);							
				}
			}
		
		//Check to set minimum number of letters
		if (hashMap.containsKey("PasswordSecurity.MinPasswordLetters"))
			{				
			String value = pullFromHash("PasswordSecurity.MinPasswordLetters");
			ClientProperties.get("PasswordSecurity.MinPasswordLetters", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMinPassLetters = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordLetters", value);							
				}
			}
		
		//Check to set minimum number of lowercase
		if (hashMap.containsKey("PasswordSecurity.MinPasswordLowercase"))
			{
			String value = pullFromHash("PasswordSecurity.MinPasswordLowercase");
			ClientProperties.get("PasswordSecurity.MinPasswordLowercase", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMinPassLowercase = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordLowercase", value);							
				}
			}
		
		//Check to set minimum number of non-letters
		if (hashMap.containsKey("PasswordSecurity.MinPasswordNonLetter"))
			{				
			String value = pullFromHash("PasswordSecurity.MinPasswordNonLetter");
			ClientProperties.get("PasswordSecurity.MinPasswordNonLetter", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMinPassNonLetter = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordNonLetter", value);							
				}
			}
		
		//Check to set minimum number of numerals
		if (hashMap.containsKey("PasswordSecurity.MinPasswordNumeric"))
			{
			String value = pullFromHash("PasswordSecurity.MinPasswordNumeric");
			ClientProperties.get("PasswordSecurity.MinPasswordNumeric", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
		  		m_bSetMinPassNumeric = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordNumeric", value);							
				}
			}
		
		//Check to set minimum number of uppercase
		if(hashMap.containsKey("PasswordSecurity.MinPasswordUppercase"))
			{			
			String value = pullFromHash("PasswordSecurity.MinPasswordUppercase");
			ClientProperties.get("PasswordSecurity.MinPasswordUppercase", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
				m_bSetMinPassUppercase = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordUppercase", value);							
				}
			}
		
		//Check to set minimum length of password
		if (hashMap.containsKey("PasswordSecurity.MinPasswordLength"))
			{
			String value = pullFromHash("PasswordSecurity.MinPasswordLength");
			ClientProperties.get("PasswordSecurity.MinPasswordLength", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
				m_bSetMinPasswordLength = true;
		  		ClientProperties.set("PasswordSecurity.MinPasswordLength", value);							
				}
			}
		
		//Check to set maximum number of password attempts
		if (hashMap.containsKey("PasswordSecurity.MaxPasswordAttempts"))
			{
			// Max attempts has its own broadcast, separate from the grouped password settings.
			String value = pullFromHash("PasswordSecurity.MaxPasswordAttempts");
			ClientProperties.get("PasswordSecurity.MaxPasswordAttempts", sbTmp, "");
			String sTmp = sbTmp.toString();
			if(!sTmp.equals(value))
				{
				m_bSetMaxPasswordAttempts = true;
		  		ClientProperties.set("PasswordSecurity.MaxPasswordAttempts", value);							
				}
			}
		
		//Check to set password quality
		if (hashMap.containsKey( "PasswordSecurity.PasswordQuality" ))
			{
			// Quality is part of the grouped settings; a stored value of "None" comes from
			// clearPassword.
			String value = pullFromHash( "PasswordSecurity.PasswordQuality" );
			ClientProperties.get( "PasswordSecurity.PasswordQuality", sbTmp, "" );
			String sTmp = sbTmp.toString();
			if (!sTmp.equals(value))
				{
				m_bSetPasswordQuality = true;
		  		ClientProperties.set( "PasswordSecurity.PasswordQuality", value );						
				}
			}
		}
	
	/**
	 * Resets all pending-change flags (the camera flag is left untouched).
	 */
	private void clearFlags() 
		{
		this.m_bEncryptStorage = false;
		this.m_bClearPassword = false;
		this.m_bSetMaxTimeTillLock = false;
		this.m_bSetPassExpTimeout = false;
		this.m_bSetPasswordHistory = false;
			//Properties related to password complexity
		this.m_bSetMinPassSymbols = false;
		this.m_bSetMinPassLetters = false;
		this.m_bSetMinPassLowercase = false;
		this.m_bSetMinPassNonLetter = false;
		this.m_bSetMinPassNumeric = false;
		this.m_bSetMinPassUppercase = false;
		this.m_bSetMinPasswordLength = false;
		this.m_bSetMaxPasswordAttempts = false;
		this.m_bSetPasswordQuality = false;
		}
		
	private void encryptStorage() 
		{
		// Every device-admin request is an explicit broadcast to DeviceAdminController.Controller
		// with action "DEVICE_ADMIN". The receiver picks the operation from the integer "function"
		// extra, so the senders below differ only in that number and in any extras.
		Intent intent = new Intent( m_contextCallingApp, DeviceAdminController.Controller.class );
		intent.setAction("DEVICE_ADMIN");
		intent.putExtra("function", 13);
		m_contextCallingApp.sendBroadcast(intent);
		}

	private void clearPassword()
		{		
	  	//Clear password related properties.
	  	ClientProperties.set("PasswordSecurity.MinPasswordLength", "0");
	  	ClientProperties.set("PasswordSecurity.PasswordQuality", "None");
	  		
	  	Intent intent = new Intent(m_contextCallingApp, DeviceAdminController.Controller.class);
	  	intent.setAction("DEVICE_ADMIN");
	  	intent.putExtra("function",	2);
	  	m_contextCallingApp.sendBroadcast(intent);
	  	}
	
	   
	/**
	 * Sets maximum time till device locks, is invoked if the property "PasswordSecurity.MaxTimeTillLock" 
	 * changed or is missing from the configuration file.
	 */
	private void setMaxTimeTillLock() 
		{		
	  	Intent intent = new Intent(m_contextCallingApp, DeviceAdminController.Controller.class);
	  	intent.setAction("DEVICE_ADMIN");
	  	intent.putExtra("function",	14);
	  	m_contextCallingApp.sendBroadcast(intent);			
		}

	/**
	 * Sets the amount of time of the total time during which password
	 * can be active on the device, is invoked if the property 
	 * "PasswordSecurity.PasswordExpirationTimout" changed in the 
	 * configuration file.
	 */
	private void setPasswordExpirationTimeout() 
		{		
	  	Intent intent = new Intent(m_contextCallingApp, DeviceAdminController.Controller.class);
	  	intent.setAction("DEVICE_ADMIN");
	  	intent.putExtra("function",	15);
	  	m_contextCallingApp.sendBroadcast(intent);			
		}

	/**
	 * Sets the maximum number of failed password attempts, is invoked 
	 * if the property "PasswordSecurity.MaxPasswordAttempts" changed in 
	 * the configuration file.
	 */
	private void setMaxPasswordAttempts() 
		{		
	  	Intent intent = new Intent(m_contextCallingApp, DeviceAdminController.Controller.class);
	 	intent.setAction("DEVICE_ADMIN");
	  	intent.putExtra("function",	6);
	   	m_contextCallingApp.sendBroadcast(intent);
		}

	/**
	 * Applies the settings flagged by setConfiguration() and clears the flags afterwards.
	 */
	public void setPasswordProperties() 
		{
		// Requests go out in this fixed sequence: lock time, expiration, attempts, grouped
		// settings, clear password, encryption. Each request is sent only when its own flag is up.
		if (m_bSetMaxTimeTillLock)
			setMaxTimeTillLock();	
		if (m_bSetPassExpTimeout)
			setPasswordExpirationTimeout();	
		if (m_bSetMaxPasswordAttempts)
			setMaxPasswordAttempts();
		if (checkPasswordSettings())
			setPasswordSettings();
		if (m_bClearPassword)
			clearPassword();
		if (m_bEncryptStorage)
			encryptStorage();
		// Clearing afterwards keeps a second call from resending; the flags only come back through
		// setConfiguration.
		clearFlags();
		}
	
	private void setPasswordSettings()
		{
		// Records in ClientProperties that grouped password changes were requested; nothing in
		// this class resets it.
		ClientProperties.set("PasswordChangesPending", true);
		// The extras added below carry no new values, which setConfiguration already wrote to
		// ClientProperties. Each is a boolean telling the receiver which setting changed.
		Intent intent = new Intent(m_contextCallingApp, DeviceAdminController.Controller.class);
		intent.setAction("DEVICE_ADMIN");
		intent.putExtra("function", 5);
	
		//Add flags indicating setting of other password properties
		intent.putExtra("PasswordSecurity.PasswordQuality", m_bSetPasswordQuality);
		//Complex password properties.
		intent.putExtra("PasswordSecurity.MinPasswordSymbols", m_bSetMinPassSymbols);
		intent.putExtra("PasswordSecurity.MinPasswordLetters", m_bSetMinPassLetters);
		intent.putExtra("PasswordSecurity.MinPasswordLowercase", m_bSetMinPassLowercase);
		intent.putExtra("PasswordSecurity.MinPasswordNonLetter", m_bSetMinPassNonLetter);
		intent.putExtra("PasswordSecurity.MinPasswordNumeric", m_bSetMinPassNumeric);
		intent.putExtra("PasswordSecurity.MinPasswordUppercase", m_bSetMinPassUppercase);
		//Minimum password length.
		intent.putExtra("PasswordSecurity.MinPasswordLength", m_bSetMinPasswordLength);
		
		// History length rides in the same intent. Settings that did not change are sent as false
		// rather than omitted.
		intent.putExtra("PasswordSecurity.PasswordHistoryLength", m_bSetPasswordHistory);
		m_contextCallingApp.sendBroadcast(intent);
		}
		
	private boolean checkPasswordSettings()
		{
		// True if any of the nine settings sent together by setPasswordSettings changed. Lock
		// time, expiration and attempts are left out because each has its own request.
		return (m_bSetPasswordQuality ||
				//Complex password properties.
				m_bSetMinPassSymbols ||
				m_bSetMinPassLetters ||
				m_bSetMinPassLowercase ||
				m_bSetMinPassNonLetter ||
				m_bSetMinPassNumeric ||
				m_bSetMinPassUppercase ||
				//Minimum password length.
				m_bSetMinPasswordLength ||
				m_bSetPasswordHistory);
		}
	}
