package com.jalmelio.client.samsung2client.tem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemProperties {
	private static final String LOG_TAG = "TEM";
	private static final int InvalidIntInput = -1;

	public static final boolean INITWITHDEFAULTS = true;
	public static final String TEM_PROPERTIES = "TemProperties";

	// How to incorporate a new property:
	// 1. add member field definition
	// 2. add to initPropsList
	// 3. add to the defaults written in getTimestamp
	// 4. add suitable default value
	private final static String tem_props_timestamp = "TemPropertiesTimestamp";
	public static final String tem_log_error = "tem_log_error";
	public static final String tem_log_info = "tem_log_info";
	public static final String tem_log_debug = "tem_log_debug";
	public static final String tem_log_verbose = "tem_log_verbose";
	public static final String tem_log_maxfilebytes = "tem_log_maxfilebytes";

	private static final int default_tem_log_error = 0;
	private static final int default_tem_log_info = 0;
	private static final int default_tem_log_debug = 0;
	private static final int default_tem_log_verbose = 0;
	private static final int default_tem_log_maxfilebytes = -1;
	
	private static ArrayList<String> msaPropsList = new ArrayList<String>();

	private static Context mContext = null;

	public TemProperties(Context parentContext) throws Exception {
		if (parentContext == null)
			throw new Exception("TemProperties(Context null)");
		else {
			mContext = parentContext;
			// load the master sName array with each property present in this class
			initPropsList();
		}
	}

	public boolean fileExists(boolean initWithDefaults) {
		boolean isTrue = false;
		isTrue = getTimestamp(initWithDefaults); // if available gets timestamp and if create opt true creates file with defaults if absent
		return isTrue;
	}

	//////////////////////////////
	// basic get/set API
	//////////////////////////////
	public boolean get(String sName, StringBuilder sbValue, String sDefault) {
		boolean isTrue = false;
		if ((mContext != null) && (isNotNullOrEmpty(sName)) && sbValue != null) {
			
			SharedPreferences sp = mContext.getSharedPreferences(TEM_PROPERTIES, 0);

			try {
				sbValue.setLength(0);

				if (sDefault == null) // don't allow default value return
				{
					String sTmp = sp.getString(sName, "");
					if (sTmp.length() > 0) {
						sbValue.append(sTmp);
						isTrue = true;
					}

				} else {
					String sTmp = sp.getString(sName, sDefault); // If already in property file will return the value from the file else returns default
					sbValue.append(sTmp);
					isTrue = true;
				}
			} catch (ClassCastException ex) {
				ALog.e(LOG_TAG, " get String: ", ex);
			}
		}

		return isTrue;
	}

	public boolean set(String sName, String sValue) {
		boolean isTrue = false;

		if ((mContext != null) && (isNotNullOrEmpty(sName)) && sValue != null) {
			String sTmp = String.format("%s : %s", sName, sValue);
			ALog.i(LOG_TAG, " set String: " + sTmp);

			SharedPreferences sp = mContext.getSharedPreferences(TEM_PROPERTIES, 0);
			SharedPreferences.Editor PropEditor = sp.edit();
			PropEditor.putString(sName, sValue);
			PropEditor.commit();

			isTrue = true;
		}
		return isTrue;
	}

	public int get(String sName, int nDefault) {
		int nValue = 0;
		if ((mContext != null) && isNotNullOrEmpty(sName)) {
			
			SharedPreferences sp = mContext.getSharedPreferences(TEM_PROPERTIES, 0);

			try {
				nValue = sp.getInt(sName, nDefault); // If already in property file will return the value from the file else returns default
			} catch (ClassCastException ex) {
				ALog.e(LOG_TAG, " get int: ", ex);
			}
		}
		return nValue;
	}

	public int get(String sName, int nDefault, boolean bUseDefaultAsMin) {
		int nValue = 0;
		if ((mContext != null) && isNotNullOrEmpty(sName)) {
			
			SharedPreferences sp = mContext.getSharedPreferences(TEM_PROPERTIES, 0);

			try {
				nValue = sp.getInt(sName, nDefault); // If already in property file will return the value from the file else returns default
				if (bUseDefaultAsMin)
				{
					if(nValue < nDefault)
						nValue = nDefault;
				}
				
			} catch (ClassCastException ex) {
				ALog.e(LOG_TAG, " get int: ", ex);
			}
		}
		return nValue;
	}

	public boolean set(String sName, int nValue) {
		boolean isTrue = false;

		if ((mContext != null) && isNotNullOrEmpty(sName)) {
			String sTmp = String.format("%s : %d", sName, nValue);
			ALog.i(LOG_TAG, " set int: " + sTmp);

			SharedPreferences sp = mContext.getSharedPreferences(TEM_PROPERTIES, 0);
			SharedPreferences.Editor PropEditor = sp.edit();
			PropEditor.putInt(sName, nValue);
			PropEditor.commit();

			isTrue = true;
		}
		return isTrue;
	}

	// 1. read timestamp (just to check if we've ever created the file)
	// 2. if no timestamp (file not created) load defaults and write the TemProperties file with timestamp
	// returns true if the timestamp already existed or has just been written
	private boolean getTimestamp(boolean load_defaults) {
		boolean bPropertiesExist = false;

		if (mContext != null) {
			StringBuilder sbValue = new StringBuilder();

			if (get(tem_props_timestamp, sbValue, null)) // TemPropertiesTimestamp stored in TemProperties file
			{
				bPropertiesExist = true;
			} else if (load_defaults) {
				DateFormat df = new SimpleDateFormat("MM.dd.yyyy hh:mm");
				String sTmp = df.format(new Date());

				if (set(tem_props_timestamp, sTmp)) {
					set(tem_log_error, default_tem_log_error); // logging is disabled by default
					set(tem_log_info, default_tem_log_info); // logging is disabled by default
					set(tem_log_debug, default_tem_log_debug); // logging is disabled by default
					set(tem_log_verbose, default_tem_log_verbose); // logging is disabled by default				
					set(tem_log_maxfilebytes, default_tem_log_maxfilebytes); // logfile is never deleted by default
					bPropertiesExist = true;
				}
			}
		}

		return bPropertiesExist;
	}

	private boolean isNotNullOrEmpty(String sTest) {
		if (sTest == null || sTest.length() <= 0)
			return false;
		else
			return true;
	}

	private void initPropsList() {
		// add each new property to the master sName/value pair list
		msaPropsList.add(tem_log_error);
		msaPropsList.add(tem_log_info);
		msaPropsList.add(tem_log_debug);
		msaPropsList.add(tem_log_verbose);
		msaPropsList.add(tem_log_maxfilebytes);
		// end of master sName/value pair list

		if (!fileExists(false)) { // stored settings stay
			set(tem_log_error, default_tem_log_error); // logging is disabled by default
			set(tem_log_info, default_tem_log_info); // logging is disabled by default
			set(tem_log_debug, default_tem_log_debug); // logging is disabled by default
			set(tem_log_verbose, default_tem_log_verbose); // logging is disabled by default
			set(tem_log_maxfilebytes, default_tem_log_maxfilebytes); // logfile is never deleted by default
		}
	}

	public boolean readFromSDcard() {
		boolean isTrue = false;

		if (mContext != null) {
			if (android.os.Environment.getExternalStorageState().contains("shared")) {
				ALog.i(LOG_TAG, " readFromSDCard: SDcard shared - could not look for Data.");
			} else {
				File fSd = android.os.Environment.getExternalStorageDirectory();
				File fPropFile = null;

				if (fSd != null) {
					// TemProperties file lives in the root of external storage
					String sPropFileName = fSd.getAbsolutePath() + "/" + TEM_PROPERTIES;
					fPropFile = new File(sPropFileName);

					if (fPropFile != null && fPropFile.exists() && fPropFile.canRead() && fPropFile.canWrite()) {
						try {
							XmlPullParserFactory xpf = null;
							XmlPullParser xpp = null;

							// is it xml?
							xpf = XmlPullParserFactory.newInstance();
							xpp = xpf.newPullParser();
							FileReader frSeed = new FileReader(new File(sPropFileName));
							xpp.setInput(frSeed);

							if (processXml(xpp)) {
								isTrue = true;
							} else {
								isTrue = false;
							}

						} catch (Throwable t) {
							ALog.e(LOG_TAG, " readFromSDCard: caught exception ", t);
						}
					} else {
						ALog.i(LOG_TAG, " readFromSDCard: SDcard " + TEM_PROPERTIES + " invalid or MIA");
					}
				}
			}
		}
		return isTrue;
	}

	public boolean processXml(XmlPullParser xpp) {
		boolean bImported = false;

		if (xpp != null) {
			try {
				String sTag = "";
				int nSaved = 0;

				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					int nEvent = xpp.getEventType();

					if (nEvent == XmlPullParser.START_TAG) {
						sTag = xpp.getName();
						if (sTag.equals(TEM_PROPERTIES)) {
							// root element - ignore it
							sTag = "";
						}
					} else if (nEvent == XmlPullParser.END_TAG) {
						// text after a closing tag belongs to no property
						sTag = "";
					} else if (nEvent == XmlPullParser.TEXT) {
						if (sTag.length() > 0) {
							String sText = xpp.getText();
							if (saveProperty(sTag, sText)) {
								nSaved++;
							}
						}
					}

					xpp.next();
				}

				if (nSaved > 0) {
					bImported = true;
				} else {
					bImported = false;
				}

			} catch (Throwable t) {
				ALog.e(LOG_TAG, " processXmlcaught exception " + t.toString());
			}
		}

		return bImported;
	}

	private boolean saveProperty(String sName, String sValue) {
		boolean bSaved = false;

		// don't allow saving property if input data is weak or if property doesn't exist in master name value pair list
		if (mContext != null && msaPropsList != null && isNotNullOrEmpty(sName) && isNotNullOrEmpty(sValue) && !sValue.equals("\n") && msaPropsList.contains(sName)) {
			// parse / validate / save
			if (sName.equals(tem_log_error) ||
					sName.equals(tem_log_info) ||
					sName.equals(tem_log_debug) ||
					sName.equals(tem_log_verbose) ) {
				bSaved = saveBool(sName, sValue);
			} else if (sName.equals(tem_log_maxfilebytes))
			{
				bSaved = saveInt(sName, sValue);
			}
		}
		return bSaved;
	}

	private int parse(String sValue, boolean bool) {
		int nValue = InvalidIntInput;

		if (isNotNullOrEmpty(sValue)) {
			try {
				nValue = Integer.parseInt(sValue);

				if (bool) {
					if (nValue >= 1) {
						nValue = 1;
					} else if (nValue <= 0) {
						nValue = 0;
					}
				}
			} catch (NumberFormatException ex) {
				ALog.e(LOG_TAG, " parse caught exception ", ex);
			}
		}

		return nValue;
	}

	private boolean saveBool(String sName, String sValue) {
		boolean bSaved = false;

		int nValue = parse(sValue, true);

		if (nValue != InvalidIntInput) {
			bSaved = set(sName, nValue);
		}
		return bSaved;
	}

	private boolean saveInt(String sName, String sValue) {
		int nValue = parse(sValue, false);
		return set(sName, nValue);
	}
} // TemProperties
