package com.garravel.android.aidl;

import com.garravel.android.aidl.ServiceResponse;
import com.garravel.android.aidl.RegisterRequest;

/**
 * Binder interface of the TouchDown e-mail agent's MDMAgentService: the client registers with it
 * and sends it configuration commands as XML.
 */
interface IMDMAgentService {
	ServiceResponse doRegister(in RegisterRequest req);
	ServiceResponse doCommand(String xml);
}
