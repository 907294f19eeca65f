package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.jalmelio.client.samsung2client.tools.ALog;

public class JalmelioSMSlistenerBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "SMS";
    public static final String SMS = "pdus";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle smsExtras = intent.getExtras();
		if(smsExtras != null){
			boolean abort = false;
			Object[] smsData = (Object[])smsExtras.get(SMS);
			String fullMessage = constructFullMessage(smsData);
			
			String messageType = null;
			
			if(fullMessage.contains("<JalmelioSeedData>")){
				//This is a SEED Message
				if((-1 != fullMessage.indexOf("AfOTA_Msg")) || (-1 != fullMessage.indexOf("Jalmelio/OTA"))) {
					// For OTA-framed seed messages, everything up to and including the first '>'
					// is dropped.
					int grPos = fullMessage.indexOf('>');
					// message is for OTA and carries a header ending at the first '>'
					fullMessage = fullMessage.substring(grPos +1).trim();	// isolate the message body after the OTA header
				}
				ALog.i(TAG, "seedData:" + fullMessage);
				messageType = "SEED";
				abort = true;
			}else{
				String fixedMessage = fixMessage(fullMessage.trim());
				if(fixedMessage.indexOf("@#!Jalmelio") != -1){
					//This is a CMD
					ALog.i(TAG, "processCmd:" + fixedMessage);
					messageType = "CMD";
					abort = true;
					fullMessage = fixedMessage;
				}
			}
			if (abort) {
				Intent smsServiceIntent = new Intent(context, JalmelioMessageService.class);
				smsServiceIntent.putExtra("TYPE", messageType);
				smsServiceIntent.putExtra("AFARIAMSG", fullMessage);
				context.startService(smsServiceIntent);
				// Aborting stops this ordered SMS broadcast from reaching lower-priority
				// receivers; it is done only for recognised Jalmelio messages.
				abortBroadcast();
			}
		}
	}
	
	
	/**
	 * Constructs a SMS Message from pdu elements
	 * @param smsData
	 * @return the concatenated message bodies
	 */
	private String constructFullMessage(Object[] smsData){
		// Null PDU data yields an empty string, which matches neither message type. An exception
		// part-way through keeps the bodies joined so far.
		String fullMessage = "";
		if(smsData != null){
	   	  	try
    	  	{	//Create full SMS Message from pdu elements
	    		for(int i=0;i<smsData.length;i++)
	    		{
	    			SmsMessage sms = SmsMessage.createFromPdu((byte[])smsData[i]);
	        		fullMessage = fullMessage + sms.getMessageBody().toString();
	    		}
    	  		
    	  	}catch(Exception e)
    	  	{
    	  		ALog.e(TAG, "Exception: " + e.getMessage());
    	  	}
		}
		return fullMessage;
	}
	
	/**
	 * Cleans up the SMS Message
	 * @param message
	 * @return the fixed message
	 */
	private String fixMessage(String message){
		// When the text has both "CMD:" and "=$", it is rebuilt as the text before "=$", then
		// =$\$CMD:, then the text after the first "CMD:". For example, X=$abc CMD:run becomes
		// X=$\$CMD:run. Otherwise the text is returned unchanged.
		int iCmd = message.indexOf("CMD:");
		if(iCmd >= 0){
			//check to see if this message needs to be fixed
			int offset = message.indexOf("=$");
			if(offset != -1){
				String pre_string = message.substring(0, offset);
				String post_string = message.substring(iCmd + 4, message.length());
				message = pre_string + "=$\\$CMD:" + post_string;
			}
		}
		return message;
	}
}
