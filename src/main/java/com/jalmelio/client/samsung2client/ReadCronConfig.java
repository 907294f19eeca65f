/*
 * Copies heartbeat settings from a parsed config file into ClientProperties. setConfiguration
 * handles three optional keys from the inherited hashMap. A clock time becomes a 24-hour hour and
 * turns the cron job on. A retry count is stored as both the total and the remaining retries. A
 * retry interval in minutes is stored in milliseconds. The Context supplies the property-name
 * string resources and is used to initialize ClientProperties before each group of writes.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.tools.ALog;

public class ReadCronConfig extends ReadConfigFile {
    private static final String TAG = "Heartbeat";
    /**
     * Minutes to milliseconds: 60 × 1000 = 60,000.
     */
    private static final int ONE_MINUTE = (60 * 1000);
    private Context m_contextCallingApp;

    public ReadCronConfig (String file, Context contextCallingApp) {
   		super(file);
		m_contextCallingApp = contextCallingApp;
    }

	public void setConfiguration () {
        if (hashMap.containsKey("Heartbeat.HeartbeatHour")) {
        	String value = pullFromHash("Heartbeat.HeartbeatHour");
    		// Hour 2 is kept when the value has no ':' or when the part before it does not parse
    		// as a number.
    		int hour = 2; // a convenient default
            int idx = value.indexOf(':');
            if (-1 != idx) {
            	String pre = value.substring(0, idx);
            	try {
            		hour = Integer.parseInt(pre);
            	} catch (NumberFormatException e) {
            		ALog.e(TAG, "NumberFormatException: " + e.getMessage());
            		hour = 2; // a convenient default
            	}
        		// change from 12 hr to 24 hr notation 
                if (12 == hour) {
                	hour = 0;
                }
                
                // find the pm
                if ('p' == value.charAt(value.indexOf('m') - 1)) {
                    hour += 12;
                }
            }
    		ClientProperties.Initialize(m_contextCallingApp);
    		Integer theHour = new Integer(hour);
			ClientProperties.set(  m_contextCallingApp.getString(R.string.cron_heartbeat_hour)
					             , theHour.toString()
					             );
			
			// valid hour -? then valid cron job
			ClientProperties.set( m_contextCallingApp.getString(R.string.cron_enabled), true);

    	}

        if (hashMap.containsKey("Heartbeat.HeartbeatRetry")) {
            String value = pullFromHash("Heartbeat.HeartbeatRetry");
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, which this
            // method does not catch.
            int nTmp = Integer.parseInt(value);
            ClientProperties.Initialize(m_contextCallingApp);
            ClientProperties.set(m_contextCallingApp.getString(R.string.cron_heartbeat_retries), nTmp);
            ClientProperties.set(m_contextCallingApp.getString(R.string.cron_heartbeat_retries_left), nTmp);
        }

        if (hashMap.containsKey("Heartbeat.HeartbeatRetryInterval")) {
            String value = pullFromHash("Heartbeat.HeartbeatRetryInterval");
            ClientProperties.Initialize(m_contextCallingApp);
            // Reads the stored interval, which defaults to 30 minutes (1,800,000 ms). A config
            // value of "15" becomes 900,000 ms and is written only because it differs from the
            // stored value.
            int cronRetryInterval = ClientProperties.get(m_contextCallingApp.getString(R.string.cron_heartbeat_retries_interval), 30 * ONE_MINUTE);
            int nTmp = Integer.parseInt(value) * ONE_MINUTE;
            if (cronRetryInterval != nTmp) {
                ClientProperties.set(m_contextCallingApp.getString(R.string.cron_heartbeat_retries_interval), nTmp);
            }
        }
    }
}
