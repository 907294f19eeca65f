// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/** Which location providers the admin lets run; all start on. */
public class LocationPolicy extends PolicyBase {
	LocationPolicy(Context context) {
		super(context);
	}

	/**
	 * Only stored here; unlike Samsung's, no location provider is actually turned on or off.
	 */
	public void setLocationProviderState(String provider, boolean enable) { put("Provider." + provider, enable); }
	public boolean getLocationProviderState(String provider) { return is("Provider." + provider, true); }

	public List<String> getAllLocationProviders() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null ? lm.getAllProviders() : new ArrayList<String>();
	}
}
