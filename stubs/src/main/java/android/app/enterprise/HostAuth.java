// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** The incoming or outgoing server settings of an e-mail or Exchange account. */
public class HostAuth {
	public String mProtocol;
	public String mAddress;
	public int mPort;
	public String mLogin;
	public String mPassword;
	public String mDomain;
	public boolean mUseSSL;
	public boolean mUseTLS;
	public boolean mAcceptAllCertificates;
	public int mId;
}
