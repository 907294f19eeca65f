// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** A SIM card as the device saw it. */
public class SimInfo {
	public String serialNumber;
	public String phoneNumber;
	public String operator;
	public String operatorName;
	public String countryIso;
}
