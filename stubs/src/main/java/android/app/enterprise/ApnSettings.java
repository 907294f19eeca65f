// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** An access point; id is -1 for one the device does not have. */
public class ApnSettings {
	public long id = -1;
	public String name;
	public String apn;
	public String mcc;
	public String mnc;
	public String user;
	public String server;
	public String password;
	public String proxy;
	public int port;
	public String mmsProxy;
	public String mmsPort;
	public String mmsc;
	public String type;
	public int authType;
}
