// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** Bytes one uid moved over Wi-Fi and the mobile network. */
public class NetworkStats {
	public int uid;
	public long wifiRxBytes;
	public long wifiTxBytes;
	public long mobileRxBytes;
	public long mobileTxBytes;
}
