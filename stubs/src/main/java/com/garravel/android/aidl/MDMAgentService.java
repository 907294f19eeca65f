// Stand-in for the MDM agent of the TouchDown e-mail client (package com.nitrodesk.droid20.nitroid), another app.
package com.garravel.android.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the binder that TouchDown's service com.garravel.android.aidl.MDMAgentService
 * returns from onBind; a run hands it to bindService for that component. It records every
 * registration and command it is sent.
 *
 * doRegister: a client's registration request (isResponse 0) is answered 0; then TouchDown binds
 * the client service the request names and registers back with the same request marked as the
 * response (isResponse 1). A response (the client answering TouchDown's own request) is recorded.
 * doCommand: the XML is recorded and answered 0; once a 'configure' command has set the account
 * up, TouchDown reports configComplete with the command's correlation id.
 * registerWithClient and requestConfig are what TouchDown does by itself: register with its MDM
 * client, and ask it for the configuration again.
 * Calls to the client go out on the main thread once the call in progress has returned, as from
 * another process.
 */
public class MDMAgentService extends IMDMAgentService.Stub {
    public static final String PACKAGE = "com.nitrodesk.droid20.nitroid";
    public static final String CLASS = "com.garravel.android.aidl.MDMAgentService";

    private static final Pattern CORRELATION = Pattern.compile("correlationid='([^']*)'");

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RegisterRequest> mRegistrations = new ArrayList<RegisterRequest>();
    private final List<String> mCommands = new ArrayList<String>();
    private IMDMClientService mClient = null;

    /**
     * @param context what TouchDown binds the client service with
     */
    public MDMAgentService(Context context) {
        mContext = context;
    }

    public ServiceResponse doRegister(RegisterRequest req) throws RemoteException {
        synchronized (mRegistrations) {
            mRegistrations.add(copy(req));
        }
        if (req.isResponse == 0) {
            final RegisterRequest answer = copy(req);
            answer.isResponse = 1;
            callClient(req.clientPackageName, req.clientServiceClassName, new ClientCall() {
                public void run(IMDMClientService client) throws RemoteException {
                    client.doRegister(answer);
                }
            });
        }
        return new ServiceResponse(0, "Registration received");
    }

    public ServiceResponse doCommand(String xml) throws RemoteException {
        synchronized (mCommands) {
            mCommands.add(xml);
        }
        if (xml != null && xml.contains("type='configure'")) {
            Matcher m = CORRELATION.matcher(xml);
            final String correlationId = m.find() ? m.group(1) : "";
            callClient(null, null, new ClientCall() {
                public void run(IMDMClientService client) throws RemoteException {
                    client.configComplete(correlationId);
                }
            });
        }
        return new ServiceResponse(0, "Command received");
    }

    /**
     * TouchDown registers itself with the MDM client that serves clientService (isResponse 0).
     */
    public void registerWithClient(String clientPackage, String clientService) {
        final RegisterRequest req = new RegisterRequest();
        req.agentPackageName = PACKAGE;
        req.agentServiceClassName = CLASS;
        req.clientPackageName = clientPackage;
        req.clientServiceClassName = clientService;
        req.clientName = "TouchDown";
        req.isResponse = 0;
        callClient(clientPackage, clientService, new ClientCall() {
            public void run(IMDMClientService client) throws RemoteException {
                client.doRegister(req);
            }
        });
    }

    /**
     * TouchDown asks the client it is registered with for its configuration again.
     */
    public void requestConfig() {
        callClient(null, null, new ClientCall() {
            public void run(IMDMClientService client) throws RemoteException {
                client.requestConfig();
            }
        });
    }

    public List<RegisterRequest> getRegistrations() {
        synchronized (mRegistrations) {
            return new ArrayList<RegisterRequest>(mRegistrations);
        }
    }

    public List<String> getCommands() {
        synchronized (mCommands) {
            return new ArrayList<String>(mCommands);
        }
    }

    private interface ClientCall {
        void run(IMDMClientService client) throws RemoteException;
    }

    /**
     * Runs the call on the bound client; binds it first (pkg/cls) when there is none yet. With no
     * client bound and none named the call is dropped.
     */
    private void callClient(String pkg, String cls, final ClientCall call) {
        if (mClient != null) {
            mHandler.post(new Runnable() {
                public void run() {
                    invoke(call);
                }
            });
        } else if (pkg != null && cls != null) {
            Intent intent = new Intent().setClassName(pkg, cls);
            mContext.bindService(intent, new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mClient = IMDMClientService.Stub.asInterface(service);
                    invoke(call);
                }

                public void onServiceDisconnected(ComponentName name) {
                    mClient = null;
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    private void invoke(ClientCall call) {
        try {
            call.run(mClient);
        } catch (RemoteException e) {
            mClient = null;
        }
    }

    private static RegisterRequest copy(RegisterRequest r) {
        RegisterRequest c = new RegisterRequest();
        c.agentPackageName = r.agentPackageName;
        c.agentServiceClassName = r.agentServiceClassName;
        c.clientPackageName = r.clientPackageName;
        c.clientServiceClassName = r.clientServiceClassName;
        c.clientName = r.clientName;
        c.isResponse = r.isResponse;
        return c;
    }
}
