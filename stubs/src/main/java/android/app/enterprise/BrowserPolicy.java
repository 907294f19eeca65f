// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

/** Browser settings; all start on, fraud warnings off. */
public class BrowserPolicy extends PolicyBase {
	BrowserPolicy(Context context) {
		super(context);
	}

	public boolean setAutoFillSetting(boolean enable) { return put("AutoFill", enable); }
	public boolean getAutoFillSetting() { return is("AutoFill", true); }
	public boolean setCookiesSetting(boolean enable) { return put("Cookies", enable); }
	public boolean getCookiesSetting() { return is("Cookies", true); }
	public boolean setForceFraudWarningSetting(boolean enable) { return put("ForceFraudWarning", enable); }
	public boolean getForceFraudWarningSetting() { return is("ForceFraudWarning", false); }
	public boolean setJavaScriptSetting(boolean enable) { return put("JavaScript", enable); }
	public boolean getJavaScriptSetting() { return is("JavaScript", true); }
	public boolean setPopupsSetting(boolean enable) { return put("Popups", enable); }
	public boolean getPopupsSetting() { return is("Popups", true); }
}
