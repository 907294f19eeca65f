/*
 * Gives the client a fixed set of security calls by forwarding each one to a policy object held in
 * the inherited mPolicyInstance. The calls cover certificate install, removal and listing,
 * credential storage passwords and status, storage encryption, device wipe, account removal and
 * file listing. Every method finds its target by name and parameter types through
 * AMethod.getMethod, invokes it through AMethod.invokeMethod, and converts the result by parsing
 * its string form. Exceptions from invoking and converting are logged under the tag "Samsung", and
 * the caller gets a default: false, 0, an empty list or null, depending on the method. Other
 * classes get an instance only through the package-level getInstance, which keeps one shared
 * object.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.content.ComponentName;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SamsungSecurityPolicy extends SamsungPolicyBase
{
    public static final String CA_CERTIFICATE = "CACERT_";
    public static final String USER_CERTIFICATE = "USRCERT_";

    public static final String TYPE_CERTIFICATE = ".crt";
    public static final String TYPE_PKCS12 = ".p12";

    /**
     * Credential storage status values; 0, which getCredentialStorageStatus returns on failure,
     * and 5 have no constant here, so 0 can be told apart from every listed status.
     */
    public static final int KEYSTORE_NO_ERROR = 1;
    public static final int KEYSTORE_LOCKED = 2;
    public static final int KEYSTORE_UNINITIALIZED = 3;
    public static final int KEYSTORE_SYSTEM_ERROR = 4;
    public static final int KEYSTORE_PERMISSION_DENIED = 6;
    public static final int KEYSTORE_KEY_NOT_FOUND = 7;
    public static final int KEYSTORE_VALUE_CORRUPTED = 8;
    public static final int KEYSTORE_UNDEFINED_ACTION = 9;
    public static final int KEYSTORE_WRONG_PASSWORD = 10;
    
    /**
     * Flags combine bitwise: 0x01 | 0x02 = 0x03, which is WIPE_INTERNAL_EXTERNAL_MEMORY.
     */
    public static final int WIPE_INTERNAL_MEMORY = 0x01;
    public static final int WIPE_EXTERNAL_MEMORY = 0x02;
    public static final int WIPE_INTERNAL_EXTERNAL_MEMORY = 0x03;
    
    /**
     * Only getInstance calls this; policy and the name "getSecurityPolicy" go unchanged to
     * SamsungPolicyBase, from which every method here takes mPolicyInstance.
     */
    private SamsungSecurityPolicy(Object policy) 
	{
		super(policy, "getSecurityPolicy");
	}
		
	/**
	 * Shared instance; null until the first getInstance call.
	 */
	private static SamsungSecurityPolicy mInstance = null;
	/**
	 * Creates the object on the first call only; later calls return that same object and ignore
	 * their policy argument, so the first caller's policy is used from then on.
	 */
	static SamsungSecurityPolicy getInstance(Object policy) 
	{
		if (mInstance == null)
			mInstance = new SamsungSecurityPolicy(policy);
		
		return mInstance;
	}
	
	public boolean installCertificate(String type, byte[] value, String name, String password){
		// The name and the Class array together select the target; the arguments in the invoke
		// below are passed in the same order as these types.
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "installCertificate", new Class[] { java.lang.String.class, byte[].class,  java.lang.String.class, java.lang.String.class });
		
		boolean bRet = false;
        try
        {
        	// The result is turned into text and parsed: only a string equal to "true", ignoring
        	// case, gives true, and a null result makes toString throw, which the catch turns into
        	// false.
        	bRet = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, type, value, name, password).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
		
		return bRet;
	}
	
	/**
	 * Returns nothing, so a failed install shows up only in the log.
	 */
	public void installCertificateWithType(String type, byte[] value){
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "installCertificateWithType", new Class[] {java.lang.String.class, byte[].class});
		
        try
        {
        	AMethod.invokeMethod(mPolicyInstance, methodObj, type, value);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
	}
	
	/**
	 * Like the other void setters here, this reports failure only through the log, so callers
	 * cannot tell whether the setting took effect.
	 */
	public void setExternalStorageEncryption(boolean isEncrypt)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "setExternalStorageEncryption", new Class[] {boolean.class});

        try
        {
            AMethod.invokeMethod(mPolicyInstance, methodObj, isEncrypt);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
 
	}
	
	public void setInternalStorageEncryption(boolean isEncrypt)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "setInternalStorageEncryption", new Class[] {boolean.class});

        try
        {
            AMethod.invokeMethod(mPolicyInstance, methodObj, isEncrypt);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
    
	}
	
	public void setRequireDeviceEncryption(android.content.ComponentName admin, boolean value)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "setRequireDeviceEncryption", new Class[] {ComponentName.class, boolean.class});

        try
        {
            AMethod.invokeMethod(mPolicyInstance, methodObj, admin, value);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
 
	}
	
	public void setRequireStorageCardEncryption(android.content.ComponentName admin, boolean value)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "setRequireStorageCardEncryption", new Class[] {ComponentName.class, boolean.class});

        try
        {
            AMethod.invokeMethod(mPolicyInstance, methodObj, admin, value);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
 
	}
	
	/**
	 * flags is forwarded unchanged, so WIPE_INTERNAL_EXTERNAL_MEMORY (3) names both areas in one
	 * call. false covers both a target that reports false and a call that failed.
	 */
	public boolean wipeDevice(int flags)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "wipeDevice", new Class[] {int.class});
		boolean bRet = false;
        try
        {
        	bRet = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, flags).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
		
		return bRet;
	}
	
	public boolean removeAccountsByType(String accountType)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "removeAccountsByType", new Class[] {java.lang.String.class});
		boolean bRet = false;
        try
        {
        	bRet = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, accountType).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        
        return bRet;
	}
	
	/**
	 * group and alias are forwarded by position; false also covers invocation and conversion
	 * errors.
	 */
	public boolean removeCertificate(String group, String alias){
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "removeCertificate", new Class[] {java.lang.String.class, java.lang.String.class});
		boolean bRet = false;
        try
        {
        	bRet = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, group, alias).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        
        return bRet;
	}
	
	/**
	 * null is passed as the parameter types for this no-argument target, matching the invoke
	 * below, which passes no extra arguments.
	 */
	public boolean clearInstalledCertificates(){
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "clearInstalledCertificates", null);
		boolean bRet = false;
        try
        {
        	bRet = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        
        return bRet;
	}
	
	public boolean setCredentialStoragePassword(String password)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "setCredentialStoragePassword", new Class[] {java.lang.String.class});
		boolean bRet = false;
        try
        {
        	bRet=  Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, password).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
 
        return bRet;
	}
	
	/**
	 * The two strings are forwarded by position, so they must stay in (old, new) order to match
	 * the target's parameters.
	 */
	public boolean changeCredentialStoragePassword(String oldPassword, String newPassword)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "changeCredentialStoragePassword", new Class[] {java.lang.String.class, java.lang.String.class});
		boolean bRet = false;
        try
        {
        	bRet=  Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, oldPassword, newPassword).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
 
        return bRet;
	}
	
	public boolean unlockCredentialStorage(String oldPassword)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "unlockCredentialStorage", new Class[] {java.lang.String.class});
		boolean bRet = false;
        try
        {
        	bRet=  Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj, oldPassword).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        
        return bRet;
	}
	
	public boolean resetCredentialStorage()
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "resetCredentialStorage", null);
		boolean bRet = false;
        try
        {
        	bRet=  Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, methodObj).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 

        return bRet;
	}
	
	/**
	 * Returns a new ArrayList that is never null. It is empty when the target returns null or the
	 * call fails. If wrapping an element throws partway through, it keeps the elements wrapped
	 * before the failure, because the list lives outside the try.
	 */
	@SuppressWarnings("unchecked")
	public List<SamsungCertificateInfo> getInstalledCertificates()
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getInstalledCertificates", null);
		List<SamsungCertificateInfo> list= new ArrayList<SamsungCertificateInfo>();
        try
        {
        	Object o = AMethod.invokeMethod(mPolicyInstance, methodObj);
        	if (o != null){
        		// Unchecked cast: only the List type is checked here, and each raw element goes to
        		// SamsungCertificateInfo as a plain Object. A non-List result throws
        		// ClassCastException, which leaves the list empty.
        		List<Object> sampleList = (List<Object>)o; 
        		SamsungCertificateInfo object;
        		for(int i=0; i<sampleList.size(); i++){
        			object = new SamsungCertificateInfo(sampleList.get(i));
        			list.add(object);
        		}
        	}
        	
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }  
        
        return list;
	}
	
	/**
	 * Returns 0 when the call fails or the result's text is not a decimal integer, because
	 * Integer.parseInt then throws and iRet keeps 0. For example, a result of 7 parses to the
	 * value of KEYSTORE_KEY_NOT_FOUND.
	 */
	public int getCredentialStorageStatus()
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getCredentialStorageStatus", null);
		int iRet = 0;
        try
        {
        	iRet=  Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, methodObj).toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
        return iRet;		 
	}
	
		
	/**
	 * Unlike getInstalledCertificates, this returns null rather than an empty list on failure, so
	 * callers must check for null. The cast is unchecked, so elements are not verified as strings
	 * until they are read.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getInstalledCertificateNames(String type)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getInstalledCertificateNames", new Class[] {java.lang.String.class});
		List<String> list = null;
        try
        {
        	list = (List<String>) AMethod.invokeMethod(mPolicyInstance, methodObj, type);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
        
        return list;		 
				
	}
	
	public boolean isInternalStorageEncrypted()
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "isInternalStorageEncrypted", null);
		boolean bRet = false;
        try
        {
        	Object o  = AMethod.invokeMethod(mPolicyInstance, methodObj);
        	// The explicit null check gives false for a null result without going through the
        	// exception path and its log line.
        	if (o != null) bRet = Boolean.parseBoolean(o.toString());
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
        
        return bRet;
	}
	
	/**
	 * Returns null on failure; getFileNamesWithAttributes below follows the same steps with a
	 * different target name.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getFileNamesOnDevice(String path)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getFileNamesOnDevice", new Class[] {java.lang.String.class});
		List<String> list = null;
        try
        {
        	list = (List<String>) AMethod.invokeMethod(mPolicyInstance, methodObj, path);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
        
        return list;
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getFileNamesWithAttributes(String path)
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getFileNamesWithAttributes", new Class[] {java.lang.String.class});
		List<String> list = null;
        try
        {
        	list = (List<String>) AMethod.invokeMethod(mPolicyInstance, methodObj, path);
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        } 
        
        return list;
	}
	
	/**
	 * Same conversion as getInstalledCertificates: a non-null, possibly partial list of
	 * SamsungCertificateInfo wrappers.
	 */
	@SuppressWarnings("unchecked")
	public List<SamsungCertificateInfo> getSystemCertificates()
	{
		Method methodObj = AMethod.getMethod(
                mPolicyInstance.getClass(),
                "getSystemCertificates", null);
		List<SamsungCertificateInfo> list= new ArrayList<SamsungCertificateInfo>();
        try
        {
        	Object o = AMethod.invokeMethod(mPolicyInstance, methodObj);
        	if (o != null){
        		List<Object> sampleList = (List<Object>)o; 
        		SamsungCertificateInfo object;
        		for(int i=0; i<sampleList.size(); i++){
        			object = new SamsungCertificateInfo(sampleList.get(i));
        			list.add(object);
        		}
        	}
        	
        }
        catch (Exception e)
        {
        	ALog.e("Samsung", "Exception: " + e.getMessage());
        }  
        
        return list;
	}


}
