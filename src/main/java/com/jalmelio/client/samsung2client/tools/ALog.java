package com.jalmelio.client.samsung2client.tools;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioCronService;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * ALog provides access to Android's native Log class with additional capabilities
 * UpdateLogSettings() provides all of the logic for checking for changes to the
 * /sdcard/JalmelioLogSettings.dbg file which stores the settings for the log file.  When Debugging
 * the following settings can be set
 *  
 * Example: <br>
 * Requests:1
 * Session:1
 * Core:1
 * Inventory:1
 * Transport:1
 * RequestProcessor:1
 * Authentication:1
 * C2DM:1
 * Wifi:1
 * SMS:1
 * ClientProperties:1
 * Nitrodesk:1
 * Samsung:1
 * Motorola:1
 * Apps:1
 * Bluetooth:1
 * Message:1
 * Security:1
 * ESD:1
 * Command:1
 * StatusUI:1
 * JalmelioAPI:1
 * 
 * Much like the Log class from the Android SDK ALog theses functions are
 * provided: i(), e(), d(), v(), wtf(), w(), getStackTraceString
 * 
 * Since the majority of the time Log statements will not be executed this
 * class provides an "On(String)" utility.  This function can be called to
 * determine if a specific component (i.e. Samsung, Sms, etc.) has logging
 * enabled.  This can be used to limit the overhead associated with calling the 
 * logging methods. For instance:<br><br>
 * 
 * if (ALog.On(ALog.SMS)) {<br>
 * 		ALog.i(ALog.SMS, "This may take a while " + AUtil.someMethod());<br>
 * }<br><br>
 * 
 * In the example above if the SMS log is set to 1 in JalmelioLogSettings.dbg then
 * true is returned and the body of the statement is executed resulting in
 * a Log entry.  However, if the SMS log is set to 0 in JalmelioLogSettings.dbg then
 * false is returned and the body of the statement is never executed.  This especially
 * comes into play when calling expensive methods where the results are often not
 * needed, such as logging an exception.  The Throwable version of the logging methods
 * takes care of the expensive exception logging for you so you can just use that
 * instead.<br><br>
 * 
 * The file JalmelioLogSettings.dbg can be placed in the root of the device's external
 * storage to enable Jalmelio logging.
 */
public final class ALog {
	/**
	 * Each logcat entry is tagged "Jalmelio." plus the component, e.g. "Jalmelio.SMS".
	 */
	private static final String TAG = "Jalmelio";
	
	// Components used in Jalmelio
	public final static String JALMELIO = "Jalmelio";
	/**
	 * These names are the keys read from the settings file and are matched case-sensitively. A new
	 * constant must also be added to both maps below, or it can never be enabled.
	 */
	public final static String REQUESTS = "Requests";
	public final static String SESSION = "Session";
	public final static String CORE = "Core";
	public final static String INVENTORY = "Inventory";
	public final static String TRANSPORT = "Transport";
	public final static String REQUEST_PROCESSOR = "RequestProcessor";
	public final static String AUTHENTICATION = "Authentication";
	public final static String C2DM = "C2DM";
	public final static String HEARTBEAT = "Heartbeat";
	public final static String HEARTBEAT_5MIN = "Heartbeat_5min";
	public final static String WIFI = "Wifi";
	public final static String SMS = "SMS";
	public final static String CLIENTPROP = "ClientProperties";
	public final static String NITRODESK = "Nitrodesk";
	public final static String SAMSUNG = "Samsung";
	public final static String MOTOROLA = "Motorola";
	public final static String LG = "LG";
	public final static String APPS = "Apps";
	public final static String BLUETOOTH = "Bluetooth";
	public final static String MESSAGE = "Message";
	public final static String SECURITY = "Security";
	public final static String ENROLL = "Enrollment";
	public final static String BOOT = "Boot";
	public final static String ESD = "ESD";
	public final static String SEEDDATA = "SeedData";
	public final static String COMMAND = "Command";
	public final static String USERPROMPTS = "UserPrompts";
	public final static String STATUSUI = "StatusUI";
	public final static String AFARIAAPI = "JalmelioAPI";
	public final static String TEM = "TEM";
	public final static String TEM_DB = "TEMDB";
	public final static String UI = "UserInterface";
	public final static String REMEDIATION = "Remediation";
	public final static String DATABASE = "Database";
	public final static String SAMSUNGACCTMGR = "SamsungAccountManager";
	public final static String KST = "KST";
	public final static String CERTIFICATE = "Certificate";
	public final static String CERTIFICATES_API = "CertificatesAPI";
	public final static String MMEP = "MMEP";

	// If this flag is set in the debug settings file it will
	// force logging output to a .dbg file on the SDCard
	private static final String LOGTOFILE = "LogToFile";
	
	// If the debug settings file have been processed
	private static boolean settingsProcessed = false;
	
	// Debug file names
	private static final String DEBUG_FILE = "JalmelioLogSettings.dbg";
	/**
	 * Created in the root of external storage once LogToFile is enabled. Entries are only appended
	 * to it, never truncated.
	 */
	private static final String LOG_FILE = "JalmelioLog.dbg";
	
	// List of Jalmelio components and their logging levels, 1 is
	// on and 0 is off
	@SuppressWarnings("serial")
	private static HashMap<String, Boolean> ValidComponents = new HashMap<String, Boolean>() {{
		if (this.isEmpty()) {
	        // Every known key, LogToFile included, must be present. The logging methods unbox
	        // get(LOGTOFILE) directly, and names from the settings file that are not keys here are
	        // ignored.
	        put(LOGTOFILE, false);
	        put(JALMELIO, false);
	        put(REQUESTS, false);
	        put(SESSION, false);
	        put(CORE, false);
	        put(INVENTORY, false);
	        put(TRANSPORT, false);
	        put(REQUEST_PROCESSOR, false);
	        put(AUTHENTICATION, false);
	        put(C2DM, false);
	        put(HEARTBEAT, false);
	        put(WIFI, false);
	        put(SMS, false);
	        put(CLIENTPROP, false);
	        put(NITRODESK, false);
	        put(SAMSUNG, false);
	        put(MOTOROLA, false);
	        put(APPS, false);
	        put(BLUETOOTH, false);
	        put(MESSAGE, false);
	        put(SECURITY, false);
	        put(ENROLL, false);
	        put(ESD, false);
	        put(SEEDDATA, false);
	        put(COMMAND, false);
	        put(STATUSUI, false);
	        put(AFARIAAPI, false);
	        put(USERPROMPTS, false);
	        put(TEM, false);
	        put(TEM_DB, false);
	        put(HEARTBEAT_5MIN, false);
	        put(LG, false);
	        put(BOOT, false);
	        put(REMEDIATION, false);
	        put(SAMSUNGACCTMGR, false);
	        put(CERTIFICATE, false);
	        put(DATABASE, false);
	        put(MMEP, false);
	        put(CERTIFICATES_API, false);
	        put(UI, false);
	        put(KST, false);
		}
	}};

	// List of Jalmelio components and their default logging levels, 1 is
	// on and 0 is off
	@SuppressWarnings("serial")
	private static HashMap<String, Boolean> DefaultComponents = new HashMap<String, Boolean>() {{
		if (this.isEmpty()) {
	        // Must hold the same keys as ValidComponents, since a reset copies this map over it. A
	        // key left out here could not be re-enabled, and a missing LogToFile would make every
	        // logging call throw on unboxing.
	        put(LOGTOFILE, false);
	        put(JALMELIO, false);
	        put(REQUESTS, false);
	        put(SESSION, false);
	        put(CORE, false);
	        put(INVENTORY, false);
	        put(TRANSPORT, false);
	        put(REQUEST_PROCESSOR, false);
	        put(AUTHENTICATION, false);
	        put(C2DM, false);
	        put(HEARTBEAT, false);
	        put(WIFI, false);
	        put(SMS, false);
	        put(CLIENTPROP, false);
	        put(NITRODESK, false);
	        put(SAMSUNG, false);
	        put(MOTOROLA, false);
	        put(APPS, false);
	        put(BLUETOOTH, false);
	        put(MESSAGE, false);
	        put(SECURITY, false);
	        put(ENROLL, false);
	        put(ESD, false);
	        put(SEEDDATA, false);
	        put(COMMAND, false);
	        put(STATUSUI, false);
	        put(AFARIAAPI, false);
	        put(USERPROMPTS, false);
	        put(TEM, false);
	        put(TEM_DB, false);
	        put(HEARTBEAT_5MIN, false);
	        put(LG, false);
	        put(BOOT, false);
	        put(REMEDIATION, false);
	        put(SAMSUNGACCTMGR, false);
	        put(CERTIFICATE, false);
	        put(DATABASE, false);
	        put(MMEP, false);
	        put(CERTIFICATES_API, false);
	        put(UI, false);
	        put(KST, false);
		}
	}};

	// File reference to the Jalmelio log file
	private static File LogFile = null;

	/**
	 * Checks to see if the JalmelioLogSettings.dbg file exists in the device /sdcard
	 *  If the file exists and can be read, it processes the contents and updating the 
	 *  boolean flag on the logs to reflect what was in that file.  If the file does not exist
	 *  but had been processed before, then set all of the boolean flags back to false so the
	 *  logging methods are never executed.
	 * @param ctx Context of the caller
	 */
	public static void UpdateLogSettings(Context ctx) {
		// Check if the SD card is available
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Create a File object for the settings file
			File F = new File(Environment.getExternalStorageDirectory(),DEBUG_FILE);
			
			// Check to see if the file exists and can be read
			if (F.exists() && F.canRead()) {				
				// Read in the contents of the file and process the log
				// settings that were stored
				String contents = readFileContents(F);
				// Only components named in the file change; the others keep their current state,
				// including values from an earlier read. When external storage is not mounted,
				// nothing at all is changed.
				ProcessFileContents(contents);
				// Records that the map may now differ from the defaults, so removing the file
				// later triggers exactly one reset.
				settingsProcessed = true;
			} else {
				// The settings file does not exist so
				// check to see if a settings file had previously been read
				if (settingsProcessed) {
					// Settings had been applied so reset all of the components to "Off"
					// Using the clear and putAll APIs reset the working version
					// of the HashMap
					ValidComponents.clear();
					// Entries are copied from DefaultComponents, which itself is never modified.
					ValidComponents.putAll(DefaultComponents);
					settingsProcessed = false;
				}
			}
		}
	}

	/**
	 * Wrapper for Log's getStackTraceString method
	 * @param tr The Throwable to describe
	 * @return The stack trace of the Throwable as a String
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
		
	/**
	 * Wrapper for the Log class's print function by the same name.  Unlike the other
	 * methods this one always calls the wrapped i(String, String) method in the Log class,
	 * regardless of the component's logging setting
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void i(String component, String text)
	{
		// Invoke the wrapped i(String, String) method
		Log.i(TAG + "." + component, text);
	
		// Check if we are logging to a file and take the appropriate action
		if (ValidComponents.get(LOGTOFILE)) {
			// Reached even when the component is disabled or unknown. Only the file copy is gated,
			// and only by LogToFile.
			WriteToLogFile(BuildLogMsg(component,text));
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped e(String, String) method in the Log class
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void e(String component, String text)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped e(String, String) method
			Log.e(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				// The file entry is written only when both this component and LogToFile are
				// enabled.
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped e(String, String, Throwable) method in the Log class.
	 * This method should be used when an Exception object is passed into the catch block
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void e(String component, String text, Exception exp)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped e(String, String, Throwable) method
			Log.e(TAG + "." + component, text, exp);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				// The file gets the text and the stack trace joined by a newline, matching what
				// logcat shows for the exception.
				WriteToLogFile(BuildLogMsg(component,text + "\n" + getStackTraceString(exp)));
			}
		}
	}

	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped e(String, String, Throwable) method in the Log class.
	 * This method is provided for general purpose Throwable object 
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void e(String component, String text, Throwable t)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped e(String, String, Throwable) method
			Log.e(TAG + "." + component, text, t);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				WriteToLogFile(BuildLogMsg(component,text + "\n" + getStackTraceString(t)));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped d(String, String) method
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void d(String component, String text)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped d(String, String) method
			Log.d(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped v(String, String) method in the Log class
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void v(String component, String text)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped v(String, String) method
			Log.v(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped v(String, String) method in the Log class; the stack trace
	 * is only written to the log file
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void v(String component, String text, Throwable t)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped v(String, String) method
			Log.v(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				// The logcat entry leaves out the throwable, so only the file copy carries the
				// stack trace.
				WriteToLogFile(BuildLogMsg(component,text + "\n" + getStackTraceString(t)));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped w(String, String) method in the Log class
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void w(String component, String text)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped w(String, String) method
			Log.w(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped wtf(String, String) method in the Log class
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void wtf(String component, String text)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped wtf(String, String) method
			Log.wtf(TAG + "." + component, text);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped wtf(String, String, Throwable) method in the Log class
	 * This method should be used when an Exception object is passed into the catch block
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void wtf(String component, String text, Exception exp)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped wtf(String, String, Throwable) method
			Log.wtf(TAG + "." + component, text, exp);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				// Unlike e(), the file copy here holds only the text; the exception appears in
				// logcat alone.
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}
	
	/**
	 * Wrapper for the Log class's print function by the same name.  This method
	 * checks with the component to be sure its logging setting is enabled and if so
	 * calls the wrapped wtf(String, String, Throwable) method
	 * This method is provided for general purpose Throwable objects
	 * @param component - A component field representing the Jalmelio component doing the logging
	 * @param text - The text to write to the log file
	 */
	public static void wtf(String component, String text, Throwable t)
	{
		// Check if the provided component has logging enabled
		if (validateComponent(component)) {
			// Invoke the wrapped wtf(String, String, Throwable) method
			Log.wtf(TAG + "." + component, text, t);

			// Check if we are logging to a file and take the appropriate action
			if (ValidComponents.get(LOGTOFILE)) {
				// As above, the file copy holds only the text and not the throwable.
				WriteToLogFile(BuildLogMsg(component,text));
			}
		}
	}

	/**
	 * Convenience method to ensure that a specific component is enabled when doing
	 * intensive operations
	 * @param component The component trying to be collected for logging
	 * @return true is component is turned on else false
	 */
	public static boolean On(String component)
	{
		// Returns false for names outside the component list. Guarding with On() therefore costs
		// one map lookup when logging is off.
		return validateComponent(component);
	}

	/**
	 * Checks to ensure the provided Jalmelio component is valid.  If it is
	 * return the enabled state of the component
	 * @param component The component to check the enabled state of
	 * @return true if the component is known and enabled, else false
	 */
	private static boolean validateComponent(String component) {
		// containsKey must come first, because get() on an unknown name returns null and unboxing
		// it would throw.
		return ValidComponents.containsKey(component) && ValidComponents.get(component);
	}

	/**
	 * Read the contents of a specified File and return the contents
	 * @param file - The File object representing the file to read
	 * @return The contents of the file or "" if the file can't be read 
	 */
	private static String readFileContents(File file) {
		BufferedReader reader = null;
		// A read failure returns whatever was read so far, and a file that cannot be opened gives
		// "".
		StringBuilder contents = new StringBuilder();
		
		try {
			// Create a reader for the file
			reader = new BufferedReader(new FileReader(file),1024);
			
			// Loop through and read all of the text from the file
			String text;
			while ((text = reader.readLine()) != null) {
				// Append the read text to the contents version of the file
				contents.append(text);
				// readLine strips "\n" and "\r\n", so lines are re-terminated with '\n' for the
				// split in ProcessFileContents.
				contents.append('\n');
			}
		} catch (IOException e) {
			// Uses Log directly, so read errors appear regardless of component settings.
			Log.e(TAG, "IOException: ", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException: ", e);
				}
			}
		}
		
		// Return the processed file
		return contents.toString();
	}
	
	/**
	 * Processes the specified contents read in from the settings file and
	 * updates the ValidComponents HashMap with the appropriate values
	 * @param contents - String object containing the contents of the
	 * 					 JalmelioLogSettings.dbg file
	 */
	private static void ProcessFileContents(String contents) {
		// Split the contents at the newline characters
		String[] splitcontents = contents.split("\n");

		// Loop through each of the split items
		for (int i= 0; i < splitcontents.length; i++) {
			// Split the processed array content at the colon
			String[] arrarycontents = splitcontents[i].split(":");
			
			// Check that the parsed line gave valid content and update
			// the ValidComponents HashMap with the state info
			if (arrarycontents.length == 2 && ValidComponents.containsKey(arrarycontents[0])) {
				// A line must be exactly "Name:value" with a single colon. "SMS:1" enables SMS,
				// while "SMS:1:x" has three parts and is skipped. "SMS:" splits to one part
				// because trailing empty strings are dropped, so it is skipped too. Any value
				// other than "1" (e.g. "1 " or "true") turns the component off.
				ValidComponents.put(arrarycontents[0], arrarycontents[1].equals("1"));
				
				// Check if the cron service needs to be restarted with a new 
				// interval
				
				if (arrarycontents[0].equalsIgnoreCase(HEARTBEAT_5MIN) && !JalmelioCronService.inRetries()) {
					// Get the context for checking cron service
					Context ctx = Jalmelio.getAppContext();
					
					// Initialize client properties
					ClientProperties.Initialize(ctx);
					
					
					// Check if the timer needs to be re-started with a new interval
					if (ClientProperties.get(ctx.getString(R.string.cron_interval), 1800000) != JalmelioCronService.getInterval()) {
						// Runs whenever a Heartbeat_5min line is present, whatever its value,
						// unless the cron service is in retries. The heartbeat is restarted only
						// when the configured cron interval (default 1800000) differs from the
						// running one.
						JalmelioCronService.kickOffHB(ctx);
					}
				}
			}
		}
		
		// Check if we are logging to a file and take the appropriate action
		if (ValidComponents.get(LOGTOFILE)) {
			// Runs after every processed settings file while LogToFile is on. It reuses the same
			// File and creates it only when it is missing.
			InitializeLogFile();
		}
	}
	
	/**
	 * Initializes the log file object and creates a new log file 
	 * if the file does not already exist in the root directory of the external
	 * storage location of the device
	 */
	private static void InitializeLogFile() {
		// If the log file has not been initialized do so now
		if (LogFile == null) {
			// The path is fixed at first use. Later changes to the external storage directory are
			// not picked up.
			LogFile = new File(Environment.getExternalStorageDirectory(),LOG_FILE);
		}
		
		// Check if the log file exists
		if (!LogFile.exists()) {
			// The log file is's not present so create it now
			try {
				// createNewFile returns false if the file already appeared. Writes check exists()
				// again either way, so a missing file only drops entries.
				boolean success = LogFile.createNewFile();
				Log.i(TAG, "Success?: " + success);
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Writes the specified text to the log file provided it exists, else the text is dropped
	 * @param text - The text to write to the log file
	 */
	private static void WriteToLogFile(String text) {
		// Verify that the log file exists and can be written to
		if (LogFile != null && LogFile.exists() && LogFile.canWrite()) {
			BufferedWriter appender = null;

			// The file is opened in append mode and closed once per message, so every logged line
			// costs a file open.
			try {
				// Create the writer object for the file
				appender = new BufferedWriter(new FileWriter(LogFile,true),1024);
				
				// Write the text to the log file
				appender.append(text);
				// close() flushes the 1024-char buffer; without it the entry would not reach the
				// file.
				appender.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Prepends the current date and time and the component to the passed in string
	 *  
	 * @param component - The component doing the logging
	 * @param msg - The string to update and return
	 * @return The updated string
	 */
	private static String BuildLogMsg(String component, String msg) {
		// Create the logMsg object and get the current time to prepend the message
		StringBuilder logMsg = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		// Gives entries like "<MM-dd-yy kk:mm:ss>|SMS: text" ending in a newline. Later lines of a
		// multi-line message, such as a stack trace, carry no prefix.
		logMsg.append(DateFormat.format("MM-dd-yy kk:mm:ss", calendar).toString());
		logMsg.append("|");
		logMsg.append(component);
		logMsg.append(": ");
		logMsg.append(msg);
		logMsg.append("\n");
		
		// Return the newly created log message
		return logMsg.toString();
	}
}
