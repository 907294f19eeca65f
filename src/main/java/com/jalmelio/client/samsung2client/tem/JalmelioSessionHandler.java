/*
 * Implemented by callers that want to know when a session ends; passing no handler means nobody is
 * told.
 */
package com.jalmelio.client.samsung2client.tem;

import android.os.Message;

/**
 * Told when a session started by JalmelioSession.startSession(JalmelioSessionHandler) has ended.
 * The session status arrives as Message.what, on the main thread.
 */
public interface JalmelioSessionHandler
{
	public void handleMessage(Message message);
}
