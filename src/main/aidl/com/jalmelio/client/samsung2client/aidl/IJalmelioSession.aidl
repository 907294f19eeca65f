package com.jalmelio.client.samsung2client.aidl;

/**
 * Binder interface of JalmelioAPI: another app starts or stops a client session with it.
 */
interface IJalmelioSession {
	boolean startSession();
	void stopSession();
}
