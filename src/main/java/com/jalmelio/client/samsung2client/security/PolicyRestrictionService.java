/*
 * Runs on the IntentService worker thread for each CHECK_ACTION intent and decides whether a
 * restricted client may resume its session. When the stored restriction flag is set, it parses the
 * stored reasons. A Password reason passes only when device admin is supported, this admin is
 * active and the current password is sufficient. If no reason fails, including when the set is
 * empty, it starts a JalmelioSessionThread on the stored channel, passing the stored transmitter
 * ID when one exists.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.core.ClientProperties;

import java.util.EnumSet;

public class PolicyRestrictionService extends IntentService 
{
	public static final String CHECK_ACTION = "com.jalmelio.client.samsung2client.PolicyRestrictionService.CHECK_RESTRICTIONS";
	
	public static final String RESUME_CHANNEL_ID = "PolicyRestrictionResumeChannelID";
	public static final String RESUME_TRANS_ID = "PolicyRestrictionResumeTransID";
	
	public PolicyRestrictionService() {
		super("PolicyRestrictionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
			// equalsIgnoreCase returns false for a null action, so intents with no action or
			// another action do nothing.
			if (CHECK_ACTION.equalsIgnoreCase(intent.getAction()))
			{
				Context ctx = this.getApplicationContext();
				
				ClientProperties.Initialize(ctx);
				
				//check if the client is restricted
				if(ClientProperties.get(ParseStrings.PolicyRestriction, false))
				{
					// A missing reason property parses to an empty set, so the check passes and
					// the session resumes.
					EnumSet<PolicyRestrictionReasons> reasons = PolicyRestrictionReasons.parseList(ClientProperties.get(ParseStrings.PolicyRestrictionReason, null));
					boolean passRestrictions = true;
					// doneSearching ends the loop at the first failed reason, and passRestrictions
					// then stays false.
					boolean doneSearching = false;

					for(PolicyRestrictionReasons prrReason:reasons)
					{
						if (doneSearching)
						{
							break;
						}
						
						switch (prrReason)
						{
							case Password:
								
								ADevicePolicyManager DPM = new ADevicePolicyManager(ctx.getSystemService(Context.DEVICE_POLICY_SERVICE));
								ComponentName CN = new ComponentName(ctx, DeviceAdminController.class);
								
								// Without support or an active admin the password cannot be
								// checked, so the restriction stands.
								if (DPM.isSupported() && DPM.isAdminActive(CN))
								{
									if (DPM.isSupported())
									{
										if (!DPM.isActivePasswordSufficient())
										{
											passRestrictions = false;
											doneSearching = true;
										}
									}
								}
								else
								{
									passRestrictions = false;
									doneSearching = true;
								}
								break;
							// An Encryption reason never changes passRestrictions, so a set that
							// holds only Encryption passes.
							case Encryption:
								
								//encryption is not checked here
								
								break;
						}
					}
					
					if (passRestrictions)
					{
						//resume the session on the stored channel
						int iChannelID = ClientProperties.get(RESUME_CHANNEL_ID, 0);
						String sTransID = ClientProperties.get(RESUME_TRANS_ID, null);
						
						JalmelioSessionThread jalmelioSessionThread;
						
						// Only a stored transmitter ID selects the three-argument constructor;
						// otherwise the session starts from the channel alone.
						if (sTransID != null)
						{
							jalmelioSessionThread = new JalmelioSessionThread(ctx,iChannelID, sTransID);
						}
						else
						{
							jalmelioSessionThread = new JalmelioSessionThread(ctx,iChannelID);
						}
						
						jalmelioSessionThread.start();
					}
				}
			}
		}
	}
}
