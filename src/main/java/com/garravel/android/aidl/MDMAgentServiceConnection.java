/*
 * Keeps the binder of a bound service and runs one pending command on the first connection. The
 * command is cleared before it runs, so a reconnect does not repeat it.
 */
package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MDMAgentServiceConnection implements ServiceConnection {

	CommandBase mCommand = null;
	IBinder mBinder = null;
	
	public MDMAgentServiceConnection(CommandBase command) {
		mCommand = command;
	}

	public boolean isConnected() {
		if (mBinder == null)
			return false;
		// A dead binder is dropped here, so later checks fail without asking it again.
		if (mBinder.isBinderAlive() == false) {
			mBinder = null;
			return false;
		}
		return true;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.mBinder = service;
		if (mCommand != null) {
			CommandBase cmd = mCommand;
			mCommand = null;
			cmd.runCommand(mBinder);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}

}
