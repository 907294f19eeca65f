package com.garravel.android.aidl;

import com.garravel.android.aidl.ServiceResponse;
import com.garravel.android.aidl.RegisterRequest;

/**
 * Binder interface of JalmelioNitrodeskClientService: the TouchDown agent registers with the
 * client, reports a finished configuration and asks for the configuration again.
 */
interface IMDMClientService {
	ServiceResponse doRegister(in RegisterRequest req);
	ServiceResponse configComplete(String correlationId);
	ServiceResponse doCommand(String xml);
	ServiceResponse requestConfig();
}
