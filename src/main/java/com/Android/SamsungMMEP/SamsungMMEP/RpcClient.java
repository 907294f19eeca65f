/*
 * Binds to a fixed remote RpcService component and shares its IRpcService proxy through a static
 * getter. bind() requests the binding and, when no proxy is known yet, sleeps the calling thread
 * for up to MAX_WAIT_TIME ms. The ServiceConnection callbacks set or clear the proxy and interrupt
 * that thread so bind returns early. A static counter balances bind and unbind calls across
 * instances, and the proxy is cleared when the last binding is released.
 */
package com.Android.SamsungMMEP.SamsungMMEP;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalmelio.client.samsung2client.tools.ALog;

public class RpcClient {
    private static IRpcService mIRpcService = null;

    private Intent mIRpcIntent = null;
    private Context mContext = null;
    private RpcClientStatus mConnection = null;
    /**
     * Thread currently blocked in bind(), or null; the connection callbacks interrupt it to end
     * the wait.
     */
    private Thread currentThread = null;
    /**
     * Static, so the balance is shared by every RpcClient instance.
     */
    private static int mBound = 0;
    /**
     * Milliseconds bind() blocks at most while waiting for onServiceConnected.
     */
    private static final int MAX_WAIT_TIME = 5000;
    private static final String TAG = "Samsung";

    public RpcClient(Context context) {
        mContext = context;
        mConnection = new RpcClientStatus();
        mIRpcIntent = new Intent();
        mIRpcIntent.setClassName("com.Android.SamsungMMEP", "com.Android.SamsungMMEP.SamsungMMEP.RpcService");
    }

    private class RpcClientStatus implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ALog.i(TAG, "RPC Connected");
            synchronized (RpcClientStatus.class) {
                mIRpcService = IRpcService.Stub.asInterface(service);
            }
            // Wakes bind() from its sleep as soon as the proxy is set, instead of after the full
            // 5000 ms.
            if (currentThread != null) {
                currentThread.interrupt();
            }
        }
        
        public void onServiceDisconnected(ComponentName className) {
            ALog.i(TAG, "RPC Disconnected");
            synchronized (RpcClientStatus.class) {
                mIRpcService = null;
            }
            // The waiting caller also returns on disconnect, and then sees a null proxy.
            if (currentThread != null) {
                currentThread.interrupt();
            }
        }
    }

    public synchronized void bind(){
        mBound++;
        ALog.i(TAG, "RPC binding: " + mBound);
        mContext.bindService(mIRpcIntent, mConnection , Context.BIND_AUTO_CREATE);
        
        // The wait is skipped when a proxy is already known, so a repeat bind returns at once.
        if (mIRpcService == null) {
            currentThread = Thread.currentThread();
            try {
                ALog.i(TAG, "Waiting for connection...");
                Thread.sleep(MAX_WAIT_TIME);
            } catch (InterruptedException e) {}
            currentThread = null;
        }
    }

    public synchronized void unbind()
    {
        ALog.i(TAG, "RPC unbinding: " + mBound);
        // Guard keeps the count from going negative; unbind without a prior bind does nothing.
        if(mBound > 0) {
            mContext.unbindService(mConnection);
            ALog.i(TAG, "RPC Unbound");
            
            mBound--;
            if(mBound == 0) {
                synchronized (RpcClientStatus.class) {
                    mIRpcService = null;
                }
            }
        }
    }
    
    /**
     * Returns null before the first connection, after a disconnect or after the final unbind.
     */
    public synchronized static IRpcService getIRpcService() {
        return mIRpcService;
    }
}
