/*
 * Wraps the LG MDM manager so that Exchange and POP/IMAP account setup (add, modify, delete) and
 * roaming-sync settings can be called on any device. The constructor decides once whether the
 * manager is available through bSupported. The add, modify, delete and getter methods check
 * bSupported before touching the manager, so on other devices they do nothing or return sentinel
 * values. Roaming-sync calls pass the device-admin component built in the constructor.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import java.util.List;

public class LGEmailPolicy extends LGPolicyBase {
    private final static String TAG = "LG";

    private LGMDMManager    mLGMDMManager = null;
    private ComponentName	mCompName = null;
	
    /**
     * Catches Throwable, not just Exception, because a missing LG class surfaces as
     * NoClassDefFoundError. In that case construction still succeeds, with bSupported left false
     * and the manager left null.
     */
    public LGEmailPolicy(Context context) {
    	mCompName = new ComponentName(context, DeviceAdminController.class);
    	bSupported = false;
    	
    	try
        {
            mLGMDMManager = LGMDMManager.getInstance();
            if (mLGMDMManager != null)
                bSupported = true;
        }
        catch(NullPointerException npe)
        {
            ALog.e(TAG, "NullPointerException: " + npe.getMessage());
        }
        catch(NoClassDefFoundError ncdfe)
        {
        	ALog.e(TAG, "NoClassDefFoundError: " + ncdfe.getMessage());
        }
        catch(Exception e)
        {
            ALog.e(TAG, "Exception: " + e.getMessage());
        }
        catch (Throwable th)
        {
        	ALog.e(TAG, "Throwable: ", th);
        }        
    }
    
	public void addExchangeConfig(LGMDMEXCHANGEConfig ExchangeConfig) {
		if (bSupported && ExchangeConfig != null) {
			mLGMDMManager.addExchangeConfig(ExchangeConfig);
			ALog.i(TAG, "addExchangeConfig, name:" + ExchangeConfig.name);
		}
	}

	/**
	 * The user email is the key the manager deletes by; a null or empty email is ignored.
	 */
	public void deleteExchangeConfig(String userEmail) {
		if (bSupported && userEmail != null && userEmail.length() != 0) {
			mLGMDMManager.deleteExchangeConfig(userEmail);
			ALog.i(TAG, "deleteExchangeConfig, user email:" + userEmail);
		}
	}

	public void modifyExchangeConfig(LGMDMEXCHANGEConfig ExchangeConfig) {
		if (bSupported && ExchangeConfig != null) {
			mLGMDMManager.modifyExchangeConfig(ExchangeConfig);
			ALog.i(TAG, "modifyExchangeConfig, name:" + ExchangeConfig.name);
		}
	}

	public void addPOPConfig(LGMDMPOPIMAPConfig POPConfig) {
		if (bSupported && POPConfig != null) {
			mLGMDMManager.addPOPIMAPConfig(POPConfig);
			ALog.i(TAG, "addPOPConfig, name:" + POPConfig.name);
		}
	}

	public void deletePOPConfig(String userEmail) {
		if (bSupported && userEmail != null && userEmail.length() > 0) {
			mLGMDMManager.deletePOPIMAPConfig(userEmail);
			ALog.i(TAG, "deletePOPConfig, user email:" + userEmail);
		}
	}

	public void modifyPOPConfig(LGMDMPOPIMAPConfig POPConfig) {
		if (bSupported && POPConfig != null) {
			mLGMDMManager.modifyPOPIMAPConfig(POPConfig);
			ALog.i(TAG, "modifyPOPConfig, name:" + POPConfig.name);
		}
	}

	public void setManualSyncWhenRoaming(boolean allow) {
		if (this.isSupported()) {
			mLGMDMManager.setManualSyncWhenRoaming(mCompName, allow);
			ALog.i(TAG, "setManualSyncWhenRoaming, allow:" + allow);
		}
	}

	/**
	 * Returns "Unsupported" when the manager is unavailable. Otherwise it returns the list joined
	 * with commas and no trailing comma: ["a@x","b@y"] gives "a@x,b@y", and an empty list gives
	 * "".
	 */
	public String getBlockingConsumerEmailList()
	{
		String strRet = "Unsupported";
		if (bSupported)
		{
			strRet = "";
			List<String> emailList = mLGMDMManager.getBlockingConsumerEmailList(mCompName);
			for (int i=0; i < emailList.size(); i++)
			{
				strRet += emailList.get(i);
				if (i != emailList.size() - 1)
					strRet += ",";
			}
		}
		return strRet; 
	}
	
	/**
	 * Maps the manager's boolean to 1 or 0. When unsupported it returns -9000, a value outside
	 * both.
	 */
	public int getManualSyncWhenRoaming()
	{
		int iRet = -9000;
		if (bSupported)
		{
			boolean bRet = mLGMDMManager.getManualSyncWhenRoaming(mCompName);
			if (bRet)
				iRet = 1;
			else
				iRet = 0;
		}
		return iRet;
	}
}
