/*
 * Handles the LG MDM broadcast that reports the result of an email or Exchange account
 * configuration. onReceive decodes the integer extras into enums by ordinal position and passes
 * them to showNotification. That method deletes the account from the stored email and EAS info
 * lists for most failures, re-adds it through both account helpers when the account is reported
 * missing, logs a readable summary, and posts a status notification for every result except
 * success and timeout. Notification ids come from a static counter, so each failure gets its own
 * notification.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ANotify;

import java.util.ArrayList;

public class LGBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "LG";
    private static final String ACTION_EAS_CONFIG_ERROR = "com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String CONFIG_MODE = "CONFIG_MODE";
    private static final String CONFIG_ACCOUNT = "CONFIG_ACCOUNT";
    private static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";

    /**
     * Static per-process counter starting at 642; it restarts from 642 whenever the process is
     * recreated.
     */
    private static int EMAIL_ID = 642;

    /**
     * Post-increment: the first call returns 642, the next 643, and so on, so a new notification
     * does not replace an earlier one with the same id.
     */
    public static int getID()
    {
        return EMAIL_ID++;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ALog.d(TAG, "--LGBroadcastReceiver , " + intent.getAction());

        // Checks the action for null before comparing, so intents without an action are only
        // logged.
        if (intent.getAction() != null && intent.getAction().equals(ACTION_EAS_CONFIG_ERROR)) {
            // Email/EAS configuration result
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key, and ordinal 0 is StatusCode.Success, so
            // an intent without ERROR_CODE is treated as a success (likewise None for the mode and
            // account type).
            StatusCode statusCode = convertToStatusCode(bundle.getInt(ERROR_CODE));
            ConfigCode configCode = convertToConfigCode(bundle.getInt(CONFIG_MODE));
            AccountType accountType = convertToAccountType(bundle.getInt(ACCOUNT_TYPE));
            String accountName = bundle.getString(CONFIG_ACCOUNT);

            showNotification(context, statusCode, configCode, accountType, accountName);
        }
    }

    /**
     * Maps the integer to the constant at that ordinal, so the enum's declaration order must match
     * the values the broadcast sends. Example: 3 gives Exchange; 7 or -1 gives None.
     */
    private AccountType convertToAccountType(int accountType) {
        AccountType[] accountTypes = AccountType.values();
        AccountType type = AccountType.None;

        if(accountType >= 0 && accountTypes.length > accountType){
            type = accountTypes[accountType];
        }
        return type;
    }

    /**
     * Same ordinal mapping as the account type; out-of-range values fall back to None.
     */
    private ConfigCode convertToConfigCode(int configCode) {
        ConfigCode[] configCodes = ConfigCode.values();
        ConfigCode code = ConfigCode.None;

        if(configCode >= 0 && configCodes.length > configCode){
            code = configCodes[configCode];
        }
        return code;
    }

    /**
     * Out-of-range status values fall back to Fail rather than Success. Example: 16 gives ECMax,
     * 17 or -1 gives Fail.
     */
    private StatusCode convertToStatusCode(int i) {
        StatusCode[] statusCodes = StatusCode.values();
        StatusCode code = StatusCode.Fail;

        if(i >= 0 && statusCodes.length > i){
            code = statusCodes[i];
        }
        return code;
    }

    /**
     * Three steps run in order: cleanup of stored account data, building the log line (where
     * AccountNotFoundError also re-adds the account), and the user notification. The sets differ:
     * NetworkError, AccountExistsError and AccountNotFoundError keep stored data yet still notify.
     */
    private void showNotification(Context context, StatusCode statusCode, ConfigCode configCode,
                                  AccountType accountType, String accountName) {
        // Remove the stored account information unless the result is success,
        // an existing or missing account, a timeout or a network error.
        if ((statusCode != StatusCode.Success) && (statusCode != StatusCode.AccountExistsError)
                && (statusCode != StatusCode.Timeout) && (statusCode != StatusCode.NetworkError)
                && (statusCode != StatusCode.AccountNotFoundError)) {
            // Both the email and the EAS info lists are cleaned, since the broadcast does not tell
            // which store the account came from.
            deleteAccountFromMailInfoFile(context, accountName);
            deleteAccountFromEASInfoFile(context, accountName);
        }


        // Now construct statusCode String for the log
        String resultString = "";
        switch (statusCode) {
            case Success:
                resultString = statusCode + ": Email Sync Success";
                break;
            case Fail:
                resultString = statusCode + ": MDM_EC_FAIL";
                break;
            case Cancelled:
                resultString = statusCode + ": MDM_EC_CANCELLED";
                break;
            case MemoryError:
                resultString = statusCode + ": MDM_EC_MEMORY_ERROR";
                break;
            case NetworkError:
                resultString = statusCode + ": MDM_EC_NETWORK_ERROR";
                break;
            case AccountError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_ERROR";
                break;
            case AccountSettingError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_SETTING_ERROR";
                break;
            case ServerError:
                resultString = statusCode + ": MDM_EC_SERVER_ERROR";
                break;
            case ServiceError:
                resultString = statusCode + ": MDM_EC_SERVICE_ERROR";
                break;
            case Timeout:
                resultString = statusCode + ": MDM_EC_TIMEOUT";
                break;
            case AccountExistsError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_EXIST_ERROR";
                break;
            case AccountNotFoundError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_NOT_FOUND_ERROR";
                // A missing account is recreated both as an Exchange account and as a plain email
                // account, Exchange first.
                addEASAccount(context, accountName);
                addEmailAccount(context, accountName);
                break;
            case AccountMaxCountError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_MAX_COUNT_ERROR";
                break;
            case AccountFormatError:
                resultString = statusCode + ": MDM_EC_ACCOUNT_FORMAT_ERROR";
                break;
            case USIMChangedError:
                resultString = statusCode + ": MDM_EC_USIM_CHANGED_ERROR";
                break;
            case BadRequestError:
                resultString = statusCode + ": MDM_EC_BAD_REQUEST_ERROR";
                break;
            case ECMax:
                resultString = statusCode + ": MDM_EC_MAX";
                break;
            // Every current StatusCode constant has its own case, so this branch is reached only
            // by a constant added later without a case.
            default:
                resultString = "Invalid case";
                break;

        }
        resultString += ", configCode: " + configCode.toString();
        resultString += ", accountName: " + accountName;
        resultString += ", accountType: " + accountType.toString();
        ALog.i(TAG, "result: " + resultString);


        // Timeout and Success are the only results that post no notification.
        if (statusCode != StatusCode.Timeout && statusCode != StatusCode.Success) {
            Class<Jalmelio> c = Jalmelio.class;
            // The failure text is formatted with the account type and name, the title with the
            // account type only; the notification opens the Jalmelio class and gets a fresh id
            // from getID.
            String errorMsg = String.format(context.getString(R.string.lg_email_failure),
                    accountType, accountName);
            String errorTitle = String.format(context.getString(R.string.lg_email_title), accountType);
            ANotify.statusNotification(context, c, errorMsg, errorTitle, errorMsg, null, getID());
        }
    }


    private void addEmailAccount(Context context, String emailAddress) {
        // Add Email Account
        LGEmailAccountHelper.AddEmailAccount(context, emailAddress);
    }

    private void addEASAccount(Context context, String emailAddress) {
        // Add Exchange Account
        LGEASAccountHelper.AddEmailAccount(context, emailAddress);
    }


    /**
     * Compares addresses case-insensitively by upper-casing both sides, removes only the first
     * match, and rewrites the file only when something was removed; a null list from the helper
     * means nothing is done.
     */
    private void deleteAccountFromMailInfoFile(Context context, String emailAddress) {

        int index = -1;
        ArrayList<LGEmailConfig> mEmailData = LGEmailAccountHelper.readEmailInfo(context);
        if (mEmailData != null) {
            for (int i = 0; i < mEmailData.size(); i++) {
                if (mEmailData.get(i).getUserEmail().toUpperCase().equals(emailAddress.toUpperCase())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mEmailData.remove(index);
                ALog.i(TAG, "Email Account information removed for emailAddress: " + emailAddress);
                LGEmailAccountHelper.writeEmailInfoFile(mEmailData);
            } else {
                ALog.i(TAG, "emailAddress not found in order to delete.");
            }
        }

    }

    /**
     * Same case-insensitive first-match removal as the email list, applied to the EAS info list
     * and written back through the EAS helper.
     */
    private void deleteAccountFromEASInfoFile(Context context, String emailAddress) {

        int index = -1;
        ArrayList<LGEASConfig> mEASData = LGEASAccountHelper.readEASInfo(context);
        if (mEASData != null) {
            for (int i = 0; i < mEASData.size(); i++) {
                if (mEASData.get(i).getUserEmail().toUpperCase().equals(emailAddress.toUpperCase())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                mEASData.remove(index);
                ALog.i(TAG, "Email Account information removed for emailAddress: " + emailAddress);
                LGEASAccountHelper.writeEASInfoFile(mEASData);
            } else {
                ALog.i(TAG, "emailAddress not found in order to delete.");
            }
        }
    }

    /**
     * Constants are decoded by ordinal, so their order defines which broadcast integer maps to
     * each status; reordering or inserting changes the decoding.
     */
    public enum StatusCode {
        Success, // Email Sync Success
        Fail, // MDM_EC_FAIL
        Cancelled, // MDM_EC_CANCELLED
        MemoryError, // MDM_EC_MEMORY_ERROR
        NetworkError, // MDM_EC_NETWORK_ERROR
        AccountError, // MDM_EC_ACCOUNT_ERROR
        AccountSettingError, // MDM_EC_ACCOUNT_SETTING_ERROR
        ServerError, // MDM_EC_SERVER_ERROR
        ServiceError, // MDM_EC_SERVICE_ERROR
        Timeout, // MDM_EC_TIMEOUT
        AccountExistsError, // MDM_EC_ACCOUNT_EXIST_ERROR
        AccountNotFoundError, // MDM_EC_ACCOUNT_NOT_FOUND_ERROR
        AccountMaxCountError, // MDM_EC_ACCOUNT_MAX_COUNT_ERROR
        AccountFormatError, // MDM_EC_ACCOUNT_FORMAT_ERROR
        USIMChangedError, // MDM_EC_USIM_CHANGED_ERROR
        BadRequestError, // MDM_EC_BAD_REQUEST_ERROR
        ECMax
    }

    /**
     * Decoded by ordinal from CONFIG_MODE; None (0) is also the fallback for unknown values.
     */
    public enum ConfigCode {
        None,
        Add,
        Modify,
        Delete
    }

    /**
     * Decoded by ordinal from ACCOUNT_TYPE; None (0) is also the fallback for unknown values.
     */
    public enum AccountType {
        None,
        POP,
        IMAP,
        Exchange
    }

}
