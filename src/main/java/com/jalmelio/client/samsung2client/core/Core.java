/*
 * Runs one client session at a time against a management server and applies what that session
 * delivers, keeping all state in static fields. An executeSynchronousSession entry point either
 * takes an xecInfo or builds one with fillXec from stored preferences (server address, channel,
 * relay farm and prefix, credentials). It then calls initializeData, which sets up the working and
 * temp directories and the session store, and then doSession. doSession reconciles the stored auth
 * token, picks a transport from the HTTP and secure flags, runs a request processor on its own
 * thread, and retries while the status stays 4. Afterwards it applies queued config files,
 * usage-monitoring settings, pending certificates and required apps, and the entry point records
 * pass or fail and raises any authentication prompt. initialize(Context) must be called before the
 * others, since most methods dereference the stored context, and SESSION_LOCK plus the
 * synchronized entry points keep sessions serial.
 */
package com.jalmelio.client.samsung2client.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.EsdApkProcessor;
import com.jalmelio.client.samsung2client.LG.LGConfig;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.ReadCronConfig;
import com.jalmelio.client.samsung2client.ReadSeedDataConfig;
import com.jalmelio.client.samsung2client.UIstatusMessenger;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListItem;
import com.jalmelio.client.samsung2client.applist.Download;
import com.jalmelio.client.samsung2client.applist.DownloadService;
import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.core.request.ConfigBluetooth;
import com.jalmelio.client.samsung2client.core.request.ConfigWifi;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.core.storage.AuthTokenST;
import com.jalmelio.client.samsung2client.core.storage.CprsST;
import com.jalmelio.client.samsung2client.core.storage.SessStoreBase;
import com.jalmelio.client.samsung2client.gcm.GCMMessageService;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaController;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaEAS;
import com.jalmelio.client.samsung2client.motorola.app.admin.ReadMotoConfig;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.samsung.SamsungAccountManager;
import com.jalmelio.client.samsung2client.samsung.SamsungApplicationPolicy;
import com.jalmelio.client.samsung2client.samsung.SamsungConfig;
import com.jalmelio.client.samsung2client.samsung.SamsungConfigRevision2;
import com.jalmelio.client.samsung2client.samsung.SamsungConfigRevision2_1;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.AKeyChain;
import com.jalmelio.client.samsung2client.security.AuthenticationUI;
import com.jalmelio.client.samsung2client.security.AuthenticationUIActivity;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.PolicyRestrictionReasons;
import com.jalmelio.client.samsung2client.security.ReadPasswordConfig;
import com.jalmelio.client.samsung2client.security.ReadSecurityConfig;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;
import com.jalmelio.client.samsung2client.tools.ServerParser;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.HttpPacketHandler;
import com.jalmelio.client.samsung2client.transport.HttpTransportConfig;
import com.jalmelio.client.samsung2client.transport.NetworkStatus;
import com.jalmelio.client.samsung2client.transport.PacketConfig;
import com.jalmelio.client.samsung2client.transport.TcpTransportConfig;
import com.jalmelio.client.samsung2client.transport.TransportCancelException;
import com.jalmelio.client.samsung2client.transport.TransportConfig;
import com.jalmelio.client.samsung2client.transport.TransportSSLException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

public class Core 
{
    private static final String TAG = "Core";
    /**
     * When true, checkForAuthenticationFailure ends by starting the push-message service with its
     * CHECK action.
     */
    public static final boolean C2DM_ENABLED = true;
    /**
     * Reset to CPRS_DEFAULT_VALUE by initializeInfo on every initializeData call and read back
     * through getChannelRestartValue.
     */
    private static int m_cprs;
    /**
     * Set by initializeData from getConfigPath(), the app's files directory; the temp dir, the
     * session-store file and the fallback log path are all built under it.
     */
    private static String m_workingDir;
    /**
     * The "tmp" subdirectory of m_workingDir, created in initializeInfo; its creation failing
     * aborts initialization.
     */
    private static String m_tempdir;
    /**
     * Full path of the session-store file, built by initSessionStorage from the transmitter id,
     * channel count and first channel id.
     */
    private static String m_sessfile;
    private static byte m_type;
    
    /**
     * Public device-action codes for callers; nothing in this class reads them.
     */
    public static final int RUN_MOTO = 10;
    public static final int DEVICE_LOCK = 1;
    public static final int DEVICE_UNLOCK = 2;
    public static final int DEVICE_ENABLE_ADMIN = 3;
    public static final int DEVICE_WIPE = 4; 
    public static final int SET_PASSWORD_SETTINGS = 5;
    public static final int SET_PWD_QUALITY = 7;
    public static final int FORCE_PASSWORD = 9;
    public static final int CHECK_PASSWORD = 8; 
    public static final int SET_MIN_PWD_LEN = 5;
    public static final int SET_MAX_PWD_ATTEMPTS = 6;
    public static final int ENCRYPT_STORAGE = 13;
    public static final int DEVICE_NITRO_WIPE = 11;
    public static final int DEVICE_NITRO_WIPE_WITH_SD = 12;
    public static final int SET_MAX_TIME_TILL_LOCK = 14;
    public static final int SET_PWD_EXPIRE_TIMEOUT = 15;
    public static final int LG_DEVICE_LOCK = 16;
    public static final int LG_DEVICE_UNLOCK = 17;   
    public static final int REAPPLY_PASSWORD_POLICY = 18;
    
    
    public static String SESSION_CFGFILE = "Session";
    /**
     * Both executeSynchronousSession overloads hold this lock around initializeData and doSession,
     * so a session cannot overlap another caller that also locks on it.
     */
    public static final Object SESSION_LOCK = new Object();
    private static final int CPRS_DEFAULT_VALUE = 0;
    static final String sBroadcastAction = "com.jalmelio.client.samsung2client.STATUS_MESSAGE_BROADCAST";
    private static int m_NitrodeskState = 0;
    
    /**
     * Request processor of the current session attempt; it is nulled on any connect failure, which
     * makes cancelSession a no-op until the next connect.
     */
    private static RequestProcessor m_rp = null; 
    /**
     * Set by initializeInfo and read by authenticateUser, doSession, initSessionStorage and
     * ProcessConfigFile; those methods assume initializeData has run.
     */
    private static xecInfo m_xec = null;
    private static boolean m_revisionAlwaysZero = false;
    private static int m_esdTimeDiff = 3600;    // 1 hour (in seconds)
    
    /**
     * The MIN values are the defaults doSession uses when the connect_retry_count and
     * connect_retry_delay properties are absent; the delay is in milliseconds because it goes
     * straight to Thread.sleep.
     */
    public static final int CONNECT_RETRY_COUNT_MIN = 2;
    public static final int CONNECT_RETRY_COUNT_MAX = 10;
    public static final int CONNECT_RETRY_DELAY_MIN = 1000;
    public static final int CONNECT_RETRY_DELAY_MAX = 5000;
    

    
    /**
     * Created once by initSessionStorage and never replaced, so later sessions keep writing to the
     * file chosen by the first valid xecInfo.
     */
    private static SessionStorageFactory m_ssf = null;
    private static final int INTERNAL_JAVA_WINDOWS = 1;
    private static final int INTERNAL_JAVA_UNIX = 2;
    /**
     * Computed once at class load; onUnix compares against it.
     */
    private static int m_HostOS = SetHostOSInfo();

    private static StatusMessenger m_messenger = null;
    private static boolean m_sessWasCancelled = false;
    /**
     * Central session result, written by doSession, setClientStatus and setSessionStatus;
     * saveReturnValue maps it to m_xecStatus, and updateLastConnectionInfo records "pass" only
     * when it is 1.
     */
    private static int m_sessionStatus = 0;  
    private static int m_sessionSubStatus = 0;
    /**
     * Bit flags, not a plain value; setClientStatus derives m_sessionStatus and the start and end
     * times from individual bits.
     */
    private static int m_clientStatus = 0;
    private static Context m_contextCallingApp = null;
    private static Date m_startTime = null;
    private static Date m_endTime = null;
    /**
     * Exit code computed by saveReturnValue from m_sessionStatus after each attempt; 101 when the
     * status has no mapping.
     */
    private static int m_xecStatus = 0;
    //for process the config file further
    private static boolean m_bProcessConfigFile = false;
    /**
     * A stack, so ProcessConfigFile applies the most recently added path first and drains it
     * completely.
     */
    private static Stack<String> m_stkConfigFilePaths = new Stack<String>();
    /**
     * When left null, isAdminActive and isPasswordSufficient both report true.
     */
    private static ADevicePolicyManager mDPM = null;
    
    /**
     * Must run before initializeData, fillXec, getConfigPath() and the session methods, which all
     * use this context without checking it.
     */
    public static void initialize(Context ctx) {
        m_contextCallingApp = ctx;
    }

    /**
     * The working directory is set before initializeInfo because the temp directory and
     * session-store path are built from it. The status fields are reset here, so the values from a
     * previous session never leak into the next one. Any failure creating the temp directory or
     * the session store propagates as an Exception.
     */
    public static void initializeData(xecInfo xec, StatusMessenger statusMsg)  
      throws Exception {
   
        m_workingDir = getConfigPath();
        m_messenger = statusMsg;
        m_sessionStatus = 0;
        m_clientStatus =  8;
        m_sessionSubStatus = 0;
        m_xecStatus = 0;
        initializeInfo(xec);
    }

	public static StatusMessenger getMessenger() {
		return m_messenger;
	}

	public int getXecStatus() {
		return m_xecStatus;
	}

    /**
     * Windows is chosen only when os.name contains "windows" (case-insensitive) and os.arch is
     * exactly "x86"; on Android os.name is "Linux", so the result is the Unix value.
     */
    private static int SetHostOSInfo() {  	
    	String arch, name;
    	name = System.getProperty("os.name");
    	arch = System.getProperty("os.arch");
    	name = name.toLowerCase();
    	int returnValue = ( (name.indexOf("windows") != -1) &&
                 		   (arch.equals("x86")) ) ?
                		   INTERNAL_JAVA_WINDOWS :
                		   INTERNAL_JAVA_UNIX;
		return returnValue;
	}

    /**
     * Stores the new GUID only when it is non-empty and either no GUID is stored or the stored one
     * equals the fixed GUID compared here. Any other stored value is kept and the method returns
     * false. For example, with "{ABC}" already stored, a call with "{DEF}" changes nothing. The
     * result is also false when the encrypted write fails.
     */
    public static boolean setClientGUID( final String sGUID) {
        boolean ret = false;
        
        if ( sGUID != null && sGUID.length() > 0) {
            StringBuilder sbTmp = new StringBuilder();
        
            if (!getClientGUID(sbTmp) || sbTmp.toString().equalsIgnoreCase("{00000000-0000-0000-C000-000000000046}") ) {
                if (ClientProperties.setEncrypted("ClientGUID", sGUID)) {
                    SessionLog.DebugMsg(StringRes.load("UI_DBG_NEWGUID"));
                    ret = true;
                }
            }
        }
        
        return ret;
    }

    /**
     * Returns false without reading when sbGUID is null; otherwise the result of the encrypted
     * read, whose text is appended to sbGUID.
     */
    public static boolean getClientGUID(StringBuilder sbGUID) {
        boolean        ret = false;

        if ( sbGUID != null) {
            ret = ClientProperties.getEncrypted("ClientGUID", sbGUID, null);
        }

        return ret;
    }

    /**
     * Missing property defaults to 0, so the answer is false unless the property is set to a
     * nonzero value.
     */
    public static boolean useWinTypeStrings() {
        int nTmp = ClientProperties.get("use_win_type_strings", 0);
        return nTmp != 0 ? true : false;
    }

    public static boolean pushHostAsDomain() {
        int nTmp = ClientProperties.get("push_host_as_domain", 0);
        return nTmp != 0 ? true : false;
    }
    
    public static boolean isAdminActive() {
        // return the value of the predicate so if it isn't present or 
        // supported, then we will consider the task successful 
        // and not complain about something which we won't be 
        // able to do any way

        boolean ret = false;
        ret = true; 
        // False only when a manager is present, reports support, and says this app's
        // DeviceAdminController component is not an active admin.
        if ( mDPM != null && mDPM.isSupported())
        {
            ComponentName comp = new ComponentName(m_contextCallingApp, DeviceAdminController.class);
            if ( !mDPM.isAdminActive(comp)) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean isPasswordSufficient() {
        // return the value of the predicate so if it isn't present or 
        // supported, then we will consider the task successful 
        // and not complain about something which we won't be 
        // able to do any way
        
        boolean ret = false;
        ret = true; 
        // False only when a supported manager reports that the active password does not meet its
        // policy.
        if ( mDPM != null && mDPM.isSupported()) {
            if ( !mDPM.isActivePasswordSufficient()) {
                ret = false;
            }
        }
        
        return ret;
    }
    
    /**
     * Stores the xecInfo, loads client properties, creates the temp directory and opens the
     * session store, in that order. The session store needs m_xec, which is set first.
     */
    private static void initializeInfo(xecInfo xec) throws Exception {

        m_xec = xec;
        boolean onUnix = false;
        
        SetHostOSInfo();

        // Property-loading failures are only logged, so initialization goes on with whatever
        // properties are available.
        if(m_contextCallingApp != null)
        {
        	try{
	        	ClientProperties.Initialize(m_contextCallingApp); 
	        	ClientProperties.readFromSDcard();
        	} catch (Exception ex) {
                 ALog.e(TAG, ex.getMessage());
        	}
        }
        ALog.d(TAG, "Working Directory " + m_workingDir);
        onUnix = onUnix();
        ALog.d(TAG, "System type " + (onUnix ? "unix" : "Windows"));
        m_cprs = CPRS_DEFAULT_VALUE;
        m_tempdir = OSFile.concatPath(m_workingDir, "tmp");
        File f1 = new File(m_tempdir);        
        // The exists check comes first, so an existing directory passes even though mkdirs would
        // return false for it.
        if (!f1.exists() && !f1.mkdirs())
        {        
        	String em;
        	em = StringRes.load("ERR_CANNOTCREATETEMPDIR") + m_tempdir;
        	SessionLog.FatalMsg(em, 0);
        	ALog.e(TAG, em);
        	throw new Exception();
        }
        ALog.d(TAG, StringRes.load("CREATE_TEMPDIR")+ m_tempdir);
        // Any session-store error is logged as fatal and rethrown as a bare Exception, which
        // aborts initializeData.
        try {
        	initSessionStorage();
        }
        catch (Exception e) {
        	String em;
    		em = StringRes.load("ERR_SESSIONSTOREFILE") + getWorkingDir() ;
    		SessionLog.FatalMsg(em, 0);
        	ALog.e(TAG, em);
    		throw new Exception();
        }
        
    	ALog.d(TAG, StringRes.load("SESSFILE_LOADED") + m_sessfile);
    }
    
    /**
     * Fills the xecInfo as the two-argument overload does, then replaces its channel list with a
     * single entry that carries the transmitter id. The second array slot is a default entry and
     * the count is 1. Nothing extra is set when the base fill fails.
     */
    public static boolean fillXec(xecInfo xecData, int nChannelID, String strOriginalTransmitterID)
    {
    	boolean retval = false;
    	
    	retval = fillXec(xecData, nChannelID);
    	if ( retval )
    	{
    		xecInfo.XECCHANNELINFO[] cIds = new xecInfo.XECCHANNELINFO[2];
    		cIds[0] = xecData.new XECCHANNELINFO( nChannelID, nChannelID, strOriginalTransmitterID);
    		cIds[1] = xecData.new XECCHANNELINFO();
    		xecData.setChannelIDs(cIds, 1);
    	}
    	
    	return retval;
    }
    
    /**
     * Builds the connection target from stored preferences. The server string is lowercased and
     * parsed for its port, and relay farm id and prefix fall back to resource defaults.
     * Credentials are copied only when a username preference exists. Returns true only when the
     * address is non-empty, the context and xecData are non-null, and no step throws; parse or
     * decrypt exceptions are logged and yield false.
     */
    public static boolean fillXec(xecInfo xecData, int nChannelID) 
    {
    	boolean ret = false; 
    	
    	if ( xecData != null && m_contextCallingApp != null)
    	{
    		// Re-initialized here because this method can run before initializeData, for example
    		// from executeSynchronousSession(int, String).
    		ClientProperties.Initialize(m_contextCallingApp); 
    		String sTmp = ClientProperties.get(
    				m_contextCallingApp.getString(R.string.server_ip_pref), "");
    		
    		String sIp = sTmp.toLowerCase();
    		ALog.i(TAG, "IP: " + sIp);
    		if ( sIp != null && sIp.length() > 0 )
    		{
	            ServerParser svp;
	            try {
	                svp = new ServerParser();
	                svp.Parse(sIp);  
	                int nPort = svp.getPort();
	                ALog.i(TAG, "Port: " + nPort);
	                
	                String sChannel = "";
	                
	                String sRSfarmID = ClientProperties.get(
	                		m_contextCallingApp.getString(R.string.relay_server_farmid_pref),
	                		m_contextCallingApp.getString(R.string.default_relay_server_farmid));
	                ALog.i(TAG, "RSfarmID: " + sRSfarmID);
	                    
	                String sRSprefix = ClientProperties.get(
	                		m_contextCallingApp.getString(R.string.relay_server_prefix_pref),
	                		m_contextCallingApp.getString(R.string.default_relay_server_prefix));
	                ALog.i(TAG, "RSprefix: " + sRSprefix);
	
	                xecData.setAddress(sIp, nPort);
	                
	            	// A channel id of 0 also sets an empty channel name; in both cases the second
	            	// slot is 0 and the count passed is 1.
	            	int[] cIds = new int[2];
	            	if ( nChannelID == 0 )
	                {
	            		cIds[0] = 0;
	            		xecData.setChannelName(sChannel); 
	                }
	            	else
	            	{
	            		cIds[0] = nChannelID;
	            	}
	            	
	            	cIds[1] = (int)0;
	            	xecData.setChannelIDs(cIds, 1); 
	
	            	
	            	xecData.setFarmID(sRSfarmID);
	                xecData.setRSPrefix(sRSprefix);
	                
	                // Get the authentication stuff
	                String username = null;
	                String domain = null;
	                String password = null;
	                
	                
	                username = ClientProperties.get(
	                		m_contextCallingApp.getString(R.string.server_username_pref),
	                		null);
	                
	                if ( username != null )
	                {
	                	// A username stored with the "(MASKED)" marker is decrypted after removing
	                	// the marker's length from the end. For example, "abc(MASKED)" passes
	                	// "abc" to decryptPasswordWithKST.
	                	int nPos = username.lastIndexOf("(MASKED)");
	                    if(nPos != -1) {
	                        username = SrvrToken.decryptPasswordWithKST(m_contextCallingApp, username.substring(0, username.length() - "(MASKED)".length()));
	                    }

	                    xecData.setUserName(username);
	                    
	                    domain = ClientProperties.get(
	                    		m_contextCallingApp.getString(R.string.server_domain_pref),
	                    		null);
	                    xecData.setDomain(domain);
	                    
	                    password = ClientProperties.get(
	                    		m_contextCallingApp.getString(R.string.server_password_pref),
	                    		null);
	                    // The password preference always goes through decryptPassword, even when
	                    // it is null.
	                    password = SrvrToken.decryptPassword(m_contextCallingApp, password);
	                    xecData.setPswdStr(password);
	                }

	            	ret = true;    		            
	            }  catch (Exception e)  {
	                ALog.e(TAG, "Exception: " ,e);
	            }
    		}
    		else
    		{
    			ALog.e(TAG, "IP empty");
    		}
    	}
    	else
    	{
    		ALog.e(TAG, "xecInfo null or context null");
		}

    	return ret;
    }

    /**
     * The flag is set before terminateConnect so that doSession, unblocked by the cancel, records
     * the session as cancelled and skips starting the processor. Failures are reported to the
     * messenger and logged, never thrown.
     */
    public static void cancelSession() {
        try {
            if ( m_rp != null ) {
                m_sessWasCancelled = true;
                m_rp.terminateConnect();
                ALog.d(TAG, "cancelSession");
            }
        } catch ( Exception e) {
        	getMessenger().sendDebugMsg("UI_CANCELSESSIONFAILED");
        	ALog.e(TAG, "cancelSession failed: " + e);
        }
    }

    /**
     * Copies the stored credentials into m_xec, then reconciles the auth token kept in the session
     * store under type 2 and the auth name. There are three cases. With no token password, it
     * builds one from current credentials, or returns false when the username is empty. With an
     * expired token, it removes it, blanks the saved password and rebuilds with an empty password.
     * With a token for a different owner, it removes and rebuilds. Returns true when no username
     * is configured.
     */
    private static boolean authenticateUser() {
       boolean bRes_ = true;
       
       String username = ClientProperties.get(
    		   m_contextCallingApp.getString(R.string.server_username_pref),
    		   null);
       
       if ( username != null )
       {
    	   String password = null;
	       String domain = null;
           int nPos = username.lastIndexOf("(MASKED)");
           if(nPos != -1) {
		       username = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), username.substring(0, username.length() - "(MASKED)".length()));            
	       }
	
	       m_xec.setUserName(username);   	    
	
	       password = ClientProperties.get(
	    		   m_contextCallingApp.getString(R.string.server_password_pref),
	    		   null);
	       
	       password = SrvrToken.decryptPassword(m_contextCallingApp, password);
	       m_xec.setPswdStr(password);
	       
	       domain = ClientProperties.get(
	    		   m_contextCallingApp.getString(R.string.server_domain_pref), 
	    		   null);
	       m_xec.setDomain(domain);
	       m_xec.setFlags(2048);
	       // getSessionObject creates a fresh AuthTokenST when none is stored, so ats_ is not null
	       // here.
	       AuthTokenST ats_ = (AuthTokenST)getSessionObject(m_xec.getAuthName(), 2); 
	       try {
	           SrvrToken sToken_;
	           if(ats_.hasToken()) {
	               sToken_ = new SrvrToken(ats_.getToken());
	           }
	           else {
	               sToken_ = new SrvrToken();// force creation
	           }
	           if(!sToken_.hasPassword()) {
	               if (m_xec.getUserName().length() > 0) {
	                   ats_.setUsrInfo(m_xec.getSrvrIPAddr(), m_xec.getUserName());
	                   sToken_.setUsrInfo(m_xec.getUserName(), m_xec.getPswdStr(), m_xec.getDomain());
	                   ats_.processSrvToken(sToken_);
	                   addSessionObject(ats_);
	               }
	               else {
	                   bRes_ = false;
	               }
	           }
	           else {
	               // see if we are expired.
	               SrvrToken tmpToken = new SrvrToken();
	               tmpToken.setUsrInfo(m_xec.getUserName(), m_xec.getPswdStr(), m_xec.getDomain());
	               if(ats_.isExpired()) {
	                   removeSessionObject(m_xec.getAuthName(), 2);
	                   sToken_ = new SrvrToken();
	                   // Blanking the password preference means the next fillXec or
	                   // authenticateUser call reads an empty password until a new one is stored.
	                   ClientProperties.set(
	                		    m_contextCallingApp.getString(R.string.server_password_pref), 
	                		    new String());
	                   m_xec.setPswdStr(new String());
	                   ats_.setUsrInfo(m_xec.getSrvrIPAddr(), m_xec.getUserName());
	                   sToken_.setUsrInfo(m_xec.getUserName(), 
									    m_xec.getPswdStr(),
								        m_xec.getDomain());
	                   ats_.processSrvToken(sToken_);
	                   addSessionObject(ats_);
	               }
	               else if(!tmpToken.isSameOwner(sToken_.getToken())) {
	                   removeSessionObject(m_xec.getAuthName(), 2);
	                   sToken_ = new SrvrToken();
	                   ats_.setUsrInfo(m_xec.getSrvrIPAddr(), m_xec.getUserName());
	                   sToken_.setUsrInfo(m_xec.getUserName(), 
	                                    m_xec.getPswdStr(),
	                                    m_xec.getDomain());

	                   ats_.processSrvToken(sToken_);
	                   addSessionObject(ats_);
	               }
	           }
	       }  
	       catch (Exception e_) {
	           ALog.e(TAG, "Exception: " + e_.getMessage());
	           bRes_ = false;
	       }
       }
       
       return bRes_;
    }

    //use the static function (has to be synchronized will run sessions serially)
    public static synchronized void doSession(xecInfo xecIn) throws Exception {
        m_sessWasCancelled = false;
        SessionLog.Initialize(m_contextCallingApp);
        
        // check for Active Network connection
        if (!NetworkStatus.haveActiveNetwork() ) {
            ALog.e(TAG, "No active network");
            SessionLog.ErrorMsg(StringRes.load("NETWORK_INACTIVE"));
            m_sessionStatus = 38;
        }
        else {
	        // The boolean result is not checked; the attempt goes ahead with whatever credentials
	        // were loaded into m_xec.
	        authenticateUser();
	        int connect_retry_count  = ClientProperties.get("connect_retry_count", CONNECT_RETRY_COUNT_MIN);
	        int retry_delay  = ClientProperties.get("connect_retry_delay", CONNECT_RETRY_DELAY_MIN);
	
	        int retry_count = connect_retry_count;
	        do {
		        Date startTime = new Date();
		        try 
		        {
		            // An invalid xecInfo sets status 34 and zeroes the retry count, so this
		            // attempt is the last one.
		            if (!m_xec.isValid()) {
		                retry_count = 0;
		                String emsg = StringRes.load("XECFILE_EXCEPTION") + m_xec.getErrMsg();
		                SessionLog.ErrorMsg(emsg);
		                SessionLog.FatalMsg(StringRes.load("XECFILE_FAILED") + 
		                		m_xec.getXecFilename(), 0);
		                m_sessionStatus = 34;
		            }
		            else {	       	           		                
		                m_xec.updateRunInfo(xecIn);                 
		                PacketConfig pcfg = new PacketConfig();
		                TransportConfig tcfg = null;
		                
		                String sViaProtocol;
		                // HTTP false and secure false give a TCP config labelled XNET. HTTP true
		                // and secure false give an HTTP config using the relay farm and prefix.
		                // HTTP false and secure true give a TCP config labelled XNETS. Both true
		                // give an HTTP config labelled HTTPS. The label only appears in the
		                // session log line.
		                if ( !m_xec.getHTTP() && !m_xec.getSecure()) {
		                	tcfg = new TcpTransportConfig();
		                	sViaProtocol = " XNET";		                	
		                }
		                else if (  m_xec.getHTTP() && !m_xec.getSecure()) {
		                    final String sFarm = m_xec.FarmID(); 
		                    final String sPrefix = m_xec.RSPrefix(); 
		                	tcfg = new HttpTransportConfig(sFarm,
		                			sPrefix);
		                	sViaProtocol = " HTTP";
		                }
		                else if(  !m_xec.getHTTP() &&  m_xec.getSecure()) {
		                	tcfg = new TcpTransportConfig();
		                	sViaProtocol = " XNETS";
		                }
		                else { // HTTPS
		                    final String sFarm = m_xec.FarmID(); 
		                    final String sPrefix = m_xec.RSPrefix(); 

		                	tcfg = new HttpTransportConfig(sFarm,
		                			sPrefix);
		                	sViaProtocol = " HTTPS";
		                }
		    
		                boolean connected;
		                try 
		                {
		                    m_rp = new ClientInitiatedRequestProcessor(pcfg, tcfg);
		                    SessionLog.SessionStart(String.format(StringRes.load(R.string.IDS_COMM_CONNECTING),
		                    		sViaProtocol + "://" + tcfg.getAddress() + ":" + tcfg.getPort()));
		                    // Set before connecting, so if nothing updates it, saveReturnValue
		                    // maps this 7 to exit code 3.
		                    m_sessionStatus = 7;
		                    m_rp.connect();
		                    // An HTTP packet handler needs its initial POST sent before the
		                    // processor thread starts exchanging packets.
		                    if (m_rp.packetHandler() instanceof HttpPacketHandler) {
	                            ((HttpPacketHandler) m_rp.packetHandler()).sendInitialPostRequest();
	                        }
		                    connected  = true;
		                }
		                catch ( TransportCancelException e) {
		                    SessionLog.SessionStop("", m_sessWasCancelled, m_sessionStatus);
		                    m_rp = null;
		                    tcfg = null;
		                    connected = false;
		                } catch ( TransportSSLException tse)  {
		                	SessionLog.ErrorMsg(StringRes.load(R.string.IDS_SESS_HOSTNAME_MISMATCH));
		                	SessionLog.DebugMsg("TransportSSLException: "+tse.getMessage());
		                    m_rp = null;
		                    tcfg = null;
		                    connected = false;	                	
		                } catch (Exception e) {
		                    SessionLog.ErrorMsg(StringRes.load(R.string.IDS_SESS_NO_ANSWER));
		                    SessionLog.DebugMsg("Exception: "+e.getMessage());
		                    m_rp = null;
		                    tcfg = null;
		                    connected = false;
		                }
		                // The bare Exception goes to the outer catch, which saves the return
		                // value, closes the log and rethrows, ending doSession.
		                if(!connected) {
		                	SessionLog.closeSessionLogFile();
		                    throw new Exception();
		                }
		                else {
		                    // connected
		                    m_rp.SessionStatus(String.format(StringRes.load(R.string.IDS_COMM_CONNECTED),
		                                tcfg.getAddress() + ":" + tcfg.getPort()));

		                    long duration = (new Date().getTime() - startTime.getTime()) / 1000;
		                    ALog.d(TAG, "-+-+-+Initialization took " + duration + " seconds");
		                    // A cancel that arrives between connect and start leaves the processor
		                    // unstarted and records status 6, which saveReturnValue maps to 1.
		                    if(!m_sessWasCancelled) {
		                        try {
		                        	// start then join runs the processor on its own thread while
		                        	// blocking this one until it finishes; its exceptions are
		                        	// logged and do not end the attempt.
		                        	m_rp.start();
		                            ALog.d(TAG, "RP started");
		                            m_rp.join();
		                        } catch (Exception e) {		                        	
		                            ALog.e(TAG, "RP Exception: " + e.getMessage());		                   
		                        }
		                        finally {
		                            ALog.d(TAG, StringRes.load("RP_COMPLETE"));
		                        }
		                    }
		                    else {
		                        setSessionStatus( 6 );
		                    }
		                    // Session storage is persisted after every connected attempt, so token
		                    // changes made during it survive a later failure.
		                    saveSession();   
		                    ALog.d(TAG, StringRes.load("SAVE_SESSION") + m_sessfile);
		                }
		            }
		        }
		        catch (Exception e) {
		            ALog.e(TAG, "Exception: " ,e);
		            saveReturnValue();
		            SessionLog.closeSessionLogFile();		            
		            throw e;
		        }
		    
		        saveReturnValue();
		        SessionLog.SessionStop("", m_sessWasCancelled, m_sessionStatus);
		        long duration = (new Date().getTime() - startTime.getTime()) / 1000;
		        ALog.d(TAG, "-+-+-+Total Channel time " + duration + " seconds");
		        // Only status 4 triggers a retry, and setClientStatus sets 4 whenever
		        // client-status bit 0x10 or 0x20 is raised. Any other status ends the loop after
		        // this attempt.
		        if(4 == m_sessionStatus)
		        {
		        	retry_count--;
		            Thread.sleep(retry_delay);
		        }
		        else
		        	retry_count = 0;
	        }while(retry_count > 0 );
        }
        // Runs after the loop whether or not a network was available.
        ClientProperties.removeSingle("SentUserPrompts");
    	AKeyChain keyChain = AKeyChain.getInstance();       
		keyChain.resetPendingList();
        
        // Config files queued through addConfigFilePath are applied only after the session has
        // finished, once the server has delivered them.
        if( m_bProcessConfigFile) {
        	ProcessConfigFile();
        }
        
        // Usage-monitoring settings the server sent in this session: store them and tell the
        // monitor service.
        File temSettings = m_contextCallingApp.getFileStreamPath(TemSettings.SETTINGS_FILE);
        // The settings file is deleted even when parsing fails, so the same file is not processed
        // again in a later session.
        if (temSettings.exists()) {
        	try {
        		TemSettings.saveSettings(TemSettings.parseFile());
        		m_contextCallingApp.startService(new Intent(m_contextCallingApp, ConnectionMonitorService.class).setAction(ConnectionMonitorService.ACTION_NEW_SETTINGS));
        	}
        	catch(Exception e) {
        		ALog.e(TAG, "TEM settings: ", e);
        	}
        	temSettings.delete();
        }
        
        // Certificates that were only queued during the session are installed now.
        if(keyChain.pendingInstallationExist()){
            keyChain.installCertificates();
        }
        
        SessionLog.closeSessionLogFile();
        
        ALog.d(TAG, "Main thread exiting");
        // The required-app check runs only when an app server address is configured.
        if ( JalmelioSettings.mAppServerIPString != null && JalmelioSettings.mAppServerIPString.length() != 0 ){
            CheckPackageServerForRequiredApps();
        }	        
    }
    
    //use the static function (has to be synchronized will run sessions serially)
    public static synchronized int executeSynchronousSession(xecInfo mXecData)
    {
    	Context ctx = Jalmelio.getAppContext();
    	RpcClient rPC = null;

    	try{
    		if(Mmep.checkInstalledStatus(ctx)){
                ALog.i(TAG, "executeSynchronousSession(xecInfo mXecData) binding");
    			rPC = new RpcClient(ctx);
    			rPC.bind();
    		}
    	}catch(Exception e){
            ALog.e(TAG, "executeSynchronousSession, Exception : "+ e.getMessage());
    	}
    	Mmep.enableAdmin(ctx);

    	int nSessionStatus = 0;
    	synchronized(SESSION_LOCK){
    		UIstatusMessenger mUIstatusMessenger = new UIstatusMessenger();
            ALog.i(TAG, "Run Forrest (executeSynchronousSession called)");
            try {
                try {
                	Core.initializeData(mXecData, mUIstatusMessenger);                        	
                    ALog.i(TAG, "Starting doSession");
                    doSession(mXecData);
                	
                    nSessionStatus = Core.getSessionStatus();                       
                    
                    ALog.i(TAG, "Session Complete: " + nSessionStatus);
                    
                    // Both checks run only after a doSession that did not throw; they launch UI or
                    // notifications based on the status that was just recorded.
                    checkForAuthenticationFailure();
                    
                    checkForEnrollmentAuthenticationFailure();
                } catch (Exception e) {
                    ALog.e(TAG, "Exception: ", e);

                } finally {
            		updateLastConnectionInfo();               	
                }
            } catch (Exception e) {
                ALog.e(TAG, "executeSynchronousSession, Exception : " + e.getMessage());
            }
    	}

    	if( rPC != null){
    		if(Mmep.checkForUpgrade(ctx))
				ALog.i(TAG, "Waiting for upgrade...");

        	rPC.unbind();
    	}

    	EsdApkProcessor.launchService(ctx);
        return nSessionStatus;
    }

    /**
     * Same as the two-argument overload with no transmitter id, which selects the plain fillXec.
     */
    public static synchronized int executeSynchronousSession(int channelID)
    {
    	return executeSynchronousSession(channelID, null);
    }
    
    //use the static function (has to be synchronized will run sessions serially)
    public static synchronized int executeSynchronousSession(int channelID, String transmitterID)
    {   	
		Context ctx = Jalmelio.getAppContext();
    	RpcClient rPC = null;

		try{
			if(Mmep.checkInstalledStatus(ctx)){
				ALog.i(TAG, "executeSynchronousSession(int channelID, String transmitterID) binding");
				rPC = new RpcClient(m_contextCallingApp);
				rPC.bind();
			}
		}catch(Exception e){
			ALog.e(TAG, "executeSynchronousSession, Exception : "+ e.getMessage());
		}
		Mmep.enableAdmin(ctx);

		int nSessionStatus = 0;
		synchronized(SESSION_LOCK){
			xecInfo mXecData= new xecInfo();    
			UIstatusMessenger mUIstatusMessenger = new UIstatusMessenger();

			boolean b = transmitterID != null ? fillXec(mXecData, channelID, transmitterID) : fillXec(mXecData, channelID);
			if ( !b)
				ALog.e(TAG, "Core.fillXec failed");
			else {
				ALog.i(TAG, "Run Forrest (executeSynchronousSession called)");
				try {
					try {
						Core.initializeData(mXecData, mUIstatusMessenger);					
						ALog.i(TAG, "Starting doSession");					
						doSession(mXecData);

						nSessionStatus = Core.getSessionStatus();

						ALog.i(TAG, "Session Complete: " + nSessionStatus);

						checkForAuthenticationFailure(channelID, transmitterID);

						checkForEnrollmentAuthenticationFailure(channelID, transmitterID);
					} catch (Exception e) {
						ALog.e(TAG, "Exception: ", e);
					}
					finally
					{
						updateLastConnectionInfo();
					}
				} catch (Exception e) {
					ALog.e(TAG, "executeSynchronousSession Exception: ", e);
				}
			}	
		} 

		if(rPC != null){
			if(Mmep.checkForUpgrade(ctx))
				ALog.i(TAG, "Waiting for upgrade...");

			rPC.unbind();
		}

		EsdApkProcessor.launchService(ctx);
		return nSessionStatus;
	}

    /**
     * Records the outcome in preferences. The last-connect value is blanked, the status is "pass"
     * only for session status 1 and "fail" otherwise, and the date uses the default locale's short
     * date with medium time. Does nothing when initialize has not supplied a context.
     */
    public static void updateLastConnectionInfo()
    {
    	if ( m_contextCallingApp != null )
    	{
	    	Date today = new Date();
		    DateFormat formatter = 
		             DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM); 
		    String Tdt = formatter.format( today );
		    ClientProperties.Initialize( m_contextCallingApp );
		    ClientProperties.set(m_contextCallingApp.getString(R.string.last_connect_pref), "");
			if (m_sessionStatus == 1)
				ClientProperties.set(m_contextCallingApp.getString(R.string.last_status_pref), "pass");
			else
				ClientProperties.set(m_contextCallingApp.getString(R.string.last_status_pref), "fail"); 
			ClientProperties.set(m_contextCallingApp.getString(R.string.last_status_date), Tdt);
    	}
    }
    
    /**
     * Statuses 26 through 30 raise the authentication UI. In the foreground it starts
     * AuthenticationUIActivity with the status, and with the channel and transmitter extras unless
     * they are -1 or null. In the background it posts a notification instead. The foreground path
     * returns right away, so the push-message CHECK below is started only when no activity was
     * launched.
     */
    private static void checkForAuthenticationFailure(int channelID, String transmitterID)
	{
		final Context ctx = Jalmelio.getAppContext();
		
		if(26 == m_sessionStatus ||
				   27 == m_sessionStatus || 
				   28 == m_sessionStatus ||
				   29 == m_sessionStatus ||
				   30 == m_sessionStatus)
		{
			if (Jalmelio.InForeground()) {
	        	Intent intent = new Intent(ctx, AuthenticationUIActivity.class);
	            intent.putExtra(ctx.getString(R.string.authentication_status_code), m_sessionStatus);
	            intent.putExtra(ctx.getString(R.string.authentication_session_type), "FGType"); 
	            intent.putExtra(ctx.getString(R.string.authentication_server_type), "Jalmelio");
	            if ( channelID != -1 )
				{
					intent.putExtra(ctx.getString(R.string.statusui_channelid), channelID);
				}
				if ( transmitterID != null )
				{
					intent.putExtra(ctx.getString(R.string.statusui_transid), transmitterID);
				}
	            // Needed because the application context used here is not an activity.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ctx.startActivity(intent);
	            return;
	        }
			else {
				AuthenticationUI.notifyAuthenticationRequired(ctx, m_sessionStatus, channelID, transmitterID, "Jalmelio");
			}
		}
		
		
		if(Core.C2DM_ENABLED)
		{
			Intent c2dmIntent = new Intent(ctx, GCMMessageService.class);
			c2dmIntent.setAction("com.jalmelio.client.samsung2client.c2dm.intent.CHECK");
			ctx.startService(c2dmIntent);
		}
	}
    
	
    /**
     * Passes -1 and null, so the activity gets no channel or transmitter extras.
     */
    private static void checkForAuthenticationFailure() {
    	checkForAuthenticationFailure(-1,null);
    }
    
    /**
     * Driven only by the CertificatesAPI.authenticated flag, not by the session status. The
     * background notification is always posted with status 26 and the "Enrollment" server type.
     */
    private static void checkForEnrollmentAuthenticationFailure(int channelID, String transmitterID) {
    	final Context ctx = Jalmelio.getAppContext();
    	
    	if (!CertificatesAPI.authenticated) {
    		if (Jalmelio.InForeground()) {
	        	Intent intent = new Intent(ctx, AuthenticationUIActivity.class);
	            intent.putExtra(ctx.getString(R.string.authentication_session_type), "FGType"); 
	            intent.putExtra(ctx.getString(R.string.authentication_server_type), "Enrollment");
	            if ( channelID != -1 )
	            {
	                intent.putExtra(ctx.getString(R.string.statusui_channelid), channelID);
	            }
	            if ( transmitterID != null )
	            {
	                intent.putExtra(ctx.getString(R.string.statusui_transid), transmitterID);
	            }
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            ctx.startActivity(intent);
	        }
    		else
    			AuthenticationUI.notifyAuthenticationRequired(ctx, 26, channelID, transmitterID, "Enrollment");
    	}
    }
    
    private static void checkForEnrollmentAuthenticationFailure() {
    	checkForEnrollmentAuthenticationFailure(-1,null);
    }	
    
    /**
     * Maps m_sessionStatus to an exit code stored in m_xecStatus. Unlisted statuses, including 34
     * for an invalid xecInfo and 38 for no network, fall through to 101. Status 23 also looks at
     * the sub-status. For example, sub-status 1 gives 11, 2 gives 10, and anything else gives 7.
     */
    static void saveReturnValue() {
        int nRetValue = 101;
        switch ( m_sessionStatus ) {
            case 1:
                nRetValue = 0;
                break;
            case 2:
            case 5:
            case 6:
            	nRetValue = 1;
            	break;
            case 3:
            case 4:
            	nRetValue = 2;
            	break;
            case 7:
            	nRetValue = 3;
            	break;
            case 8:
            case 19:
            case 22:
            	nRetValue = 100;
            	break;
            case 9:
            case 10:
            case 11:
            case 14:
            	nRetValue = 4;
            	break;
            case 12:
            case 16:
            case 17:
            case 21:
                nRetValue = 6;
                break;
            case 13:
            case 18:
                nRetValue = 5;
                break;
            case 15:
                nRetValue = 8;
                break;
            case 20:
                nRetValue = 9;
                break;
            case 23:
            	switch(m_sessionSubStatus) {
        			case 1:
        				nRetValue = 11;
        				break;
        			case 2:
        				nRetValue = 10;
        				break;
                    default:
            			nRetValue = 7;
            			break;
        		}
            	break;
            case 26:
                nRetValue = 13;
                break;
            case 27:
                nRetValue = 14;
                break;
            case 28:
                nRetValue = 15;
                break;
            case 29:
                nRetValue = 16;
                break;               
            case 30:
                nRetValue = 17;
                break;      
            case 31:
            	nRetValue = 18;
                break;
            case 32:
            	nRetValue = 19;
            	break;
            case 33:
            	nRetValue = 20;
            	break;
            case 36:
            	nRetValue = 23;
            	break;
            case 37:
            	nRetValue = 26;
                break;
        }
        
        m_xecStatus = nRetValue;
        
        ALog.d(TAG, StringRes.load("SESSRETURN_VALUE") + nRetValue);
    }

	/**
	 * Derives the session status from individual bits. Bit 8 sets status 7 and the start time, and
	 * bit 0x40 sets the end time. Bit 0x10 or 0x20 sets status 4, and since that check comes last
	 * it wins. For example, 0x18 first gives 7 and then 4.
	 */
	public static void setClientStatus(int status) {
		m_clientStatus = status;
		if( (m_clientStatus & 8) > 0)
		{
			m_sessionStatus = 7;
			m_startTime = new Date();
		}
		if( (m_clientStatus & 0x0040) > 0 )
		{
			m_endTime = new Date();
		}
		if ((((m_clientStatus & 0x0020) > 0)) || ((m_clientStatus & 0x0010) > 0))
		{
			m_sessionStatus = 4;
		}
		
	}
	public static void setSessionStatus(int status){m_sessionStatus = status;}
	
	public static void setSessionSubStatus(int status){m_sessionSubStatus = status;}
	
    public String getStringResFile() {
        return STRING_RESNAME;
    }
    private String STRING_RESNAME = "ResourceStrings";

    /**
     * Returns null for a null context instead of throwing, unlike the no-argument form.
     */
    public static String getConfigPath(Context context) {
	String retVal = null;
	if (context != null) {
	    retVal = context.getFilesDir().getAbsolutePath();
	}
	return retVal;
    }
    
    /**
     * Throws if initialize has not supplied a context.
     */
    public static String getConfigPath()
    {
    	return m_contextCallingApp.getFilesDir().getAbsolutePath();
    }
    
    public static void setNitrodeskState(int state){
        m_NitrodeskState = state;
    }
    
    public static int getNitrodeskState(){
        return m_NitrodeskState;
    }
    
    /**
     * Fetches the app list from the package server and enforces it through the device's
     * application policy. An app whose attribute value is odd is required. A required app that is
     * missing and not from the app store is downloaded, installed and locked against uninstall. A
     * required app already installed is locked. A non-required installed app is unlocked. Every
     * failure is logged and never thrown.
     */
    private static void CheckPackageServerForRequiredApps() {
        try {
        
            // make sure to initialize the CSM
            final ConditionSignalManager csm = ConditionSignalManager.getInstance();
            final String ackMsg = "AppPortalGetList";
            // The signal is registered before the list request is sent, so an acknowledgement that
            // arrives quickly is still caught by waitForSignal.
            csm.register(ackMsg);
            
            // This local mDPM is separate from the static field of the same name.
            final SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
            Context mContext = Jalmelio.getAppContext();

            if(mDPM.isSupported()){
                
                List<AppListItem> apps = null;
                try{
                    AppList.Start(m_contextCallingApp);
                    AppList.RequestList();
                    // Waits at most 10 seconds; on timeout or interruption it still reads whatever
                    // list AppList holds.
                    csm.waitForSignal(ackMsg, 10000L);
                } catch (NoSuchElementException ex) {
                    ALog.e("Apps", "NoSuchElementException: "+ex.getMessage());
                }
                catch (InterruptedException ex) {
                    ALog.e("Apps", "InterruptedException: "+ex.getMessage());
                }
                apps = AppList.getList();
                ALog.d("Apps", "App Portal: Receiving "+apps.size()+" apps from Package Server.");
                if( apps != null )
                {
                    SamsungApplicationPolicy mAP = mDPM.getApplicationPolicy();
                    for( AppListItem app : apps )
                    {
                        if( (app.mAttributes % 2) == 1 ) 
                        {
                            if( !app.mInstalled){
                                if( !app.mAppStore){
                                    final StatFs statFs = new StatFs(mContext.getFilesDir()
                                                .getAbsolutePath());
                                    int blockSize = statFs.getBlockSize();
                                    int freeBlock = statFs.getAvailableBlocks();
                                    // Rounds the package size up to whole blocks, and the install
                                    // is skipped when that needs half or more of the free blocks.
                                    // For example, 5,000,000 bytes with 4096-byte blocks needs
                                    // 1221 blocks, which is skipped when only 2000 blocks are free
                                    // because the limit is 1000.
                                    int reqBlock = (app.mPackageSize + blockSize - 1) / blockSize;
                                    if( reqBlock >= (freeBlock / 2) ){
                                        ALog.e("Apps", "App Portal: Not enough memory to install app");
                                        continue;
                                    }
                                    else{
                                        ALog.d("Apps", "App Portal: Download "+app.mPackageName);               
                                        DownloadService.StartDownload(mContext, app);
                                    }
                                    try{
                                        int x = 0;
                                        // Polls every 100 ms and gives up after 18000 polls, about
                                        // 30 minutes. A state other than STARTING or DOWNLOADING
                                        // ends the wait, and a null cache keeps waiting.
                                        do
                                        {
                                            Thread.sleep(100);
                                            x++;
                                
                                            if (x > 18000){
                                                throw new Exception( "Download timed out." );
                                            }
                                
                                            if( app.mDownloadCache == null )
                                            	ALog.v("Apps", "(" + x + ") mDownloadCache == null");
                                            else if (app.mDownloadCache.getState() == Download.DOWNLOADING )
                                            	ALog.v("Apps", "(" + x + ") Downloaded: " + app.mDownloadCache.getPercentString());
                                            else if (app.mDownloadCache.getState() == Download.STARTING )
                                            	ALog.v("Apps", "(" + x + ") getState == STARTING");
                                            else
                                                break;
                                        }
                                        while( true );
                                
                                        if( app.mDownloadCache.getState() == Download.SUCCEEDED )
                                        {
                                            ALog.d("Apps", "App Portal: Install "+app.mPackageName);         
                                        
                                            String path = app.mDownloadCache.getFile().getCanonicalPath();
                                            mAP.installApplication(path, false);
                                            // The uninstall lock is applied right after
                                            // installation, so a required app cannot be removed
                                            // through the normal uninstall path.
                                            mAP.setApplicationUninstallationDisabled(app.mPackageName, true);
                                        
                                            // null out download cache
                                            app.mDownloadCache = null;
                                        }
                                        else{
                                            throw new Exception( "Download unsuccessful: " + app.mDownloadCache.getState() );
                                        }
                                    }catch (NoSuchElementException ex) {
                                        ALog.e("Apps", "NoSuchElementException: "+ex.getMessage());
                                    }
                                    catch (InterruptedException ex) {
                                        ALog.e("Apps", "InterruptedException: "+ex.getMessage());
                                    }
                                    catch (IOException e) {
                                        ALog.e("Apps", "IOException: "+e.getMessage());                             
                                    }
                                    catch (Exception e) {
                                        ALog.e("Apps", "Exception: "+e.getMessage());
                                    }
                                }
                            }
                            else{
                                ALog.d("Apps", "Package "+app.mPackageName+" is already installed.");
                                mAP.setApplicationUninstallationDisabled(app.mPackageName, true);
                            }                   
                        }
                        else{
                            if(app.mInstalled){
                                mAP.setApplicationUninstallationDisabled(app.mPackageName, false); 
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            ALog.e("Apps", "Exception: ",e);                    
        }
    }
 
    /**
     * Drains the queued config files, newest first. Each file goes through password settings, then
     * the policy-restriction gate, then, only when the gate passes, the wifi, bluetooth, cron,
     * seed-data, security, device-vendor, LG and mail configurators in that order. The file is
     * deleted after processing. If a step throws, the file is left in place and the loop moves on
     * to the next path.
     */
    private static void ProcessConfigFile(){       
    	while(!m_stkConfigFilePaths.empty())  {
    		try {
    			String configFilePath = m_stkConfigFilePaths.pop();
    			// Clears shared parser state so values from the previous file don't carry into
    			// this one.
    			ReadConfigFile.clear();
    			
    			ReadPasswordConfig readPasswordConfig  = new ReadPasswordConfig(configFilePath, m_contextCallingApp);
    			readPasswordConfig.setConfiguration();
    			readPasswordConfig.setPasswordProperties();
    			
		    	// First check if there's a policy restriction in place
		        // If there is one, block additional processing of the config file
		        boolean restrictPolicies = ClientProperties.get("PolicyRestriction", false);
		        boolean passRestrictions = true;
		    	if (restrictPolicies)
		    	{
		    		// there is a policy restriction, see if the current policies meet the restriction
		    		EnumSet<PolicyRestrictionReasons> reasons = PolicyRestrictionReasons.parseList( ClientProperties.get("PolicyRestrictionReason", null));
		    		boolean doneSearching = false;
		    		for( PolicyRestrictionReasons prrReason : reasons )
		    		{
		    			// Stops at the first reason that fails; a failure can only come from the
		    			// Password reason.
		    			if ( doneSearching)
		    				break;
		    			switch ( prrReason ) 
		    			{
		    				case Password:
		    					// if the password is being changed, allow time for that change to process.
		    					if ( ClientProperties.get("PasswordChangesPending", false) )
		    					{
		    						// give approximately 1 full second for the password to update
		    						// if it hasn't updated in that time, move on and assume password not accepted
		    						int maxTries = 10;
		    						// Waits up to 10 × 100 ms for pending password changes to
		    						// clear, then checks the password as it stands.
		    						while( ClientProperties.get("PasswordChangesPending", false)  && maxTries > 0 )
		    						{
		    							maxTries--;
		    							Thread.sleep(100);
		    						}
		    					}
				    	        ADevicePolicyManager DPM = new ADevicePolicyManager(m_contextCallingApp.getSystemService(Context.DEVICE_POLICY_SERVICE));
			    	            ComponentName CN = new ComponentName(m_contextCallingApp, DeviceAdminController.class);
			    	            // Failing to be an active device admin, or having an insufficient
			    	            // password, blocks all further configuration from this file.
			    	            if (!DPM.isSupported() || !DPM.isAdminActive(CN))
			    	            {
			    	            	passRestrictions = false;
			    	            	doneSearching = true;
			    	            }
			    	            else if (DPM.isSupported() && !DPM.isActivePasswordSufficient())
			    	            {
			    	            	passRestrictions = false;
			    	            	doneSearching = true;
			    	            }
			    	        	break;
		    			}
		    		}
		    		if ( !passRestrictions )
		    		{
		    			// Saves the first channel id and, when present, the original transmitter
		    			// id, so a later session can resume the blocked channel.
		    			xecInfo xiInfo = getXecInfo();
		    			int nChannelID = xiInfo.getChannelID(0);
		    			ClientProperties.set("PolicyRestrictionResumeChannelID", nChannelID);
		    			String transID = xiInfo.getOriginalTransmitterID(0);
		    			if ( transID != null && transID.length() != 0 )
		    			{
		    				ClientProperties.set("PolicyRestrictionResumeTransID", transID);
		    			}
		    		}
		    	}
		        // If no restriction OR if passes the restriction
		        if ( !restrictPolicies || passRestrictions )
		        {		        	
    		    	ConfigWifi configWifi = new ConfigWifi(configFilePath);
    				configWifi.setConfiguration();
    				configWifi.addNetwork();
    			
    		    	ConfigBluetooth configBluetooth = new ConfigBluetooth(configFilePath);
    		    	configBluetooth.setConfiguration();
    			
    	            // Read cron and seed data configuration
    	            ReadCronConfig readCronConfig = new ReadCronConfig(configFilePath, m_contextCallingApp);
    	            readCronConfig.setConfiguration();

    	            ReadSeedDataConfig readSeedDataConfig = new ReadSeedDataConfig(configFilePath, m_contextCallingApp);
    	            readSeedDataConfig.setConfiguration();
    	            readSeedDataConfig.notifyUser();
    	            
                    // Motorola
                    ReadSecurityConfig configSecurity = new ReadSecurityConfig(configFilePath, m_contextCallingApp);
                    configSecurity.setConfiguration();

                    ArrayList<String> vpnIds = MotorolaController.MotoVPNId.getVPNIds();
                    MotorolaController.MotoVPNId.requestVPNInfo(vpnIds);

                    ReadMotoConfig readMotoConfig = new ReadMotoConfig(configFilePath, m_contextCallingApp);
                    readMotoConfig.setConfiguration();
                    if(MotorolaEAS.isEASConfigDataLoaded()){
                        MotorolaEAS.setEASConfigDataLoaded(false);
                    } 
                    
                    SamsungDevicePolicyManager samsungDPM = new SamsungDevicePolicyManager();
                    
                    if (samsungDPM.isSupported()) {
                    	
                    	SamsungConfig samsungConfig;
                        // A revision of 1 or 2 picks its matching configurator, and any other
                        // value, including 0 or a negative number, gets the revision 2_1 class.
                        int revision = samsungDPM.getEnterpriseSdkVer(); 
                        if( revision == 1)
                        {
                            samsungConfig = new SamsungConfig(configFilePath, m_contextCallingApp, samsungDPM);
                        }
                        else if( revision == 2)
                        {
                            samsungConfig = new SamsungConfigRevision2(configFilePath, m_contextCallingApp, samsungDPM);
                        }
                        else	// revision >= 2.1
                        {
                            samsungConfig = new SamsungConfigRevision2_1(configFilePath, m_contextCallingApp, samsungDPM);
                        }
                        samsungConfig.setConfiguration();
                        samsungConfig.postParseProcessing();
                        // The accounts-changed broadcast is sent only on API levels below 14.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            samsungConfig.sendAccountsChangedBroadcast();
                        }
                        // The account-manager service is started only when the configuration added
                        // an email or exchange account.
                        if(samsungConfig.isMDM21EASAccountAdded() || samsungConfig.isMDMEmailAccountAdded()) {
	                        // start service if not started
	                        SamsungAccountManager.requestServiceStart(m_contextCallingApp);                        
                        }
                    }
                    
                    NitrodeskConfiguration ndc = new NitrodeskConfiguration(configFilePath, m_contextCallingApp);   
                    ndc.setConfiguration();
                    ndc.setConfigAndPolicies();
                    
                    LGConfig LGconfig = new LGConfig(configFilePath, m_contextCallingApp);     
                    LGconfig.setConfiguration();
                    LGconfig.postParseProcessing();
		        }
		        // Delete the cfg file
		        File rawfile = new File(configFilePath);
		        rawfile.delete();
		        
    		}
    		catch(Exception e) {
    			ALog.e(TAG, "Exception: ",e);
    		}
    	}
    }
    
    /**
     * Only a true value makes doSession apply the queued files after its session.
     */
    public static void setProcessConfigFile(boolean bProcessConfigFile){
    	m_bProcessConfigFile = bProcessConfigFile;
    }
    
    /**
     * Paths are pushed onto a stack, so ProcessConfigFile handles the last one added first.
     */
    public static void addConfigFilePath(String strConfigFilePath){
    	m_stkConfigFilePaths.add(strConfigFilePath);
    }

    public static void setDevicePolicyManager(ADevicePolicyManager aDPM)
    {     
        mDPM = aDPM;
    }
    
    public static ADevicePolicyManager getDevicePolicyManager()
    {
        return mDPM;
    }
    
    public static String getWorkingDir(){
        return m_workingDir;
    }

    /**
     * Prefers the context's application data directory, and otherwise builds the
     * "/data/data/<package>" form. The package name comes from the context when one is available
     * and from the fixed name otherwise.
     */
    public static String getInstallDir(){
	String packagename = "com.jalmelio.client.samsung2client";
	if (m_contextCallingApp != null) {
	    packagename = m_contextCallingApp.getPackageName();
	    if (packagename == null) {
		packagename = "com.jalmelio.client.samsung2client";
	    }
	}
        // Gives the app's data folder ("/data/data/<package>" on a phone). Without a context it
        // falls back to that form with the fixed package name.
        if (m_contextCallingApp != null && m_contextCallingApp.getApplicationInfo().dataDir != null)
            return m_contextCallingApp.getApplicationInfo().dataDir;
        return File.separator + "data" + File.separator + "data" + File.separator + packagename ;
    }
    
    public static String getTempDir() {
	return m_tempdir;
    }
    
    public static xecInfo getXecInfo() 
    {
    	return m_xec;
    }
    
    /**
     * Entries are matched by toString and type. An existing match is kept and the new object is
     * not stored, so replacing an entry needs removeSessionObject first, as authenticateUser does.
     */
    public static void addSessionObject(SessStoreBase obj) {
        
        ALog.d(TAG, "	***adding SessionObject");
        obj.dump();
        m_ssf.dump();
        SessStoreBase b = m_ssf.get(obj.toString(), obj.type());
        if(b == null) {
            ALog.d(TAG, "	Adding new session object to store");
            m_ssf.add(obj);
        } else {
            ALog.d(TAG, "	Session object already exists in store");
            b.dump();
        }
            m_ssf.dump();
    }
    public static void removeSessionObject(SessStoreBase obj) {
        removeSessionObject(obj.toString(),obj.type());
    }
	/**
	 * A failed removal is only logged; the caller is not told.
	 */
	public static void removeSessionObject(String name,int type) {
        ALog.d(TAG, "	***removing session object (name:type) - " + name + " : " + type);
        m_ssf.dump();
        boolean st = m_ssf.remove(name, type);
        if(!st) {
            ALog.e(TAG, "	Error in removing the object from store");
        } 
        m_ssf.dump();
    }
	/**
	 * A missing entry gives a new CprsST for type 1, a new AuthTokenST for type 2, and null for
	 * any other type. The new object is not added to the store until addSessionObject is called.
	 */
	public static SessStoreBase getSessionObject(String name,int type) {
        SessStoreBase sb = null;
        ALog.d(TAG, "	***get session object from store (name:type) - " + name + " : " + type);
        m_ssf.dump();
        sb = m_ssf.get(name,type);
        if(sb == null) {
            ALog.e(TAG, "	Failed to find session object.Creating new one");
            switch(type) {
                case 1:
                     sb = new CprsST(name);
                     break;
                case 2:
                     sb = new AuthTokenST(name);
                     break;
                default:
                        ALog.e(TAG, "	Bad object type requested in getSessionObject - " + type);
                        sb = null;
                break;
            }
        } 
        else {
            ALog.d(TAG, "	Found session object in store");
            sb.dump();
        }
        return sb;
	}
	/**
	 * Creates the factory only once, and only when m_xec is valid; otherwise m_ssf stays null. The
	 * file lives under "dbgDir" in the working directory. For example, transmitter "T1", one
	 * channel and first channel 5 give "T1_1_5_SessionStorageFileName".
	 */
	private static void initSessionStorage() throws Exception{
	    if(m_ssf == null) {
	        if(m_xec.isValid()) {	           
	            final String dbdir = "dbgDir";
                final String sessstorfile = "SessionStorageFileName"; 
	            String sd = OSFile.concatPath(m_workingDir,dbdir);
	            File f = new File(sd);
	            f.mkdirs();
                String sd1 = OSFile.concatPath
                            (sd,m_xec.getTransId() + "_" + 
                             m_xec.getChannelCount() + "_" + 
                             m_xec.getChannelID(0)   + "_" + 
                             sessstorfile);
	            m_sessfile = OSFile.formatPath(sd1);
	            m_ssf = new SessionStorageFactory(m_sessfile);
                ALog.d(TAG, "	***Session Storage Factory load");
                m_ssf.dump();	            
	        }
	    }
	}
	/**
	 * Save errors are logged with the file path and not thrown, so a session never fails because
	 * its store could not be written.
	 */
	public static void saveSession() {	    
        ALog.d(TAG, "	***Saving session storage to file");
        m_ssf.dump();
	    if(m_ssf != null) {
	        try {
	            m_ssf.save(); 
	        } catch (Exception e) {
                ALog.d(TAG, StringRes.load( "SESS_SAVE_ERROR") + m_sessfile);
	        }
	    }
        m_ssf.dump(); 	    
	}
	public static void printStackTrace(Exception e) {
       ALog.e(TAG, "Exception: " + e.getMessage());
    }
	public int getClientStatus() {
		return m_clientStatus;
	}
	public static int getSessionStatus() {
		return m_sessionStatus;
	}
	public static  byte getClientType() { 
	    return m_type; 
	}	
    public int getChannelRestartValue() { 
        return m_cprs;
    }
    public static String getClientCategory() 
    { 
    	return "-10";
    }	
    public static String getJalmelioVersion() { 
        return BuildNum.CMS_PRODUCT_VERSION;    
    }
    public static String getReleaseDate() { 
        return BuildNum.CMS_RELEASE_DATE;    
    }
    public static String getVersionInfo() { 
        
        String verInfo = "\n\t";
        verInfo += "Jalmelio Android Client";
        verInfo += "\n\t";
        verInfo += BuildNum.CMS_PRODUCT_COPYRIGHT;
        verInfo += "\n\t";
        verInfo += "BuildVersion - ";
        String minorVer = Integer.toString(getMinorVersion());
        verInfo += getMajorVersion() + ".";
        if(minorVer.length() < 2) 
        verInfo += "0";        
        verInfo += minorVer;
        verInfo += "." + getBuildNumber() + ".0";

        return verInfo;            
    }
    public static short getBuildNumber() {         
        // Throws NumberFormatException when the build-number string is not a valid short.
        return Short.parseShort(BuildNum.CMS_BUILD_NUMBER);    
    }
    /**
     * The minor number goes in the low byte and the major number in the next byte. For example,
     * generation 3 and version 7 give 0x0307, which is 775.
     */
    public static short getVersion() {         
        return (short) (BuildNum.CMS_VERSION_NUMBER | BuildNum.CMS_GENERATION << 8);    
    }
    /**
     * Adds the build number above bit 16. For example, build 120 with 0x0307 gives 120 × 65536 +
     * 775 = 7,865,095.
     */
    public static int getFullVersion() {         
        return BuildNum.CMS_VERSION_NUMBER | BuildNum.CMS_GENERATION << 8 |
        Integer.parseInt(BuildNum.CMS_BUILD_NUMBER) << 16;   
    }
    public static byte getMajorVersion() { 
        return (byte) BuildNum.CMS_GENERATION;
    }
    public static byte getMinorVersion() { 
        return (byte) BuildNum.CMS_VERSION_NUMBER;
    }
    /**
     * For a valid xecInfo the log goes to external storage, named from the transmitter id, channel
     * count and first channel. When storage is shared or no directory is available it falls back
     * to the working directory. An invalid xecInfo always gives "0000_0_0_xcelJavaClient.log" in
     * the working directory.
     */
    String logFileName(xecInfo xec) {
        String s;
        if(xec.isValid()) {
        	String sTmp = Environment.getExternalStorageState();
        	// A storage state containing "shared" means the card is mounted by a host computer and
        	// the app cannot write to it.
        	if ( sTmp.contains("shared")) 
        	{ // Device sharing
        		ALog.e(TAG, "SDcard shared - could not use for debug.");
        		sTmp = "";
        	}
        	else
        	{
	        	File fSd = Environment.getExternalStorageDirectory();
	        	if ( fSd != null)
	        		sTmp = fSd.getAbsolutePath();
        	}
        	if (sTmp.length() == 0)
        		sTmp = m_workingDir;
            s = OSFile.concatPath(sTmp, 
                    xec.getTransId() + "_" + 
                    xec.getChannelCount() + "_" +
                    xec.getChannelID(0) + "_" +
                    "xcelJavaClient" + ".log");
                }
                else{
            s = OSFile.concatPath(m_workingDir, 
                    "0000" + "_" + 
                    "0" + "_" +
                    "0" + "_" +
                    "xcelJavaClient" + ".log");
                }
        
        return s;
    }
    
    public static String applicationName() { 
        return ".Jalmelio"; 
    }
    
    /**
     * True for every host except one that SetHostOSInfo identified as 32-bit x86 Windows.
     */
    public static boolean onUnix() {
        boolean ret = (INTERNAL_JAVA_UNIX == m_HostOS);
        return ret;
    }
    
    public static boolean getPlatformRevisionOverride() {
    	return m_revisionAlwaysZero;
    }
    
    public static int getEsdTimeDifference(){
    	return m_esdTimeDiff;
    }
}
