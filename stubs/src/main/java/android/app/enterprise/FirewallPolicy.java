// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The iptables proxy: its rules ("address:port") and whether it is on. */
public class FirewallPolicy extends PolicyBase {
	private final List<String> mRules = new ArrayList<String>();

	FirewallPolicy(Context context) {
		super(context);
	}

	/**
	 * Only adds the rule string to a list here; Samsung's applies the proxy rule to the device's
	 * iptables.
	 */
	public synchronized boolean setIptablesProxyRules(String ipAddress, String port) {
		mRules.add(ipAddress + ":" + port);
		return true;
	}

	public synchronized List<String> getIptablesProxyRules() { return new ArrayList<String>(mRules); }

	public synchronized boolean cleanIptablesProxyRules() {
		mRules.clear();
		return true;
	}

	public boolean setIptablesProxyOption(boolean enable) { return put("ProxyOption", enable); }
	public boolean getIptablesProxyOption() { return is("ProxyOption", false); }
}
