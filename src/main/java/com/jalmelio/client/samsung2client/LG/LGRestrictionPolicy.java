/*
 * Wraps the LG MDM manager so that a set of device restrictions, such as Bluetooth, USB, Wi-Fi and
 * email, can be set and read through one admin component built from DeviceAdminController. The
 * constructor detects support once. Each setter forwards to the manager only when isSupported()
 * passes, and it logs the requested value. Getters turn the manager's boolean answer into 1 or 0
 * and return -9000 when the manager is missing or support was not detected, so callers can tell an
 * undefined state from a disallowed one.
 */
package com.jalmelio.client.samsung2client.LG;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;

public class LGRestrictionPolicy extends LGPolicyBase {
    private static final String TAG = "LG";
    /**
     * Stays null when LGMDMManager.getInstance() throws or the LG classes are absent; every getter
     * checks either this field or support before calling it.
     */
    private LGMDMManager mLGMDMManager = null;
    /**
     * Admin component passed with every manager call; it is built before the try block, so it is
     * set even when support detection fails.
     */
    private ComponentName mCompName = null;
    private DevicePolicyManager mDPM = null;
    
    public LGRestrictionPolicy(final Context context) {
        
        // bSupported starts false and becomes true only when both the LG manager and the
        // DevicePolicyManager are obtained; any error, including NoClassDefFoundError when the LG
        // library is not on the device, is logged and leaves it false.
        bSupported = false;
        mCompName = new ComponentName(context, DeviceAdminController.class);
        
        try {
            mLGMDMManager = LGMDMManager.getInstance();
            mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if(mLGMDMManager != null && mDPM != null) {
                bSupported = true;
            }
        }
        catch(NullPointerException e) {
            ALog.e(TAG, "NullPointerException: " + e.getMessage());
        }
        catch(NoClassDefFoundError e) {
            ALog.e(TAG, "NoClassDefFoundError: " + e.getMessage());
        }
        catch(Exception e) {
            ALog.e(TAG, "Exception: " + e.getMessage());
        }
        catch (Throwable t){
            ALog.e(TAG, "Throwable: ",t);
        }		
    }

    /**
     * The int is passed straight to the manager with no range check here, so the accepted values
     * are whatever LGMDMManager defines.
     */
    public void setAllowBluetooth(final int enabled){
        if(isSupported()){
            mLGMDMManager.setAllowBluetooth(mCompName, enabled);
            ALog.i(TAG,"setAllowBluetooth, enabled:" +enabled);
        }
    }

    /**
     * Unlike the other getters, this returns the manager's int unchanged, so -9000 only means
     * undefined when the manager is null; it checks the manager field instead of isSupported(), so
     * it still queries the manager when the DevicePolicyManager lookup failed.
     */
    public int getAllowBluetooth(){
        int retVal = -9000;
        if(mLGMDMManager != null) {
            retVal = mLGMDMManager.getAllowBluetooth(mCompName);
        }
        return retVal;
    }

    public void setAllowExternalMemorySlot(final boolean enabled){
        if(isSupported()){
            mLGMDMManager.setAllowExternalMemorySlot(mCompName, enabled);
            ALog.i(TAG,"External Memory Slot enabled:" + enabled);
        }
    }

    /**
     * Maps the manager's boolean to 1 when allowed and 0 when blocked, or returns -9000 when the
     * manager was never obtained; the USB, microphone and Wi-Fi getters follow the same pattern.
     */
    public int getAllowExternalMemorySlot(){
        int retVal = -9000;
        if(mLGMDMManager != null) {
            if(mLGMDMManager.getAllowExternalMemorySlot(mCompName)){
                retVal = 1;
            }
            else{
                retVal = 0;
            }
        }
        return retVal;
    }

    public void setAllowUSB(final boolean enabled){
        if(isSupported()){
            mLGMDMManager.setAllowUsb(mCompName,enabled);
            ALog.i(TAG,"IMSI enabled:" +enabled);
        }
    }

    public int getAllowUSB(){
        int retVal = -9000;
        if(mLGMDMManager != null) {
            if(mLGMDMManager.getAllowUsb(mCompName)){
                retVal = 1;
            }
            else{
                retVal = 0;
            }
        }
        return retVal;
    }

    public void setAllowMicrophone(final boolean enabled){
        if(isSupported()){
            mLGMDMManager.setAllowMicrophone(mCompName,enabled);
            ALog.i(TAG,"Allow microphone enabled:" +enabled);
        }
    }

    public int getAllowMicrophone(){
        int retVal = -9000;
        if(mLGMDMManager != null) {
            if(mLGMDMManager.getAllowMicrophone(mCompName)){
                retVal = 1;
            }
            else{
                retVal = 0;
            }
        }
        return retVal;
    }

    public void setAllowTethering(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowTethering(mCompName, enabled);
            ALog.i(TAG, "Setting allow tethering: " + enabled);
        } else {
            // Unlike the other setters, an unsupported call is logged as a warning instead of
            // being dropped silently.
            ALog.w(TAG, "setAllowTethering not supported");
        }
    }

    public int getAllowTethering() {
        // Same 1/0/-9000 mapping in ternary form, gated on isSupported(); for example, supported
        // and allowed gives 1, and unsupported gives -9000 without touching the manager.
        return isSupported() ? (mLGMDMManager.getAllowTethering(mCompName) ? 1 : 0) : -9000;
    }
    
    public void setAllowBrowser(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowBrowser(mCompName, enabled);
            ALog.i(TAG, "setAllowBrowser, enabled:" + enabled);
        }
    }
    
    public int getAllowBrowser() {
        int ret = -9000;
        if (isSupported()) {
            ret = (mLGMDMManager.getAllowBrowser(mCompName) ? 1 : 0);
        }
        return ret;
    }
    
    public void setAllowScreenCapture(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowScreenCapture(mCompName, enabled);
            ALog.i(TAG, "setAllowScreenCapture, enabled:" + enabled);
        }
    }
    
    public int getAllowScreenCapture() {
        int ret = -9000;
        if (isSupported()) {
            ret = (mLGMDMManager.getAllowScreenCapture(mCompName) ? 1 : 0);
        }
        return ret;
    }
    
    public void setAllowSendingSMS(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowSendingSms(mCompName, enabled);
            ALog.i(TAG, "setAllowSendingSms, enabled:" + enabled);
        }
    }

    public int getAllowSendingSMS() {
        int ret = -9000;
        if (isSupported()) {
            ret = (mLGMDMManager.getAllowSendingSms(mCompName) ? 1 : 0);
        }
        return ret;
    }
    
    public void setAllowMobileNetwork(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowMobileNetwork(mCompName, enabled);
            ALog.i(TAG, "setAllowMobileNetwork: " + enabled);
        }
    }
    
    public int getAllowMobileNetwork() {
        int ret = -9000;
        if (isSupported()) {
            ret = (mLGMDMManager.getAllowMobileNetwork(mCompName) ? 1 : 0);
        }
        return ret;
    }

    public void setAllowRemoveDeviceAdmin(final boolean enabled) {
        if (isSupported()) {
            mLGMDMManager.setAllowRemoveDeviceAdmin(mCompName, enabled);
            ALog.i(TAG, "setAllowRemoveDeviceAdmin: " + enabled);
        }
    }
    
    public int getAllowRemoveDeviceAdmin() {
        int ret = -9000;
        if (isSupported()) {
            // The second argument is passed as null, and the result is mapped to 1 or 0 like the
            // other getters.
            ret = (mLGMDMManager.getAllowRemoveDeviceAdmin(mCompName, null) ? 1 : 0);
        }
        return ret;
    }
    
    public void setAllowFactoryReset(final boolean enabled) {
        if (isSupported()) {
            // Factory reset is controlled through the manager's wipe-data setting, so this method
            // and getAllowFactoryReset write and read the same flag.
            mLGMDMManager.setAllowWipeData(mCompName, enabled);
            ALog.i(TAG, "setAllowWipeData: " + enabled);
        }
    }
    
    public int getAllowFactoryReset() {
        int ret = -9000;
        if (isSupported()) {
            ret = (mLGMDMManager.getAllowWipeData(mCompName) ? 1 : 0);
        }
        return ret;
    }
    
	public void setAllowWifi(final boolean enabled){
        if(isSupported()){
        	mLGMDMManager.setAllowWifi(mCompName, enabled);
            // The value is read back right after being set, so the log shows both the requested
            // and the effective state.
            boolean isAllow = mLGMDMManager.getAllowWifi(mCompName);
            ALog.i(TAG,"Wifi enabled:" +enabled + " isAllow:" +isAllow);
        }        
	}
	
	public int getAllowWifi(){
	    int retVal = -9000;
	   if(mLGMDMManager != null) {
	       if(mLGMDMManager.getAllowWifi(mCompName)){
	           retVal = 1;
	       }
	       else{
	           retVal = 0;
	       }
	   }
	   return retVal;
	}

	/**
	 * @deprecated Use {@link #getAllowPOPIMAPEmail()} instead
	 * @return 1 for TRUE, 0 for FALSE, -9000 for UNDEFINED
	 */
	@Deprecated
	public int getAllowConsumerEmail() {
	    // Pure delegation, so both names always return the same value.
	    return getAllowPOPIMAPEmail();
	}
	
	public int getAllowPOPIMAPEmail() {
	    int ret = -9000;
	    // Gated on the bSupported field directly; returns -9000 when LG support was not detected.
	    if(bSupported){
	        ret = (mLGMDMManager.getAllowPOPIMAPEmail(mCompName) ? 1 : 0);
	    }
	    return ret;
	}

	/**
	 * Sets whether or not POP or IMAP Emails are allowed.  
	 * <p>
	 * @param allow True to allow POP or IMAP email.  False to disable it.
	 */
	public void setAllowPOPIMAPEmail(final boolean allow) {
	    if (isSupported()) {
	        mLGMDMManager.setAllowPOPIMAPEmail(mCompName, allow);
	        ALog.i(TAG, "setAllowPOPIMAPEmail, allow:" + allow);
	    }
	}

	/**
	 * @deprecated Use {@link #setAllowPOPIMAPEmail(boolean)} instead
	 * @param allow True to allow POP or IMAP email.  False to disable it.
	 */
	@Deprecated
	public void setAllowConsumerEmail(final boolean allow) {
	    // Delegates, so the deprecated name keeps the same support check and logging.
	    this.setAllowPOPIMAPEmail(allow);
	}
	
}
