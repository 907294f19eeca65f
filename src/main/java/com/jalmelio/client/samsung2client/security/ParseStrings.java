/*
 * Holds the string constants the client shares: message and type tags, server and session kinds,
 * names under which settings and state are stored, and the display values for password quality.
 * The code shown uses only a few of them, all through ClientProperties. PolicyRestriction and
 * PolicyRestrictionReason are read by PolicyRestrictionService. StorageEncrypt is read by
 * EncryptStorageActivity.checkStorageEncryption. Because the values are stored names, changing one
 * makes stored data under the old name unreachable.
 */
package com.jalmelio.client.samsung2client.security;

public final class ParseStrings
{
	public static final String MsgTag = "AFARIAMSG";
	public static final String MsgTypeTag = "TYPE";
	public static final String MsgCmdType = "CMD";
	public static final String MsgSeedType = "SEED";

	public static final String JalmelioServerType = "Jalmelio";
	public static final String EnrollmentServerType = "Enrollment";

	public static final String ForegroundSessionType = "FGType";
	public static final String BackgroundSessionType = "BGType";
	
	public static final String C2DMDebugFlag = "C2DMDebug";
	
	/**
	 * PolicyRestrictionService stores its resume channel and transmitter under its own keys,
	 * RESUME_CHANNEL_ID and RESUME_TRANS_ID, not under these two.
	 */
	public static final String MMEP_RESUME_TRANS_ID = "MMEPTransmitterID";
	public static final String MMEP_RESUME_CHANNEL_ID = "MMEPChannelID";

	public static final String UserPrompts = "UserPrompts";
	public static final String UserPromptKeys = "UserPromptKeys";
	public static final String UserPromptNames = "UserPromptNames";
	/**
	 * These two values are bracketed markers, unlike the plain key names around them.
	 */
	public static final String UserPromptMasked = "(MASKED)";
	public static final String PasswordChangesPending = "PasswordChangesPending";
	public static final String SCEP = "(SCEP)";
	
	/**
	 * PolicyRestriction is read as a boolean that defaults to false. PolicyRestrictionReason holds
	 * space-separated PolicyRestrictionReasons names, as written by buildList and read by
	 * parseList.
	 */
	public static final String PolicyRestriction = "PolicyRestriction";
	public static final String PolicyRestrictionReason = "PolicyRestrictionReason";
	
	public static final String LG_YES_TAG = "YES";
	public static final String LG_ENABLED_TAG = "ENABLED";

	/**
	 * The VPN category names share the "LG.LGVPNCategory." prefix, and the _DATA names below
	 * follow the same order, one for each category.
	 */
	public static final String LG_PPTP_VPN = "LG.LGVPNCategory.LGPPTPVPN";
	public static final String LG_L2TP_VPN = "LG.LGVPNCategory.LGL2TPVPN";
	public static final String LG_L2TP_IPSEC_PSK_VPN = "LG.LGVPNCategory.LGL2TPIPSECPSKVPN";
	public static final String LG_L2TP_IPSEC_VPN = "LG.LGVPNCategory.LGL2TPIPSECVPN";
	public static final String LG_IPSEC_EAP_VPN = "LG.LGVPNCategory.LGIPSECEAPVPN";
	public static final String LG_IPSEC_CRT_VPN = "LG.LGVPNCategory.LGIPSECCRTVPN";
	public static final String LG_IPSEC_PSK_VPN = "LG.LGVPNCategory.LGIPSECPSKVPN";
	public static final String LG_IPSEC_HYBRID_RSA_VPN = "LG.LGVPNCategory.LGIPECHYBRIDRSAVPN";
	
	public static final String LG_PPTP_DATA = "LG_PPTP_Data";
	public static final String LG_L2TP_DATA = "LG_L2TP_Data";
	public static final String LG_L2TP_IPSEC_PSK_DATA = "LG_L2TP_IPSEC_PSK_Data";
	public static final String LG_L2TP_IPSEC_DATA = "LG_L2TP_IPSEC_Data";
	public static final String LG_IPSEC_EAP_DATA = "LG_IPSEC_EAP_Data";
	public static final String LG_IPSEC_CRT_DATA = "LG_IPSEC_CRT_Data";
	public static final String LG_IPSEC_PSK_DATA = "LG_IPSEC_PSK_Data";
	public static final String LG_IPSEC_HYBRID_RSA_DATA = "LG_IPSEC_HYBRID_RSA_Data";
	
	public static final String LG_GEN_TRP_FLAG = "LG_GEN_TRP_FLAG";
	
	public static final String LG_AllowTethering = "LG.LGServiceCategory.AllowTethering";
	public static final String LG_AllowHotspot = "LG.LGServiceCategory.AllowHotspot";
	
	/**
	 * A colon separates fields within the stored LG data values.
	 */
	public static final String LG_DATA_SEPARATOR = ":";

	/**
	 * All the password policy names share the "PasswordSecurity." prefix, as do DisableCamera and
	 * StorageEncrypt. PassExpirationTimout keeps the same spelling in both name and value, so any
	 * lookup must use it exactly as written.
	 */
	public static final String EnableRequired = "PasswordSecurity.EnableRequired";
	public static final String PassQuality = "PasswordSecurity.PasswordQuality";
	public static final String MinPassNonLetter = "PasswordSecurity.MinPasswordNonLetter";
	public static final String MinPassNumeric = "PasswordSecurity.MinPasswordNumeric";
	public static final String MinPassUppercase = "PasswordSecurity.MinPasswordUppercase";
	public static final String MinPassLowercase = "PasswordSecurity.MinPasswordLowercase";
	public static final String MinPassSymbols = "PasswordSecurity.MinPasswordSymbols";
	public static final String MinPassLength = "PasswordSecurity.MinPasswordLength";
	public static final String MinPassLetters = "PasswordSecurity.MinPasswordLetters";
	public static final String PassExpirationTimout = "PasswordSecurity.PasswordExpirationTimout";
	public static final String PassHistoryLength = "PasswordSecurity.PasswordHistoryLength";	
	public static final String MaxPassAttempts = "PasswordSecurity.MaxPasswordAttempts";
	public static final String MaxTimeTillLock = "PasswordSecurity.MaxTimeTillLock";
	public static final String PasswordPolicyRestriction = "PasswordSecurity.PolicyRestriction";
	
	public static final String DisableCamera = "PasswordSecurity.DisableCamera";
	
	/**
	 * checkStorageEncryption reads this as a boolean that defaults to false.
	 */
	public static final String StorageEncrypt = "PasswordSecurity.StorageEncrypt";

	/**
	 * These are whole display strings. The complex value includes "(3.X Only)", so a comparison
	 * must match the full text.
	 */
	public static final String PassQuality_Complex = "Complex (3.X Only)";
	public static final String PassQuality_Alphanum = "Alphanumeric";
	public static final String PassQuality_Alphabet = "Alphabetic";
	public static final String PassQuality_Numeric = "Numeric";
}
