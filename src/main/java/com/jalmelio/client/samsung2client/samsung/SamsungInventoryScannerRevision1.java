/*
 * Scanner variant that reports camera and microphone state from the misc policy; its other
 * overrides only delegate to the parent.
 */
package com.jalmelio.client.samsung2client.samsung;

public class SamsungInventoryScannerRevision1 extends SamsungInventoryScanner
{

    public boolean addCommonInfo()
    {
        return super.addCommonInfo();
    }

    public boolean addHardware()
    {
        return super.addHardware();
    }

    public boolean addSoftware()
    {
        return super.addSoftware();
    }

    public boolean addFriendlyName()
    {
        return super.addFriendlyName();
    }


    protected void addCameraInfo()
    {
        if (mMP.isSupported())
        {
            // The equality test is implied by the two negations, so CameraEnabled=No is written
            // only when both calls return false.
            if (mMP.isCameraEnabled(false) == mADPM.getCameraDisabled(mAdmin) && !mMP.isCameraEnabled(false) && !mADPM.getCameraDisabled(mAdmin))
            {
                addTag("CameraEnabled", "No");
            }
        }
    }
    
    protected void addMicInfo()
    {
    	if (mMP.isSupported())
    	{
    		// Both microphone tags are written only when the misc policy is supported.
    		addTag(sXmlMicrophone, "Present");
    		addTag(sXmlMicrophoneEnabled, Boolean.toString(mMP.isMicrophoneEnabled(false)));
    	}
    }      
}
