/*
 * Adapts the NTLM class to Apache HttpClient's NTLMEngine. Both message methods call
 * getResponseFor. The first message passes a null challenge, user and password, and the third
 * passes the server challenge with the credentials. Any exception is logged and the method returns
 * null instead of throwing NTLMEngineException.
 */
package com.jalmelio.client.samsung2client.ntlm;

import com.jalmelio.client.samsung2client.tools.ALog;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class JalmelioNTLMEngine implements NTLMEngine {
	
	private static final String TAG = "Authentication";
	private NTLM ntlm = null;
	
	public JalmelioNTLMEngine(){
		ntlm = new NTLM();
	}

	@Override
	public String generateType1Msg(String domain, String workstation)
			throws NTLMEngineException {
		
		String type1Msg = null;
		
		try {
			type1Msg = ntlm.getResponseFor(null, null, null, workstation, domain);
		} catch(Exception e) {
			ALog.e(TAG, e.toString());
		}
		return type1Msg;
	}

	@Override
	public String generateType3Msg(String username, String password,
			String domain, String workstation, String challenge)
			throws NTLMEngineException {
		
		String type3Msg = null;
		
		try {
			type3Msg = ntlm.getResponseFor(challenge, username, password, workstation, domain);
		} catch (Exception e) {
			ALog.e(TAG, e.toString());
		}
		
		return type3Msg;
	}

}
