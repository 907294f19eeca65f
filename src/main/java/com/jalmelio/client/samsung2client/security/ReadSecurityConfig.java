/*
 * Applies security entries from the parsed configuration. Certificate entries are queued in the
 * shared AKeyChain instance and installed only when installCertificates is called. The camera
 * setting, by contrast, is pushed to the device policy manager at once. setConfiguration must
 * therefore run before installCertificates, or nothing is queued.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

/**
 * Responsible for enforcing security related polices by certificate installations.
 * 
 *
 */
@SuppressWarnings("unused")
public class ReadSecurityConfig extends ReadConfigFile 
	{	
	private static final String SECURITY_TAG = "Security";
	private static final String CERTIFICATE_TAG = "Certificate";
	
	private AKeyChain mKeyChain = null;
	private Context mContext = null;
	
	/**
	 * @param filename Name of the configuration file from which Security properties are to be read.
	 * @param context Application context calling this class
	 */
	public ReadSecurityConfig(String filename, Context context) 
		{
		super(filename);
		mContext = context;
		mKeyChain = AKeyChain.getInstance(); 
		}
	
	@Override
    public void setConfiguration() 
		{
		// Certificates come from hashCombo, which holds several values per key, unlike the
		// single-value hashMap used for the camera setting.
		if (hashCombo.containsKey("AndroidCertificate.Certificate"))
			{
			ArrayList <String> certData = pullFromCombo("AndroidCertificate.Certificate");
						
			/* Queues each certificate in the keychain for later installation */			
			for (String cert : certData)
				mKeyChain.pendingCert(cert);					
			}
		if (hashMap.containsKey("PasswordSecurity.DisableCamera"))
			{
			String value = pullFromHash("PasswordSecurity.DisableCamera");
			ALog.i(SECURITY_TAG, "Setting disable Camera: " + value);
			// Only "1" disables the camera; any other value re-enables it.
			boolean disableCamera = value.equals("1");
			
			ADevicePolicyManager mDPM;
			ComponentName mCompName;
			// Failures are logged and swallowed, so a device without policy support leaves the
			// camera unchanged. NoClassDefFoundError is an Error and escapes catch (Exception), so
			// it needs its own catch.
			try
				{
				mDPM = new ADevicePolicyManager(mContext.getSystemService(Context.DEVICE_POLICY_SERVICE));
				mCompName = new ComponentName(mContext, DeviceAdminController.class);
				if (mDPM != null && mDPM.isSupported())
					mDPM.setCameraDisabled(mCompName, disableCamera);
				}
			catch (NullPointerException e)
				{
				ALog.e(SECURITY_TAG,"NullPointerException: " + e.getMessage());
				}
			catch (NoClassDefFoundError e)
				{
				ALog.e(SECURITY_TAG,"NoClassDefFoundError: " + e.getMessage());
				}
			catch (Exception e)
				{
				ALog.e(SECURITY_TAG,"Exception: " + e.getMessage());
				}
			}
		}
	

	public void installCertificates() 
		{
		this.mKeyChain.installCertificates();		
		}
	}
