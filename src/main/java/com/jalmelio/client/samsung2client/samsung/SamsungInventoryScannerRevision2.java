/*
 * Overrides the microphone hook of SamsungInventoryScanner so that these devices report whether a
 * microphone is present and enabled.
 */
package com.jalmelio.client.samsung2client.samsung;

/**
 * Samsung inventory scanner for every Enterprise SDK level other than 1 (see
 * InventoryScannerFactory). It reports the SamsungInventoryScanner tags plus the microphone; the
 * revision-1 camera check is left out.
 */
public class SamsungInventoryScannerRevision2 extends SamsungInventoryScanner
{
    protected void addMicInfo()
    {
    	// When the policy is not supported, no microphone tags are added at all.
    	if (mMP.isSupported())
    	{
    		addTag(sXmlMicrophone, "Present");
    		addTag(sXmlMicrophoneEnabled, Boolean.toString(mMP.isMicrophoneEnabled(false)));
    	}
    }
}
