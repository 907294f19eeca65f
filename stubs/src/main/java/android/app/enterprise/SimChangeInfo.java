// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** The last SIM change: when, what happened (SIM_*), and the cards before and after. */
public class SimChangeInfo {
	public static final int SIM_REMOVED = 1;
	public static final int SIM_CHANGED = 2;
	public static final int SIM_INSERTED = 3;
	public long changeTime;
	public int changeOperation;
	public SimInfo previousSimInfo;
	public SimInfo currentSimInfo;
}
