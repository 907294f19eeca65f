/*
 * Wraps a misc policy object and forwards calls to it by reflection. On every call, each method
 * looks up the target by name and exact parameter types on the wrapped object's class through
 * AMethod and invokes it. Setters with no return value give no sign of success, while the boolean
 * methods return true only when the result is non-null and its text parses as true. An IOException
 * is logged, or printed for the two query methods, and then the default of false, null or no
 * action follows. getInstance keeps one shared wrapper.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.content.ComponentName;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public class SamsungMiscPolicy extends SamsungPolicyBase
{
    /**
     * Shared wrapper, created by the first getInstance call.
     */
    private static SamsungMiscPolicy mInstance      = null;
    
    private SamsungMiscPolicy(Object policyInstance)
    {
        super(policyInstance, "getMiscPolicy");
    }
    
    /**
     * Once the wrapper exists, the policyInstance passed on later calls is ignored.
     */
    static SamsungMiscPolicy getInstance(Object policyInstance)
    {
        if (mInstance == null)
        {
            mInstance = new SamsungMiscPolicy(policyInstance);
        }

        return mInstance;
    }

    public void setRingerBytes(byte[] buffer, String extension)
    {
        // Parameter types must match the target signature exactly; this pair selects the method
        // taking a byte array followed by a string.
        Class[] parameterTypes = new Class[] { byte[].class, String.class };
        Class<?> cls = mPolicyInstance.getClass();
        Method setRingerBytes = AMethod.getMethod(cls, "setRingerBytes", parameterTypes);
        try
        {
            AMethod.invokeMethod(mPolicyInstance, setRingerBytes, buffer, extension);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
   
    public void setDefaultBackgroundBytes(byte[] buffer)
    {
        Class[] parameterTypes = new Class[] { byte[].class };
        Class<?> cls = mPolicyInstance.getClass();
        Method setDefaultBackgroundBytes = AMethod.getMethod(cls, "setDefaultBackgroundBytes", parameterTypes);
        try
        {
            // The buffer is passed as is, and a null buffer is forwarded to the target without a
            // check.
            AMethod.invokeMethod(mPolicyInstance, setDefaultBackgroundBytes, buffer);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
   
    /**
     * Returns null when the call returns null or throws IOException; otherwise the returned object
     * is wrapped in SamsungSimChangeInfo.
     */
    public SamsungSimChangeInfo getLastSimChangeInfo()
    {
        Class cls = mPolicyInstance.getClass();
        Method getLastSimChangeInfo = AMethod.getMethod(cls, "getLastSimChangeInfo",(Class[]) null);
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, getLastSimChangeInfo);
            if (null != ret)
                return new SamsungSimChangeInfo(ret);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return null;
    }
    
    @Deprecated
    public boolean setBluetoothState(boolean enabled)
    {
        Class<?> cls = mPolicyInstance.getClass();
        // The lookup matches a method whose single parameter is a primitive boolean.
        Method setBluetoothState = AMethod.getMethod(cls, "setBluetoothState", new Class[]{boolean.class});
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, setBluetoothState, enabled);
            // A returned Boolean.TRUE or the string TRUE gives true; null, false or any other text
            // gives false.
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return false;
    }
    
    @Deprecated
    public boolean setWiFiState(boolean stateFlag)
    {
        Class<?> cls = mPolicyInstance.getClass();
        Method setWiFiState = AMethod.getMethod(cls, "setWiFiState", new Class[]{boolean.class});
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, setWiFiState, stateFlag);
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return false;
    }
    
    @Deprecated
    public boolean setCameraState(boolean stateFlag)
    {
        Class<?> cls = mPolicyInstance.getClass();
        // Same lookup-and-parse pattern as setBluetoothState, so a null or unparseable result
        // reads as false.
        Method setCameraState = AMethod.getMethod(cls, "setCameraState", new Class[]{boolean.class});
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, setCameraState, stateFlag);
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return false;
    }
    
    @Deprecated
    public boolean setMicrophoneState(boolean stateFlag)
    {
        Class<?> cls = mPolicyInstance.getClass();
        Method setMicrophoneState = AMethod.getMethod(cls, "setMicrophoneState", new Class[]{boolean.class});
        try
        {
            Object ret = AMethod.invokeMethod(mPolicyInstance, setMicrophoneState, stateFlag);
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
        return false;
    }

    /**
     * Nothing is returned, so the caller cannot tell whether the certificate was installed.
     */
    @Deprecated
    public void installCertificateWithType(String certificateType, byte[] certBytes)
    {
        Class cls = mPolicyInstance.getClass();
        Method installCertificateWithType = AMethod.getMethod(cls, "installCertificateWithType", new Class[]{String.class, byte[].class});
        try
        {
            AMethod.invokeMethod(mPolicyInstance, installCertificateWithType, certificateType, certBytes);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
    
    @Deprecated
    public void setRequireDeviceEncryption(ComponentName admin, boolean encrypt)
    {
        Class cls = mPolicyInstance.getClass();
        // ComponentName.class must be the declared type of the first parameter for the lookup to
        // match.
        Method setRequireDeviceEncryption = AMethod.getMethod(cls, "setRequireDeviceEncryption", new Class[]{ComponentName.class, boolean.class});
        try
        {
            AMethod.invokeMethod(mPolicyInstance, setRequireDeviceEncryption, admin, encrypt);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
    
    @Deprecated
    public void setInternalStorageEncryption(boolean encrypt)
    {
        Class cls = mPolicyInstance.getClass();
        Method setInternalStorageEncryption = AMethod.getMethod(cls, "setInternalStorageEncryption", new Class[]{boolean.class});
        try
        {
            // Nothing is reported back to the caller; only an IOException leaves a trace, in the
            // log.
            AMethod.invokeMethod(mPolicyInstance, setInternalStorageEncryption, encrypt);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
    
    @Deprecated
    public void setRequireStorageCardEncryption(ComponentName admin, boolean encrypt)
    {
        Class cls = mPolicyInstance.getClass();
        // The method looked up is setRequireStorageCardEncryption, taking an admin component and a
        // flag.
        Method setExternalStorageCardEncryption = AMethod.getMethod(cls, "setRequireStorageCardEncryption", new Class[]{ComponentName.class, boolean.class});
        try
        {
            AMethod.invokeMethod(mPolicyInstance, setExternalStorageCardEncryption, admin, encrypt);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }
    
    @Deprecated
    public void setExternalStorageEncryption(boolean encrypt)
    {
        Class cls = mPolicyInstance.getClass();
        Method setExternalStorageEncryption = AMethod.getMethod(cls, "setExternalStorageEncryption", new Class[]{boolean.class});
        try
        {
            AMethod.invokeMethod(mPolicyInstance, setExternalStorageEncryption, encrypt);
        }
        catch (IOException e)
        {
            ALog.e("Samsung", "IOException: " + e.getMessage());
        }
    }

    @Deprecated
	public boolean isMicrophoneEnabled(boolean showPopup)
    {
        Class<?> cls = mPolicyInstance.getClass();
        Method isMicrophoneEnabled = AMethod.getMethod(cls, "isMicrophoneEnabled", new Class[]{boolean.class});
        try
        {
            // showPopup is passed through unchanged; SamsungInventoryScannerRevision1 passes
            // false.
            Object ret = AMethod.invokeMethod(mPolicyInstance, isMicrophoneEnabled, showPopup);
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            // Unlike in the setters, a failure here is printed as a stack trace instead of going
            // through ALog, and then false is returned.
            e.printStackTrace();
        }
        return false;
    }
    
    @Deprecated
    public boolean isCameraEnabled(boolean stateFlag)
    {
        Class<?> cls = mPolicyInstance.getClass();
        Method isCameraEnabled = AMethod.getMethod(cls, "isCameraEnabled", new Class[]{boolean.class});
        try
        {
            // The boolean argument is forwarded as the target's only parameter;
            // SamsungInventoryScannerRevision1 calls this with false.
            Object ret = AMethod.invokeMethod(mPolicyInstance, isCameraEnabled, stateFlag);
            return ret != null && Boolean.parseBoolean(ret.toString());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
