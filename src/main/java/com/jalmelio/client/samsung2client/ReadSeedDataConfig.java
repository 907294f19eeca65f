/*
 * Applies server connection settings from a parsed seed config file to ClientProperties, then can
 * post a status notification. setConfiguration reads up to five optional keys from the inherited
 * hashMap and writes each one to its preference. seedDataChanged records whether any write
 * happened, so notifyUser must be called after setConfiguration to see it.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.tools.ANotify;

public class ReadSeedDataConfig extends ReadConfigFile {

    private Context m_contextCallingApp;
    /**
     * Starts false and is only ever set to true, so one instance reports any change made by its
     * own setConfiguration calls.
     */
    private boolean seedDataChanged;

    public ReadSeedDataConfig (String file, Context contextCallingApp) {
    	super(file);
		m_contextCallingApp = contextCallingApp;
		seedDataChanged = false;
    }

	public void setConfiguration () {
    	if (hashMap.containsKey("ClientCommunications.Server")) {
    		String value = pullFromHash("ClientCommunications.Server");
    		// The server is compared ignoring case; only a real change stores it, resets
    		// platform_listing_rev to "0" and marks the seed data changed.
    		if (!ClientProperties.get( m_contextCallingApp.getString(R.string.server_ip_pref), "").
    			equalsIgnoreCase(value)) {
				ClientProperties.set( m_contextCallingApp.getString(R.string.server_ip_pref),
									 value
									 );
		        ClientProperties.set( "platform_listing_rev", Integer.toString(0) );
		        seedDataChanged = true;
    		}
    	}
    	
    	// This key and the next two are stored and flagged as a change whenever present, even if
    	// the value is the same.
    	if (hashMap.containsKey("ClientCommunications.RelayServerFarmID")) {
    		String value = pullFromHash("ClientCommunications.RelayServerFarmID");
			ClientProperties.set( m_contextCallingApp.getString(R.string.relay_server_farmid_pref),
								  value
								  );
			seedDataChanged = true;
    	}
    	
    	if (hashMap.containsKey("ClientCommunications.RelayServerPrefix")) {
    		String value = pullFromHash("ClientCommunications.RelayServerPrefix");
			ClientProperties.set( m_contextCallingApp.getString(R.string.relay_server_prefix_pref),
								  value
					);
			seedDataChanged = true;
    	}

		if (hashMap.containsKey("ClientCommunications.ChannelName")) {
    		String value = pullFromHash("ClientCommunications.ChannelName");
			ClientProperties.set(m_contextCallingApp.getString(R.string.server_channel_pref), value);
			seedDataChanged = true;
    	}
		
		if (hashMap.containsKey("ClientCommunications.C2dmAccount")) {
            String value = pullFromHash("ClientCommunications.C2dmAccount");
    		// The previous account is read before the new value overwrites it, so the two can be
    		// compared.
    		String oldC2dmAccount = ClientProperties.get(m_contextCallingApp.getString(R.string.c2dm_role_account_name_pref), m_contextCallingApp.getString(R.string.empty)) ;

            GCMAccounts.createAccountList(m_contextCallingApp);
            // With known accounts, an empty or null value clears the registration, and a value
            // that differs from the old account registers that account. An unchanged value, or no
            // known accounts, leaves registration alone.
            if (GCMAccounts.getNumAccounts() > 0) { // if we know of C2DM accounts
                if (value == null || value.equals("")) {
                    GCMAccounts.clearRegistrationId(m_contextCallingApp, true);
                } else if (!value.equals(oldC2dmAccount)) { // if we have a new c2dm account set
                	GCMAccounts.register(m_contextCallingApp, value);
                }
            }

			// The account value is stored whatever the registration step did.
			ClientProperties.set( m_contextCallingApp.getString(R.string.c2dm_role_account_name_pref),
 		                          value
 								  );
			seedDataChanged = true;
		}
    }

	/**
	 * Posts the seed-update ticker, title and text from string resources, and only when
	 * setConfiguration changed something.
	 */
	public void notifyUser () {
        if (seedDataChanged) {
            ANotify.statusNotification(m_contextCallingApp,
                    Jalmelio.class,
                    m_contextCallingApp.getString(R.string.seed_update_notify_ticker),
                    m_contextCallingApp.getString(R.string.seed_update_notify_title),
                    m_contextCallingApp.getString(R.string.seed_update_notify_text),
                    null,
                    38547    
                   );
        }
	}
}
