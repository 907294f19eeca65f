/*
 * Turns comma-separated VPN definitions into LG MDM VPN profiles and keeps the device in step with
 * them. Each public parse method checks that the LG MDM manager loaded, reloads its per-type
 * record map from ClientProperties when that map is null or empty, and splits and counts the
 * fields. It then fills an LGMDMVpnProfile with a numeric type code and passes it to handleVPN,
 * together with the leading ID and a SHA-256 hash of the whole input. handleVPN uses the type code
 * to pick the map, then adds, modifies, deletes or skips the device profile by comparing the
 * stored name and hash for that ID. writeOutHashmap saves the map back under the same property key
 * and empties it, which is why the next parse reloads it. The type codes 0 to 6 must agree across
 * the parse methods, handleVPN and writeOutHashmap.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMVpnProfile;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on bSupported, a flag from LGPolicyBase; the constructor sets it, and each parse method
 * and getVPNs read it through isSupported before touching mLGMDMManager.
 */
public class LGVPNPolicy extends LGPolicyBase
{
	private static final String TAG = "LG";
	private Context mContext = null;
	/**
	 * Admin component passed as the caller on every LGMDMManager add, modify, delete and enumerate
	 * call in this class.
	 */
	private ComponentName mCompName = null; 
	/**
	 * Stays null when the LG library is missing; the parse methods and getVPNs reach it only after
	 * isSupported returns true.
	 */
	private LGMDMManager mLGMDMManager = null;
	
	/**
	 * Per-type maps from ID to the name and input hash last applied. Type codes map to fields as 0
	 * PPTP, 1 L2TP_IPSEC_PSK, 2 L2TP_IPSEC, 3 IPSEC_PSK, 4 IPSEC_CRT, 5 IPSEC_EAP, 6
	 * IPSEC_HYBRID_RSA. Each map is loaded lazily by its parse method and emptied by
	 * writeOutHashmap after saving, so between calls it holds nothing.
	 */
	private HashMap<String, VPNInfo> mPPTP_Data = null;
	private HashMap<String, VPNInfo> mL2TP_IPSEC_Data = null;
	private HashMap<String, VPNInfo> mL2TP_IPSEC_PSK_Data = null;
	private HashMap<String, VPNInfo> mIPSEC_CRT_Data = null;
	private HashMap<String, VPNInfo> mIPSEC_PSK_Data = null;
	private HashMap<String, VPNInfo> mIPSEC_EAP_Data = null;
	private HashMap<String, VPNInfo> mIPSEC_HYBRID_RSA_Data = null;
	
	public LGVPNPolicy(Context ctx)
	{
		mContext = ctx;
		mCompName = new ComponentName(mContext, DeviceAdminController.class);
		bSupported = false;
		
		// getInstance is guarded because, on devices without the LG MDM library, resolving the
		// class throws NoClassDefFoundError; any failure, or a null instance, leaves bSupported
		// false.
		try {
			mLGMDMManager = LGMDMManager.getInstance();

			if (mLGMDMManager != null) {
				bSupported = true;
			}
		}
		catch (NoClassDefFoundError e) {
			ALog.e(TAG, "NoClassDefFoundError: " + e.getMessage());
		}
		catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		}
		catch (Throwable t) {
			ALog.e(TAG, "Throwable: ", t);
		}
	}
	
	@Override
	public boolean isSupported()
	{
		// Logs on every call, so each parse and each getVPNs call writes one support line.
		if (bSupported) {
			ALog.i(TAG, "LG VPN Manager supported");
		} else {
			ALog.e(TAG, "LG VPN Manager not supported");
		}
		
		return bSupported;
	}
	
	/**
	 * Produces the change-detection fingerprint: SHA-256 of the input's bytes in the platform
	 * default charset, Base64 encoded without line breaks. A 32-byte digest encodes to 44
	 * characters ending in one '=' pad. Base64 output never contains '~' or ':', so the hash can
	 * sit unencoded inside the stored record format. Any failure is logged and null is returned.
	 */
	private String getHash(String data)
	{	
		MessageDigest md = null;
		String hashString = null;
		
		try {
			md = MessageDigest.getInstance("SHA256");
			md.update(data.getBytes());
			byte[] dataBuffer = md.digest();
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			// Closing the Base64 stream flushes the last padded group into ba, so ba must be read
			// only after close.
			Base64OutputStream b64Output = new Base64OutputStream(ba,Base64.NO_WRAP);
			b64Output.write(dataBuffer);
			b64Output.close();
			hashString = ba.toString();
		}
		catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());	
		}
		
		return hashString;
	}
	
	/**
	 * Expects nine fields: ID, name, server, username, password, pre-shared secret, IKE ID type
	 * name, IKE ID value and IKE group name. An empty name field means delete, which handleVPN
	 * decides. String.split drops trailing empty strings, so input ending in empty fields comes up
	 * short and is rejected by the count check.
	 */
	public void parseIPSEC_PSK_VPN(String value) {
		
		try {
			if (!isSupported()) {
				return;
			}
				
			// The map must be loaded before handleVPN runs, because handleVPN reads this field by
			// type code; once an earlier call has saved and emptied it, this reloads the saved
			// records from storage.
			if (mIPSEC_PSK_Data == null || mIPSEC_PSK_Data.isEmpty()) {
				mIPSEC_PSK_Data = getStoredVPNData("LG_IPSEC_PSK_Data");
			}	
			
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			String name = null;
			
			LGMDMVpnProfile ipsecPskProfile = null;
			
			if (values.length == 9) {
				// The hash covers the whole raw string, ID included, so a change to any field,
				// even added spaces, marks the profile as changed.
				dataHash = getHash(value);
				
				jalmelioID = values[0];
				name = values[1];
			
				ipsecPskProfile = new LGMDMVpnProfile();
				ipsecPskProfile.name = name;
				ipsecPskProfile.server = values[2];
				ipsecPskProfile.username = values[3];
				ipsecPskProfile.password = values[4];
				ipsecPskProfile.ipsecSecret = values[5];
				// Unknown type or group names do not reject the profile; they fall back to the
				// defaults chosen in the mapping helpers.
				ipsecPskProfile.ikeIdType = getIPSEC_IKE_ID_Type(values[6]);
				ipsecPskProfile.IkeIdValue = values[7];
				ipsecPskProfile.ikeGroup = getIPSEC_GROUP_Type(values[8]);

				// IPSEC PSK
				ipsecPskProfile.type = 3;
				
				// Type code 3, set above, selects mIPSEC_PSK_Data in handleVPN and the
				// LG_IPSEC_PSK_Data key in writeOutHashmap, matching the key loaded at the top of
				// this method.
				ipsecPskProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_PSK_TEMPLATE_V1;

				handleVPN(ipsecPskProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse IPSEC-PSK VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Expects seven fields: ID, name, server, username, password, user certificate and CA
	 * certificate. Type code 4 routes the profile to mIPSEC_CRT_Data.
	 */
	public void parseIPSEC_CRT_VPN(String value) {
		
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mIPSEC_CRT_Data == null || mIPSEC_CRT_Data.isEmpty()) {
				mIPSEC_CRT_Data = getStoredVPNData("LG_IPSEC_CRT_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			
			LGMDMVpnProfile ipsecCrtProfile = null;
			
			if (values.length == 7) {
				dataHash = getHash(value);
				
				jalmelioID = values[0];
		
				ipsecCrtProfile = new LGMDMVpnProfile();
				ipsecCrtProfile.name = values[1];
				ipsecCrtProfile.server = values[2];
				ipsecCrtProfile.username = values[3];
				ipsecCrtProfile.password = values[4];
				ipsecCrtProfile.ipsecUserCert = values[5];
				ipsecCrtProfile.ipsecCaCert = values[6];

				// IPSEC CRT
				ipsecCrtProfile.type = 4;
				
				ipsecCrtProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_CRT_TEMPLATE_V1;

				handleVPN(ipsecCrtProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse IPSEC-CRT VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Matches the name case-insensitively against the IKE ID enum names. An unrecognised name is
	 * logged, a null name throws inside the try and is logged, and both return the email-address
	 * default.
	 */
	private LGMDMVpnProfile.IPSEC_IKE_ID_TYPES getIPSEC_IKE_ID_Type(String sData) {

		LGMDMVpnProfile.IPSEC_IKE_ID_TYPES retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS;

		try {
			
			if(sData.equalsIgnoreCase("IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS")){
				retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS;
			}
			else if(sData.equalsIgnoreCase("IPSEC_IKE_ID_TYPE_DN")){
				retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_DN;
			}
			else if(sData.equalsIgnoreCase("IPSEC_IKE_ID_TYPE_DNS")){
				retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_DNS;
			}
			else if(sData.equalsIgnoreCase("IPSEC_IKE_ID_TYPE_IP")){
				retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_IP;
			}
			else if(sData.equalsIgnoreCase("IPSEC_IKE_ID_TYPE_KEY_ID")){
				retType = LGMDMVpnProfile.IPSEC_IKE_ID_TYPES.IPSEC_IKE_ID_TYPE_KEY_ID;
			}
			else{
				ALog.e(TAG, "Invalid IPSEC_IKE_ID Type: " + sData);	
			}
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	/**
	 * Maps the group field of the two PSK formats. Only the listed numbered group names match.
	 * "IKE_GROUP_TYPE_AUTO" has no branch here, so it is logged as invalid yet still returns the
	 * AUTO default, as any unknown or null input does.
	 */
	private LGMDMVpnProfile.IKE_GROUP_TYPES getIPSEC_GROUP_Type(String sData) {

		LGMDMVpnProfile.IKE_GROUP_TYPES retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_1")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_1;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_2")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_2;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_5")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_5;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_14")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_14;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_15")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_15;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_16")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_16;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_17")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_17;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_18")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_18;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_19")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_19;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_20")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_20;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_21")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_21;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_22")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_22;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_23")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_23;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_24")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_24;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_25")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_25;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_26")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_26;
			}
			else{
				ALog.e(TAG, "Invalid IKE_GROUP Type: " + sData);	
			}
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	
	/**
	 * Uses the same nine-field layout as parseIPSEC_PSK_VPN: ID, name, server, username, password,
	 * secret, IKE ID type, IKE ID value and group.
	 */
	public void parseL2TP_IPSEC_PSK_VPN(String value) {
		
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mL2TP_IPSEC_PSK_Data == null || mL2TP_IPSEC_PSK_Data.isEmpty()) {
				mL2TP_IPSEC_PSK_Data = getStoredVPNData("LG_L2TP_IPSEC_PSK_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			String name = null;
			
			LGMDMVpnProfile l2tpIpsecPskProfile = null;
			
			if (values.length == 9) {
				dataHash = getHash(value);
				
				jalmelioID = values[0];
				name = values[1];
			
				l2tpIpsecPskProfile = new LGMDMVpnProfile();
				l2tpIpsecPskProfile.name = name;
				l2tpIpsecPskProfile.server = values[2];
				l2tpIpsecPskProfile.username = values[3];
				l2tpIpsecPskProfile.password = values[4];
				l2tpIpsecPskProfile.ipsecSecret = values[5];
				l2tpIpsecPskProfile.ikeIdType = getIPSEC_IKE_ID_Type(values[6]);
				l2tpIpsecPskProfile.IkeIdValue = values[7];
				l2tpIpsecPskProfile.ikeGroup = getIPSEC_GROUP_Type(values[8]);

				// L2TP IPSEC PSK
				l2tpIpsecPskProfile.type = 1;
				
				// Shares the plain PSK template; only type code 1 separates the two formats, and
				// it selects mL2TP_IPSEC_PSK_Data and the LG_L2TP_IPSEC_PSK_Data key.
				l2tpIpsecPskProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_PSK_TEMPLATE_V1;

				handleVPN(l2tpIpsecPskProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse L2TP-IPSEC-PSK VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	

	/**
	 * Maps the EAP format's ninth field; unknown or null names yield AUTO.
	 */
	private LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES getIPSEC_Encryption_Type(String sData) {

		LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_3DES_CBC")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_3DES_CBC;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AUTO")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AUTO;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CBC_128")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CBC_128;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CBC_192")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CBC_192;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CBC_256")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CBC_256;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CTR_128")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CTR_128;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CTR_192")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CTR_192;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_CTR_256")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_CTR_256;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_GCM_128")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_GCM_128;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_GCM_192")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_GCM_192;
			}
			else if(sData.equalsIgnoreCase("IPSEC_ENCRYPTION_TYPE_AES_GCM_256")){
				retType = LGMDMVpnProfile.IPSEC_ENCRYPTION_TYPES.IPSEC_ENCRYPTION_TYPE_AES_GCM_256;
			}			
			else{
				ALog.e(TAG, "Invalid IPSEC_ENCRYPTION_TYPES Type: " + sData);	
			}
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	/**
	 * Maps the EAP format's tenth field; unknown or null names yield AUTO.
	 */
	private LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES getIPSEC_Integrity_Type(String sData) {

		LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_AUTO")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_AUTO;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_AES_XCBC_MAC_96_IKEV2_ONLY")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_AES_XCBC_MAC_96_IKEV2_ONLY;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_HMAC_MD5_96")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_HMAC_MD5_96;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_HMAC_SHA1_96")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_HMAC_SHA1_96;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_HMAC_SHA_256_128")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_HMAC_SHA_256_128;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_HMAC_SHA_384_192")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_HMAC_SHA_384_192;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_HMAC_SHA_512_256")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_HMAC_SHA_512_256;
			}
			else if(sData.equalsIgnoreCase("IPSEC_INTEGRITY_TYPE_NULL")){
				retType = LGMDMVpnProfile.IPSEC_INTEGRITY_TYPES.IPSEC_INTEGRITY_TYPE_NULL;
			}			
			else{
				ALog.e(TAG, "Invalid IPSEC_INTEGRITY_TYPES Type: " + sData);	
			}
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	/**
	 * Maps the EAP format's thirteenth field; any name without a branch, or a null, yields AUTO.
	 */
	private LGMDMVpnProfile.IKE_ENCRYPTION_TYPES getIKE_Encryption_Type(String sData) {

		LGMDMVpnProfile.IKE_ENCRYPTION_TYPES retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AUTO")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AUTO;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_3DES_CBC")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_3DES_CBC;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_CBC_192")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_CBC_192;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_CBC_256")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_CBC_256;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_CTR_128")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_CTR_128;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_CTR_192")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_CTR_192;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_CTR_256")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_CTR_256;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_GCM_128")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_GCM_128;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_GCM_192")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_GCM_192;
			}
			else if(sData.equalsIgnoreCase("IKE_ENCRYPTION_TYPE_AES_GCM_256")){
				retType = LGMDMVpnProfile.IKE_ENCRYPTION_TYPES.IKE_ENCRYPTION_TYPE_AES_GCM_256;
			}
			else
				ALog.e(TAG, "Invalid IKE_ENCRYPTION_TYPES Type: " + sData);			
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	/**
	 * Maps the EAP format's fourteenth field; unknown or null names yield AUTO.
	 */
	private LGMDMVpnProfile.IKE_INTEGRITY_TYPES getIKE_Integrity_Type(String sData) {

		LGMDMVpnProfile.IKE_INTEGRITY_TYPES retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_AES_XCBC_MAC_96_IKEV2_ONLY")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_AES_XCBC_MAC_96_IKEV2_ONLY;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_HMAC_MD5_96")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_HMAC_MD5_96;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_HMAC_SHA1_96")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_HMAC_SHA1_96;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_HMAC_SHA_256_128")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_HMAC_SHA_256_128;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_HMAC_SHA_384_192")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_HMAC_SHA_384_192;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_HMAC_SHA_512_256")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_HMAC_SHA_512_256;
			}
			else if(sData.equalsIgnoreCase("IKE_INTEGRITY_TYPE_AUTO")){
				retType = LGMDMVpnProfile.IKE_INTEGRITY_TYPES.IKE_INTEGRITY_TYPE_AUTO;
			}
			else
				ALog.e(TAG, "Invalid IKE_ENCRYPTION_TYPES Type: " + sData);			
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	/**
	 * Maps the EAP format's fifteenth field. Unlike getIPSEC_GROUP_Type it matches
	 * "IKE_GROUP_TYPE_AUTO" explicitly; unknown or null names still yield AUTO.
	 */
	private LGMDMVpnProfile.IKE_GROUP_TYPES getIKE_Group_Type(String sData) {

		LGMDMVpnProfile.IKE_GROUP_TYPES retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_AUTO;

		try {
			
			if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_AUTO")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_AUTO;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_1")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_1;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_2")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_2;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_5")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_5;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_14")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_14;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_15")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_15;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_16")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_16;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_17")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_17;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_18")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_18;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_19")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_19;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_20")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_20;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_21")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_21;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_22")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_22;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_23")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_23;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_24")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_24;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_25")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_25;
			}
			else if(sData.equalsIgnoreCase("IKE_GROUP_TYPE_GROUP_26")){
				retType = LGMDMVpnProfile.IKE_GROUP_TYPES.IKE_GROUP_TYPE_GROUP_26;
			}
			else
				ALog.e(TAG, "Invalid IKE_ENCRYPTION_TYPES Type: " + sData);			
		}catch(Exception e)
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
		
		return retType;
	}
	
	
//	1.	Jalmelio ID (Unique Identifier)
//	2.	VPN Name
//	3.	Server Name / Host
//	4.	IKE ID Value
//	5.	IKE ID Type
//	6.	CA Certificate
//	7.	Username
//	8.	Password
//	9.	IPSEC Encryption Type
//	10.	IPSEC Integrity Type
//	11.	Perfect Forward Secrecy  Enabled(1)
//	12.	MOBIKE  Enabled(1)
//	13.	IKE Encryption Type
//	14.	IKE Integrity Type
//	15.	IKE Diffie-Hellman Group Type
	
	public void parseIPSEC_EAP_VPN (String value) {
		
		// The fields arrive in the order of the list above, which differs from the PSK layouts:
		// the IKE ID value comes before its type and the CA certificate follows them. Type code 5
		// routes the profile to mIPSEC_EAP_Data.
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mIPSEC_EAP_Data == null || mIPSEC_EAP_Data.isEmpty()) {
				mIPSEC_EAP_Data = getStoredVPNData("LG_IPSEC_EAP_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			String name = null;
			
			LGMDMVpnProfile ipsecEAPProfile = null;
			
			if (values.length == 15) {
				dataHash = getHash(value);
				
				jalmelioID = values[0];
				name = values[1];
			
				ipsecEAPProfile = new LGMDMVpnProfile();
				ipsecEAPProfile.name = name;
				ipsecEAPProfile.server = values[2];
				ipsecEAPProfile.IkeIdValue = values[3];
				ipsecEAPProfile.ikeIdType = getIPSEC_IKE_ID_Type(values[4]);
				ipsecEAPProfile.ipsecCaCert = values[5];
				ipsecEAPProfile.username = values[6];
				ipsecEAPProfile.password = values[7];

				// IPSEC EAP
				ipsecEAPProfile.type = 5;
				
				ipsecEAPProfile.ipsecEncryption = getIPSEC_Encryption_Type(values[8]);
				ipsecEAPProfile.ipsecIntegrity = getIPSEC_Integrity_Type(values[9]);
				// Only the exact string "1" turns on forward secrecy or MOBIKE; "true", "yes" or "
				// 1" all give false.
				ipsecEAPProfile.ipsecPerfectForwardSecrecy = values[10].equals("1")? true:false;
				ipsecEAPProfile.ikeMobike = values[11].equals("1")? true:false;
				ipsecEAPProfile.ikeEncryption = getIKE_Encryption_Type(values[12]);
				ipsecEAPProfile.ikeIntegrity = getIKE_Integrity_Type(values[13]);
				ipsecEAPProfile.ikeGroup = getIKE_Group_Type(values[14]);

				handleVPN(ipsecEAPProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse IPSEC-EAP-VPN VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Expects ten fields: ID, name, server, CA certificate, server certificate, username,
	 * password, search domains, DNS servers and routes. Every comma splits a field, so none of
	 * these values, lists included, can contain a comma. Type code 6 routes the profile to
	 * mIPSEC_HYBRID_RSA_Data.
	 */
	public void parseIPSEC_HYBRID_RSA_VPN (String value) {
		
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mIPSEC_HYBRID_RSA_Data == null || mIPSEC_HYBRID_RSA_Data.isEmpty()) {
				mIPSEC_HYBRID_RSA_Data = getStoredVPNData("LG_IPSEC_HYBRID_RSA_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			String name = null;
			
			LGMDMVpnProfile ipsecHybridRSAProfile = null;
			
			if (values.length == 10) {
				dataHash = getHash(value);
				
				jalmelioID = values[0];
				name = values[1];
			
				ipsecHybridRSAProfile = new LGMDMVpnProfile();
				ipsecHybridRSAProfile.name = name;
				// IPSEC HYBRID RSA
				ipsecHybridRSAProfile.type = 6;
				ipsecHybridRSAProfile.server = values[2];
				ipsecHybridRSAProfile.ipsecCaCert = values[3];
				ipsecHybridRSAProfile.ipsecServerCert = values[4];
				ipsecHybridRSAProfile.username = values[5];
				ipsecHybridRSAProfile.password = values[6];
				ipsecHybridRSAProfile.searchDomains = values[7];
				ipsecHybridRSAProfile.dnsServers = values[8];
				ipsecHybridRSAProfile.routes = values[9];
				
				handleVPN(ipsecHybridRSAProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse IPSEC-HYBRID-RSA VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Uses the same seven-field layout and template as parseIPSEC_CRT_VPN; type code 2 sends it to
	 * mL2TP_IPSEC_Data and the LG_L2TP_IPSEC_Data key.
	 */
	public void parseL2TP_IPSEC_VPN(String value) {
		
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mL2TP_IPSEC_Data == null || mL2TP_IPSEC_Data.isEmpty()) {
				mL2TP_IPSEC_Data = getStoredVPNData("LG_L2TP_IPSEC_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			String name = null;
			
			LGMDMVpnProfile l2tpIpsecProfile = null;
			
			if (values.length == 7) {
				dataHash = getHash(value);
				
				jalmelioID = values[0];
				name = values[1];
			
				l2tpIpsecProfile = new LGMDMVpnProfile();
				l2tpIpsecProfile.name = name;
				l2tpIpsecProfile.server = values[2];
				l2tpIpsecProfile.username = values[3];
				l2tpIpsecProfile.password = values[4];
				l2tpIpsecProfile.ipsecUserCert = values[5];
				l2tpIpsecProfile.ipsecCaCert = values[6];

				// L2TP IPSEC CRT
				l2tpIpsecProfile.type = 2;
				
				l2tpIpsecProfile.template = LGMDMVpnProfile.TEMPLATES.IPSEC_CRT_TEMPLATE_V1;

				handleVPN(l2tpIpsecProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse L2TP-IPSEC VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Expects six fields: ID, name, server, username, password and an MPPE flag. Type code 0
	 * routes the profile to mPPTP_Data.
	 */
	public void parsePPTP_VPN(String value)
	{
		try {
			if (!isSupported()) {
				return;
			}
				
			if (mPPTP_Data == null || mPPTP_Data.isEmpty()) {
				mPPTP_Data = getStoredVPNData("LG_PPTP_Data");
			}	
		
			String[] values = value.split(",");
			String dataHash = null;
			String jalmelioID = null;
			
			LGMDMVpnProfile pptpProfile = null;
			
			if (values.length == 6) {
				// Generate hash value for comparison
				dataHash = getHash(value);
				
				jalmelioID = values[0];
			
				pptpProfile = new LGMDMVpnProfile();
				pptpProfile.name = values[1];
				pptpProfile.server = values[2];
				pptpProfile.username = values[3];
				pptpProfile.password = values[4];
				
				// PPTP
				pptpProfile.type = 0;
				// MPPE is on for "YES" in any letter case; any other text, including "1" or
				// "true", turns it off.
				pptpProfile.mppe = values[5].equalsIgnoreCase("YES");
				
				handleVPN(pptpProfile, jalmelioID, dataHash);
			}		
			else {
				ALog.e(TAG, "Parse PPTP VPN: Invalid value count (" + values.length + ")");
				return;
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}	
	}
	
	/**
	 * Reconciles one parsed profile against the stored record for its ID. An empty name means
	 * delete, an unknown ID means add, an unchanged hash means skip, and a changed hash means
	 * modify when the name is the same, or delete and add when it differs. The map is saved on
	 * every path. Example: the record for ID 7 holds "Office" with hash H1, and new input
	 * "7,Office2,..." hashes to H2, so the old profile is deleted, Office2 is added, and the
	 * record becomes (7, Office2, H2).
	 */
	public void handleVPN(LGMDMVpnProfile profile, String jalmelioID, String dataHash) {
		
		HashMap<String, VPNInfo> vpnData = null;
		int vpnType = profile.type;
		
		if (vpnType == 0)	{
			vpnData = mPPTP_Data;
		}
		else if (vpnType == 2) {
			vpnData = mL2TP_IPSEC_Data;
		}
		else if (vpnType == 4){
			vpnData = mIPSEC_CRT_Data;
		}
		else if (vpnType == 3){
			vpnData = mIPSEC_PSK_Data;
		}
		else if (vpnType == 1){
			vpnData = mL2TP_IPSEC_PSK_Data;
		}
		else if (vpnType == 5){
			vpnData = mIPSEC_EAP_Data;
		}
		else if (vpnType == 6){
			vpnData = mIPSEC_HYBRID_RSA_Data;
		}
		
		// A delete request is an input with an empty name field, such as "7,,host,user,pass,NO"
		// for PPTP; the stored name is used to find the device profile, since the request carries
		// none.
		if (profile.name.length() == 0 ) {
			
			if (vpnData.containsKey(jalmelioID)) {
				String vpnName = vpnData.get(jalmelioID).getName();
				// deleteVPN does nothing if no device profile has that name, but the record is
				// still removed and saved.
				deleteVPN(vpnName);
				
				vpnData.remove(jalmelioID);
			}
			else {
				ALog.e(TAG, "Jalmelio ID not found in " + profile.name + " Stored Data: " + jalmelioID);
			}
		}
		else
		{
			if (vpnData.containsKey(jalmelioID)) {
				VPNInfo info = vpnData.get(jalmelioID);
				
				// An identical resend produces the same hash, so it is skipped without any call to
				// the device.
				boolean hashChanged = !(dataHash.equals(info.getHash()));
								
				if (hashChanged) {
					
					// Names compare case-sensitively here, while deleteVPN's lookup ignores case.
					// Renaming "Office" to "office" therefore takes the delete-and-add path, and
					// the delete still finds the old profile.
					if (profile.name.equals(info.getName())) {
						
						// The full new profile goes to the device, and the record is then replaced
						// so the new hash is remembered.
						mLGMDMManager.modifyVpnProfile(mCompName, profile);
						
						LGMDMVpnProfile nProfile = new LGMDMVpnProfile();
						nProfile.name = profile.name;
						nProfile.server = profile.server;
						nProfile.username = profile.username;
						nProfile.password = profile.password;
						
						nProfile.mppe = profile.mppe;
						nProfile.type = profile.type;
						
						nProfile.ipsecSecret = profile.ipsecSecret;
						nProfile.ikeIdType = profile.ikeIdType;
						nProfile.IkeIdValue = profile.IkeIdValue;
						nProfile.ikeGroup = profile.ikeGroup;
						
						nProfile.template = profile.template;						
						
						vpnData.remove(jalmelioID);
						vpnData.put(jalmelioID, new VPNInfo(jalmelioID, profile.name, dataHash));
					}
					else {
						// Name changed: delete and re-add
						deleteVPN(info.getName());
						vpnData.remove(jalmelioID);
						ALog.i(TAG, "Deleted VPN : " + profile.name);
						
						// If addVPN throws, handleVPN exits before writeOutHashmap, so
						// ClientProperties keeps the previous record for this ID.
						addVPN(profile);
						ALog.i(TAG, "Add VPN Successful");
						
						vpnData.remove(jalmelioID);
						vpnData.put(jalmelioID, new VPNInfo(jalmelioID, profile.name, dataHash));
					}				
				}
				else {
					ALog.i(TAG, "Hashes match: No need to update VPN");
				}
			}
			else {				
				// The record is stored only after the add call returns, so a thrown add leaves no
				// record for the new ID.
				addVPN(profile);

				vpnData.put(jalmelioID, new VPNInfo(jalmelioID, profile.name, dataHash));
			}
		}
		
		// Write out all the VPN data to the ClientProperties
		writeOutHashmap(vpnType, vpnData);
	}
	
	/**
	 * Rebuilds a type's map from the property string written by writeOutHashmap: records separated
	 * by ':', each shaped "A~~B~H", where A is the Base64 ID, B is the Base64 name and H is the
	 * hash. Splitting that shape on '~' gives four pieces, and the empty second piece is ignored;
	 * records with any other piece count are dropped silently. The trailing ':' after the last
	 * record adds no record, because split discards trailing empties. A missing key or any
	 * exception gives an empty map, never null.
	 */
	private HashMap<String,VPNInfo> getStoredVPNData(String vpnType) {
		
		HashMap<String, VPNInfo> vpnData = new HashMap<String, VPNInfo>();
		
		try {
			String dataString = ClientProperties.get(vpnType, null);
			
			if (dataString != null) {
			
				String[] vpnInfo = dataString.split(":");
				
				for (int i = 0; i < vpnInfo.length; i++ ) {
					String[] dataPieces = vpnInfo[i].split("~");
					
					if (dataPieces.length == 4) {
						// Decoding with the platform default charset mirrors the getBytes call in
						// VPNInfo.toString, so IDs and names round-trip on the same device.
						String jalmelioID = new String(Base64.decode(dataPieces[0], Base64.NO_WRAP));
						String name = new String(Base64.decode(dataPieces[2], Base64.NO_WRAP));
						String hash = dataPieces[3];
					
						VPNInfo vpn = new VPNInfo(jalmelioID, name, hash);
						vpnData.put(jalmelioID, vpn);

						ALog.i(TAG, vpnType + " Clear Info (" + i + "): " + vpn.toClearString());
						ALog.i(TAG, vpnType + " Info (" + i + "): " + vpn.toString());
					}
				}
			}
		}
		catch(Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());	
		}
	
		return vpnData;
	}
	
	private void addVPN(LGMDMVpnProfile profile) {
		mLGMDMManager.addVpnProfile(mCompName, profile);
	}
	
	/**
	 * Enumerates the device profiles and returns the first whose name matches ignoring case, or
	 * null when none match or the enumeration returns null.
	 */
	private LGMDMVpnProfile getVPN(String name) {
		
		LGMDMVpnProfile profile = null;		
		List<LGMDMVpnProfile> vpnList = mLGMDMManager.enumVpnProfile(mCompName);
		
		if (vpnList != null) {
			
			for (int j = 0; j < vpnList.size(); j++) {
				
				if (name.equalsIgnoreCase(vpnList.get(j).name)) {
					profile = vpnList.get(j);
					break;	
				}
			}
		}
		
		return profile;
	}
	
	/**
	 * Deletion works by name lookup, so if two device profiles differ only in case, the one listed
	 * first is removed.
	 */
	private void deleteVPN(String name) {
		
		LGMDMVpnProfile profile = getVPN(name);
		
		if (profile != null) {
			mLGMDMManager.deleteVpnProfile(mCompName, profile);
		}
	}
	
	/**
	 * Returns the VPN profiles enumerated by the LG MDM manager
	 * @return List of LGMDMVpnProfile(s), or null if not supported
	 */
	public List<LGMDMVpnProfile> getVPNs() {
		
		List<LGMDMVpnProfile> vpns = null;		
		
		if (isSupported()) {
			vpns = mLGMDMManager.enumVpnProfile(mCompName);
		}	
		
		return vpns;
	}
	
	/**
	 * Serialises the map into ':'-terminated records using VPNInfo.toString and stores the result
	 * under the property key for the type code; these are the same keys the parse methods load. An
	 * empty map stores an empty string, which getStoredVPNData reads back as no records, since ""
	 * splits into one piece that fails the four-piece check.
	 */
	private void writeOutHashmap(int type, HashMap<String,VPNInfo> data)
	{
		if (data != null){
			try
			{
			
				String dataString = "";
				Iterator<?> it = data.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry pairs = (Map.Entry)it.next();
			        dataString = dataString + pairs.getValue().toString() + ":";
			        // Removing each entry as it is written leaves the map empty afterwards.
			        // Without this, the lazy-load check in the parse methods would keep using this
			        // map instead of reloading the saved one.
			        it.remove();
			    }
	
			    // An unrecognised type code still builds the string but stores nothing.
			    if (type == 0)
			    	ClientProperties.set("LG_PPTP_Data", dataString);
			    else if (type == 2)
			    	ClientProperties.set("LG_L2TP_IPSEC_Data", dataString);
			    else if (type == 1)
			    	ClientProperties.set("LG_L2TP_IPSEC_PSK_Data", dataString);
			    else if (type == 4)
			    	ClientProperties.set("LG_IPSEC_CRT_Data", dataString);
			    else if (type == 3)
			    	ClientProperties.set("LG_IPSEC_PSK_Data", dataString);
			    else if (type == 5)
			    	ClientProperties.set("LG_IPSEC_EAP_Data", dataString);
			    else if (type == 6)
			    	ClientProperties.set("LG_IPSEC_HYBRID_RSA_Data", dataString);
			    
			    
			    ALog.i(TAG, "Saved out '" + dataString + "' to ''");
			}
			catch(Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Record for one applied profile: its ID, the name sent to the device, and the input hash used
	 * to detect later changes.
	 */
	public class VPNInfo {
		
		private String mJalmelioID = null;
		private String mName = null;
		private String mHash = null;
		
		public static final String SEPARATOR = "~";
		
		public VPNInfo(String jalmelioID, String name, String dataHash) {
			
			mJalmelioID = jalmelioID;
			mName = name;
			mHash = dataHash;
		}
		
		public String getJalmelioID() {
			return mJalmelioID;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getHash() {
			return mHash;
		}
		
		@Override
		public String toString() {
			// Produces the "A~~B~H" layout that getStoredVPNData expects. The ID and name are
			// Base64 encoded, so commas, colons or tildes inside them cannot break the record or
			// list separators. Returns null if any part is null.
			if (mJalmelioID == null || mName == null || mHash == null) {
				return null;
			}
			
			String temp = Base64.encodeToString(mJalmelioID.getBytes(), Base64.NO_WRAP)
			+ SEPARATOR + SEPARATOR
			+ Base64.encodeToString(mName.getBytes(), Base64.NO_WRAP)
			+ SEPARATOR
			+ mHash;
			
			return temp;
		}
		
		public String toClearString() {
			// Same layout with the ID and name left readable; in this class it is used only for
			// logging loaded records.
			if (mJalmelioID == null || mName == null || mHash == null) {
				return null;
			}
			
			String temp = mJalmelioID
			+ SEPARATOR + SEPARATOR
			+ mName
			+ SEPARATOR
			+ mHash;
			
			return temp;
		}
	}
}
