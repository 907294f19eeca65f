/*
 * Parses text messages made of a marker, a 44-character Base64 hash and a payload, and checks the
 * hash against a SHA-256 rebuilt from locally known session, client and transmitter identifiers. A
 * verified payload either starts a synchronous session or runs a device-management command.
 * Commands go as broadcasts to the device admin controller when it is an active admin. Otherwise
 * they go through an RPC binding that is opened and closed around each call. All paths use the
 * static context, so initialize must be given a context before readMessage reaches command
 * dispatch, hash validation or RPC binding.
 */
package com.jalmelio.client.samsung2client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskReceiver;
import com.jalmelio.client.samsung2client.samsung.SamsungConfig;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ANotify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class CommandProcessor {
    private static final String TAG = "Message";

    /**
     * Set once by initialize and used by every command, the RPC binding and property access; it
     * must be non-null before a verified message is dispatched.
     */
    private static Context mContext = null;
    /**
     * RPC client created by bindRpc and cleared by unbindRpc; the service calls themselves go
     * through RpcClient.getIRpcService() rather than this reference.
     */
    private static RpcClient mRPC = null;

    /**
     * Only the first non-null context is kept; later calls leave the stored one unchanged.
     */
    public static void initialize(Context ctx) {
        if (mContext == null && ctx != null)
            mContext = ctx;
    }

    /**
     * Returns true when a sync session was started or a command branch was reached, and false for
     * input with no marker, a short hash, no colon or a hash that does not verify.
     */
    public static boolean readMessage(String msg) {
        boolean success = processCommand(msg);
        ALog.i(TAG, "Command Processor: " + success);
        return success;
    }

    /**
     * If the message has "CMD:" and "=$", it keeps the text before the first "=$", appends
     * "=$\$CMD:" and then the text after the first "CMD:". Anything between the two is dropped.
     * For example "a=$xCMD:LOCK" becomes "a=$\$CMD:LOCK", and a message without both markers is
     * returned unchanged.
     */
    private static String fixMessage(String message) {
        int iCmd = message.indexOf("CMD:");

        if (iCmd >= 0) {
            int offset = message.indexOf("=$");
            if (offset != -1) {
                String pre_string = message.substring(0, offset);
                String post_string = message.substring(iCmd + 4, message.length());
                message = pre_string + "=$" + "\\" + "$" + "CMD:" + post_string;
            }
        }

        return message;
    }

    // Process the message we received.
    // If the command is valid, perform it as well
    // Returns true if we performed an action, otherwise it returns false
    private static boolean processCommand(String message) {
        boolean messageProcessed = false;

        // Trimming comes first so leading or trailing whitespace cannot shift the offsets used
        // below.
        message = message.trim();

        // Fix Message
        message = fixMessage(message);

        // Find '@#!Jalmelio' which precedes the Hash, followed by rest of message.
        String b64Hash = null;
        String payload = null;

        // Validate Hash.
        int offset = message.indexOf("@#!Jalmelio");
        // The marker may appear anywhere, and text before it is ignored; with no marker the method
        // returns false without validating anything.
        if (offset != -1) {
            // Pull Hash out.
            if (message.length() < offset + 55)
                return false;
            // The 11-character marker is followed by 44 characters, the padded Base64 length of a
            // 32-byte SHA-256 digest (11 groups of 4). So 55 characters must exist past the marker
            // start, or the message is rejected.
            b64Hash = message.substring(offset + 11, offset + 55);
            offset += 55; // skip marker and base64 hash
            // Pull payload out.
            payload = message.substring(offset, message.length());

            ALog.i(TAG, "The First Part of the SMS Message Is : " + b64Hash);
            ALog.i(TAG, "The rest of the SMS Message Is : " + payload);

            // The payload is "<transmitter>:<rest>", split at the first colon only, so later
            // colons remain in the rest.
            int iColon = payload.indexOf(':');
            boolean _cmd = false;
            String iCommand = "";
            if (iColon == -1)
                return false;

            String strOriginalTransmitterID = payload.substring(0, iColon);

            // Validation hashes the whole payload, transmitter part included, and runs before
            // either branch, so nothing is executed on a mismatch.
            if (!ValidateServer(b64Hash, payload))
                return false;

            //Determine if its requesting a command or requesting the client to sync
            if (strOriginalTransmitterID.endsWith("CMD")) {
                // For payload "XCMD:LOCKDEVICE" the command text is "LOCKDEVICE".
                iCommand = payload.substring(iColon + 1, payload.length());
                _cmd = true;
            } else {
                // For payload "T1:42" this starts a session on channel 42 for transmitter "T1"; a
                // non-numeric rest makes parseInt throw NumberFormatException, which propagates
                // out of readMessage.
                int iOriginalChannelID = Integer.parseInt(payload.substring(iColon + 1, payload.length()));
                Core.executeSynchronousSession(iOriginalChannelID, strOriginalTransmitterID);
                messageProcessed = true;
            }

            if (_cmd) {
                ADevicePolicyManager dPM = new ADevicePolicyManager(mContext.getSystemService(Context.DEVICE_POLICY_SERVICE));
                // The admin-active check picks the path for the wipe, lock, unlock and user-lock
                // commands: an admin broadcast when active, otherwise the RPC service if
                // installed, otherwise nothing.
                boolean dpmIsActive = dPM.isAdminActive(new ComponentName(mContext, DeviceAdminController.class));

                // Perform any functions here
                if (iCommand.toUpperCase().equals("WIPEALLDATA")) {
                    if (dpmIsActive) {
                        Intent intent = new Intent(mContext, DeviceAdminController.Controller.class);
                        intent.setAction("DEVICE_ADMIN");
                        // The function code is read by the admin controller to choose the
                        // operation.
                        intent.putExtra("function", 4);
                        mContext.sendBroadcast(intent);
                    } else if (Mmep.getInstalledStatus(mContext)) {
                        try {
                            bindRpc();
                            RpcClient.getIRpcService().MmepAdmin_WipeAllData();
                            unbindRpc();
                        } catch (RemoteException re) {
                            ALog.i(TAG, "WipeAllData failed: " + re.getMessage());
                        }
                    }
                } else if (iCommand.toUpperCase().equals("WIPENITRODESK") || iCommand.toUpperCase().equals("WIPEPIMDATA")) {
                    // Wipe Nitrodesk data if configured, then the Samsung exchange account
                    if (NitrodeskConfiguration.isConfigured()) {
                        Intent intent = new Intent(mContext, NitrodeskReceiver.class);
                        intent.setAction("NITRODESK");
                        intent.putExtra("function", 11);
                        mContext.sendBroadcast(intent);
                    }
                    // The Exchange account wipe runs whether or not Nitrodesk is configured, and
                    // its failure is only logged.
                    if (!WipeSamsungExchangeAccount())
                        ALog.i(TAG, "Wiping out samsung exchange account failed");
                } else if (iCommand.toUpperCase().equals("WIPENITRODESKSDCARD") || iCommand.toUpperCase().equals("WIPEAPPDATA")) {
                    // Wipe Nitrodesk data if configured, then the Samsung exchange account
                    if (NitrodeskConfiguration.isConfigured()) {
                        Intent intent = new Intent(mContext, NitrodeskReceiver.class);
                        intent.setAction("NITRODESK");
                        intent.putExtra("function", 12);
                        mContext.sendBroadcast(intent);
                    }
                    if (!WipeSamsungExchangeAccount())
                        ALog.i(TAG, "Wiping out samsung exchange account failed");
                } else if (iCommand.toUpperCase().equals("LOCKDEVICE")) {
                    if (dpmIsActive) {
                        Intent intent = new Intent(mContext, DeviceAdminController.Controller.class);
                        intent.setAction("DEVICE_ADMIN");
                        // A fresh random UUID is sent as the lock password; it is not stored here.
                        String password = UUID.randomUUID().toString();
                        intent.putExtra("password", password);
                        intent.putExtra("function", 1);
                        mContext.sendBroadcast(intent);
                    } else if (Mmep.getInstalledStatus(mContext)) {
                        try {
                            bindRpc();
                            RpcClient.getIRpcService().MmepAdmin_DeviceLock();
                            unbindRpc();
                        } catch (RemoteException re) {
                            ALog.i(TAG, "DeviceLock failed: " + re.getMessage());
                        }
                    }
                } else if (iCommand.toUpperCase().equals("UNLOCKDEVICE")) {
                    if (dpmIsActive) {
                        Intent intent = new Intent(mContext, DeviceAdminController.Controller.class);
                        intent.setAction("DEVICE_ADMIN");
                        intent.putExtra("function", 2);
                        mContext.sendBroadcast(intent);
                    } else {
                        boolean success = false;
                        if (Mmep.getInstalledStatus(mContext)) {
                            try {
                                bindRpc();
                                RpcClient.getIRpcService().MmepAdmin_DeviceUnlock();
                                success = true;
                                unbindRpc();
                            } catch (RemoteException re) {
                                ALog.i(TAG, "DeviceUnlock failed: " + re.getMessage());
                            }
                        }
                        // The stored password requirements are relaxed only after the RPC unlock
                        // returned without a RemoteException; the admin-broadcast path leaves them
                        // untouched.
                        if (success) {
                            // Relax the stored password settings so that enforcement is lenient.
                            ClientProperties.set("PasswordSecurity.PasswordQuality", "None");
                            ClientProperties.set("PasswordSecurity.MinPasswordLength", "0");
                            ClientProperties.set("PasswordSecurity.EnableRequired", "0");
                        }
                    }
                } else if (iCommand.toUpperCase().equals("USERLOCK")) {
                    if (dpmIsActive) {
                        Intent intent = new Intent(mContext, DeviceAdminController.Controller.class);
                        intent.setAction("DEVICE_ADMIN");
                        // Uses the same function code as LOCKDEVICE but sends no password extra.
                        intent.putExtra("function", 1);
                        mContext.sendBroadcast(intent);
                    } else if (Mmep.getInstalledStatus(mContext)) {
                        try {
                            bindRpc();
                            RpcClient.getIRpcService().MmepAdmin_UserLock();
                            unbindRpc();
                        } catch (RemoteException re) {
                            ALog.i(TAG, "UserLock failed: " + re.getMessage());
                        }
                    }
                } else if (iCommand.toUpperCase().startsWith("REMEDIATE")) {
                    // Takes the text after the first colon. With no colon, indexOf gives -1, so
                    // the whole command is used; for example "REMEDIATE" is shown as "REMEDIATE".
                    // The prefix match also accepts longer command names.
                    String notifyMessage = iCommand.substring(iCommand.indexOf(":") + 1);
                    ArrayList<String> extras = new ArrayList<String>();
                    extras.add(notifyMessage);
                    ANotify.statusNotification(mContext, notifyMessage, mContext.getString(R.string.remediation_notify_title), notifyMessage, extras, 48952);
                } else if (iCommand.toUpperCase().startsWith("NOTIFY")) {
                    // pop an Jalmelio alert
                    String notifyMessage = iCommand.substring(iCommand.indexOf(":") + 1);
                    ArrayList<String> extras = new ArrayList<String>();
                    extras.add(notifyMessage);
                    ANotify.statusNotification(mContext, notifyMessage, mContext.getString(R.string.jalmelio_notify_title), notifyMessage, extras, 48955);
                }

                // Set for every command that reaches here, including unrecognised commands and
                // ones for which neither the admin nor the RPC path was available.
                messageProcessed = true;
            }
        }
        return messageProcessed;
    }

    /**
     * Returns true only when the Samsung policy manager reports support and WipeExchangeAccount
     * returns without throwing. Any exception is logged and yields false.
     */
    public static boolean WipeSamsungExchangeAccount() {
        boolean retVal = false;
        try {
            bindRpc();

            SamsungDevicePolicyManager samsungDPM = new SamsungDevicePolicyManager();
            if (samsungDPM.isSupported()) {
                // The Exchange account details come from SamsungEmailInfo.dat under the Core
                // config path.
                String fileName = Core.getConfigPath() + File.separator + "SamsungEmailInfo.dat";
                SamsungConfig samsungConfig = new SamsungConfig(fileName, mContext, samsungDPM);
                samsungConfig.WipeExchangeAccount();
                retVal = true;
            }

            unbindRpc();
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
        }

        return retVal;
    }

    private static void bindRpc() {
        ALog.i(TAG, "processCommand() binding");

        // Each bind makes a new RpcClient bound with the current context.
        mRPC = new RpcClient(mContext);
        mRPC.bind();
    }

    private static void unbindRpc() {
        if (mRPC != null) {
            mRPC.unbind();
            mRPC = null;
        }
    }

    /**
     * Recomputes Base64(SHA-256(lastSessionGUID + clientGUID + transmitterID + payload)) and
     * compares it with the hash from the message. Any missing piece, or any exception, gives
     * false.
     */
    private static boolean ValidateServer(String b64Hash, String payload) {
        boolean validServer = false;
        // Now in order to validate the server, we must re-calculate the hash according
        // to our client then compare it against what we got from the server
        // So first, compile all the pieces into one large string
        // [Last Session GUID][Client GUID][Transmitter ID][Payload]
        try {
            ClientProperties.Initialize(mContext);

            // Try to pull transmitter info out of Core
            String lastSessionGUID = "";
            String clientGUID = "";
            String transID = "";
            try {
                // Values from Core are preferred; any that are empty or fail to load fall back to
                // the encrypted client properties below.
                xecInfo xec = Core.getXecInfo();
                StringBuilder sbGUID = new StringBuilder();
                Core.getClientGUID(sbGUID);
                lastSessionGUID = xec.getLastSessionGUID().toUpperCase();
                clientGUID = sbGUID.toString().toUpperCase();
                transID = xec.getTransId();

                // Persisting the session GUID lets later messages verify even when Core cannot
                // supply it.
                if (lastSessionGUID.length() > 0)
                    ClientProperties.setEncrypted("LastSessionGUID", lastSessionGUID);
            } catch (Exception e) {
                ALog.e("Command", "Error pulling data from Core");
            }

            // Both GUIDs are upper-cased whether they come from Core or storage, but the
            // transmitter ID is used exactly as stored.
            if (lastSessionGUID.length() == 0)
                lastSessionGUID = ClientProperties.getEncrypted("LastSessionGUID", "").toUpperCase();

            if (clientGUID.length() == 0)
                clientGUID = ClientProperties.getEncrypted("ClientGUID", "").toUpperCase();

            if (transID.length() == 0)
                transID = ClientProperties.getEncrypted("TransmitterID", "");

            if (clientGUID.length() != 0 && lastSessionGUID.length() != 0 && transID.length() != 0) {
                // The concatenation order has to match the sender's, since any other order yields
                // a different digest.
                String fullString = lastSessionGUID + clientGUID + transID + payload;

                // Now that we have one large string, compute the hash.
                byte[] bFullByteArray = fullString.getBytes();

                MessageDigest md = MessageDigest.getInstance("SHA256");
                md.update(bFullByteArray);
                byte[] dataBuffer = md.digest();

                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                // NO_WRAP keeps the output as one 44-character line with no newline, matching the
                // 44 characters cut from the message.
                Base64OutputStream b64Output = new Base64OutputStream(ba, Base64.NO_WRAP);
                b64Output.write(dataBuffer);
                // Closing flushes the final padded group, so toString must come after close.
                b64Output.close();
                String hashString = ba.toString();

                ALog.i("Command", "SMS Hash: " + b64Hash);
                ALog.i("Command", "Calculated Hash: " + hashString);
                // Compare the hashes
                if (MessageDigest.isEqual(hashString.getBytes(), b64Hash.getBytes())) {
                    ALog.i("Command", "Hashes match!");
                    validServer = true;
                } else
                    ALog.i("Command", "Hashes do not match!");
            }
        } catch (Exception e) {
            ALog.e("Command", e.getMessage());
        }
        ALog.i("Command", "Valid Server: " + validServer);
        return validServer;
    }
}
