// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.ComponentName;
import android.content.Context;

/** Password rules beyond Android's own (complex characters, history, expiry, timeouts). */
public class PasswordPolicy extends PolicyBase {
	PasswordPolicy(Context context) {
		super(context);
	}

	/**
	 * Only recorded here; the device does not restart as it does with Samsung's.
	 */
	public void reboot(String reason) { done("reboot " + reason); }
	public void setMinPasswordComplexChars(ComponentName admin, int size) { put("MinComplexChars", size); }
	public int getMinPasswordComplexChars(ComponentName admin) { return num("MinComplexChars", 0); }
	public void setPasswordHistory(ComponentName admin, int value) { put("History", value); }
	public int getPasswordHistory(ComponentName admin) { return num("History", 0); }
	/** Days until the password expires; 0 never. */
	public void setPasswordExpires(ComponentName admin, int value) { put("Expires", value); }
	public int getPasswordExpires(ComponentName admin) { return num("Expires", 0); }
	/** Milliseconds the user has to change an expired password. */
	public boolean setPasswordChangeTimeout(int timeout) { return put("ChangeTimeout", timeout); }
	public int getPasswordChangeTimeout() { return num("ChangeTimeout", 0); }
	/**
	 * Only recorded; unlike Samsung's, the user is not made to change the password.
	 */
	public boolean enforcePwdChange() { return done("enforcePwdChange"); }
	public boolean setPasswordLockDelay(int time) { return put("LockDelay", time); }
	public int getPasswordLockDelay() { return num("LockDelay", 0); }
	public boolean setRequiredPasswordPattern(String regex) { return put("Pattern", regex); }
	public String getRequiredPwdPatternRestrictions(boolean showMsg) { return str("Pattern"); }
}
