/*
 * Wraps an Android DevicePolicyManager, handed in as a plain Object, so callers can read and set
 * device-admin policy whether or not a given policy call exists on the device. Calls present on
 * the platform class are forwarded directly. The rest are looked up by name and exact parameter
 * types through AMethod.getMethod and run through AMethod.invokeMethod, with the Object result
 * turned into a number or boolean by parsing its string form. Reflective getters log through ALog
 * and fall back to a default (0, false or -9999) rather than throwing. The only state is the
 * wrapped manager, set once in the constructor; when it is null, isSupported is false and the
 * other instance methods, except getDPMInstance, fail with a NullPointerException.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * ADevicePolicyManager provides class methods for interfacing with a DevicePolicyManager,
 * calling methods that may not exist on every device through reflection.
 */
public class ADevicePolicyManager {
	/**
	 * Log tag for every ALog.e call in this class; AES uses the same value, so errors from both
	 * classes appear under one tag.
	 */
	private static final String TAG = "Security";
	// Intent actions and intent extras
	/**
	 * Activity Action: activity displays the form to add a new device administrator. 
	 * <p>
	 * Value: "android.app.action.ADD_DEVICE_ADMIN"
	 */
	public static final String ACTION_ADD_DEVICE_ADMIN = DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN; 
	/**
	 * A String giving a custom user-visible explanation of why the administrator component is being added.
	 */
	public static final String EXTRA_ADD_EXPLANATION = DevicePolicyManager.EXTRA_ADD_EXPLANATION;
	/**
	 * Extra naming the device administrator component to be added.
	 * <p>
	 * Value: "android.app.extra.DEVICE_ADMIN"
	 */
	public static final String EXTRA_DEVICE_ADMIN = DevicePolicyManager.EXTRA_DEVICE_ADMIN;
	// Password quality options
	/** No format */
	public static final int PASSWORD_QUALITY_UNSPECIFIED = 0;
	/** Some kind of password */
	public static final int PASSWORD_QUALITY_SOMETHING = 65536;
	/** Numeric only */
	public static final int PASSWORD_QUALITY_NUMERIC = 131072;
	/** Alphabetic passwords */
	public static final int PASSWORD_QUALITY_ALPHABETIC = 262144;
	/** Alphanumeric passwords */
	public static final int PASSWORD_QUALITY_ALPHANUMERIC = 327680;
	/** Complex passwords */
	public static final int PASSWORD_QUALITY_COMPLEX = 393216;
	// Encryption Status options
	/** Encryption is not supported on the device */
	public static final int ENCRYPTION_STATUS_UNSUPPORTED	= 0;
	/** Encryption is not active on the device */
	public static final int ENCRYPTION_STATUS_INACTIVE = 1;
	/** Encryption is being activated on the device */
	public static final int ENCRYPTION_STATUS_ACTIVATING = 2;
	/** Encryption is active on the device */
	public static final int ENCRYPTION_STATUS_ACTIVE = 3;
	/** Flag for resetPassword */
	public static final int RESET_PASSWORD_REQUIRE_ENTRY = 1;
	/**
	 * Activity Action: start encryption of the device.
	 * <p>
	 * Value: "android.app.action.START_ENCRYPTION"
	 */
	public static final String ACTION_START_ENCRYPTION = "android.app.action.START_ENCRYPTION";
	/**
	 * Activity Action: have the user set a new password.
	 * <p>
	 * Value: "android.app.action.SET_NEW_PASSWORD"
	 */
	public static final String ACTION_SET_NEW_PASSWORD = "android.app.action.SET_NEW_PASSWORD";
	
	/**
	 * The DevicePolicyManager which is being controlled. Call getMotoClass to obtain the DevicePolicyManager class.
	 */
	protected DevicePolicyManager dpmDevicePolicyManager = null;
	
	/**
	 * Create an ADevicePolicyManager instance by passing a DevicePolicyManager to be controlled. 
	 */
	public ADevicePolicyManager(Object dpmDPM){
		// The system class loader lookup guards the cast: if it throws, the cast is skipped, the
		// field stays null and isSupported reports false.
		try {
            ClassLoader.getSystemClassLoader().loadClass("android.app.admin.DevicePolicyManager");

            // Only ClassNotFoundException is caught, so an argument of another type throws
            // ClassCastException out of the constructor, while a null argument leaves the field
            // null.
            dpmDevicePolicyManager = (DevicePolicyManager)dpmDPM;
            
            
        } catch (ClassNotFoundException e) {
        	// Construction still completes after this; the failure shows only through isSupported.
        	ALog.e(TAG,"ClassNotFoundException: " + e.getMessage());
        }
	}
	
	/**
	 * Dynamically get the DevicePolicyManager class, or null if it cannot be loaded.
	 */
	public static Class<?> getMotoClass(){
		// Stays null if any of the three caught exceptions occurs, so callers must null-check the
		// returned Class before using it.
		Class<?> passedObjectClass = null;
		try {
			// Class.forName with one argument uses this class's own loader, not the system class
			// loader used by the constructor.
			passedObjectClass = Class.forName("android.app.admin.DevicePolicyManager");
		}catch (ClassNotFoundException e){
			ALog.e(TAG,"ClassNotFoundException: " + e.getMessage());
		}catch (NullPointerException e){
			ALog.e(TAG,"NullPointerException: " + e.getMessage());
		}catch (SecurityException e){
			ALog.e(TAG,"SecurityException: " + e.getMessage());
		}

		return passedObjectClass;
	}
	
	/**
	 * Checks whether an ADevicePolicyManager was successfully created.
	 */
	public boolean isSupported(){
		// True only when the constructor's cast ran with a non-null argument; check it before the
		// other instance methods, which dereference the field with no null check.
		return dpmDevicePolicyManager != null;
	}

	/**
	 * Convenience method to obtain the DevicePolicyManager instance initialized.
	 */
	public DevicePolicyManager getDPMInstance(){
		// Returns the wrapped manager itself, or null when unsupported, so callers can reach
		// platform calls this class does not wrap.
		return dpmDevicePolicyManager;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getActiveAdmins() */
	public List<ComponentName> getActiveAdmins(){
		// Forwarded directly with no catch: any exception from the platform call, or a
		// NullPointerException when unsupported, reaches the caller. The other direct calls below
		// behave the same way.
		return dpmDevicePolicyManager.getActiveAdmins();
	}
	
	/** @see android.app.admin.DevicePolicyManager#getCurrentFailedPasswordAttempts() */
	public int getCurrentFailedPasswordAttempts(){
		return dpmDevicePolicyManager.getCurrentFailedPasswordAttempts();
	}

	/** @see android.app.admin.DevicePolicyManager#getMaximumFailedPasswordsForWipe(ComponentName) */
	public int getMaximumFailedPasswordsForWipe(ComponentName admin){
		return dpmDevicePolicyManager.getMaximumFailedPasswordsForWipe(admin);
	}
	
	/** @see android.app.admin.DevicePolicyManager#getMaximumTimeToLock(ComponentName) */
	public long getMaximumTimeToLock(ComponentName admin){
		return dpmDevicePolicyManager.getMaximumTimeToLock(admin);
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordHistoryLength(ComponentName) */
	public int getPasswordHistoryLength(ComponentName admin){
		// Returned when the reflective call fails for any reason, so a failure cannot be told
		// apart from a real stored value of 0.
		int result = 0;

		// The lookup runs on the runtime class of the manager with the exact parameter list
		// (ComponentName); it sits outside the try, so anything it throws reaches the caller.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordHistoryLength", 
										 new Class<?>[]{ ComponentName.class });
		try {
			// The result is converted through its string form: a boxed Integer 4 gives "4" and
			// parses to 4. A null result throws NullPointerException on toString and a non-numeric
			// string throws NumberFormatException; both land in the catch below.
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			// Only logged; the 0 set above is what the caller receives.
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumLetters(ComponentName) */
	public int getPasswordMinimumLetters(ComponentName admin){
		// Same lookup, convert and fall-back-to-0 path as getPasswordHistoryLength.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumLetters", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumLowerCase(ComponentName) */
	public int getPasswordMinimumLowerCase(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumLowerCase", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumNonLetter(ComponentName) */
	public int getPasswordMinimumNonLetter(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumNonLetter", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumNumeric(ComponentName) */
	public int getPasswordMinimumNumeric(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumNumeric", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumSymbols(ComponentName) */
	public int getPasswordMinimumSymbols(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumSymbols", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumUpperCase(ComponentName) */
	public int getPasswordMinimumUpperCase(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumUpperCase", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMaximumLength(int) */
	public int getPasswordMaximumLength(int quality){
		int result = 0;

		// Unlike the neighbouring getters, this lookup takes a single int, so the quality value
		// itself, such as PASSWORD_QUALITY_NUMERIC (131072), is the only argument passed.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMaximumLength", 
										 new Class<?>[]{ int.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, quality).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordMinimumLength(ComponentName) */
	public int getPasswordMinimumLength(ComponentName admin){
		// Returns 0 on any failure, like the other reflective int getters.
		int result = 0;

		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(), 
										 "getPasswordMinimumLength", 
										 new Class<?>[]{ ComponentName.class });
		try {
			result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#getPasswordQuality(ComponentName) */
	public int getPasswordQuality(ComponentName admin){
	
		// Direct call, whereas setPasswordQuality goes through reflection and has its own retry
		// rule.
		return dpmDevicePolicyManager.getPasswordQuality(admin);
	}
	
	/** @see android.app.admin.DevicePolicyManager#getStorageEncryption(ComponentName) */
	public boolean getStorageEncryption(ComponentName admin){
		// Stays false if the lookup or call fails.
		boolean result = false;
	    
	    Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
	    						"getStorageEncryption", 
	    						new Class<?>[]{ ComponentName.class });
	    try {
	    	// Boolean.parseBoolean gives true only for the string "true", ignoring case, so any
	    	// other result string also yields false.
	    	result = Boolean.parseBoolean(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
	    }catch(Exception e){
	    	ALog.e(TAG,"Exception: " + e.getMessage());
	    }
	    
		return result;
	}

	/** @see android.app.admin.DevicePolicyManager#getStorageEncryptionStatus() */
	public int getStorageEncryptionStatus(){
		// The failure value 0 equals ENCRYPTION_STATUS_UNSUPPORTED, so a failed call reads the
		// same as a device without encryption support.
		int result = 0;
	    
	    // The null parameter-type array is used for the no-argument lookup, and the invoke call
	    // below passes no arguments to match.
	    Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
	    						"getStorageEncryptionStatus",
	    						(Class<?>[]) null);
	    try {
	    	result = Integer.parseInt(AMethod.invokeMethod(dpmDevicePolicyManager, method).toString());
	    }catch(Exception e){
	    	ALog.e(TAG,"Exception: " + e.getMessage());
	    }
	    
		return result;
	}
	
	/** @see android.app.admin.DevicePolicyManager#isActivePasswordSufficient() */
	public boolean isActivePasswordSufficient(){
		return dpmDevicePolicyManager.isActivePasswordSufficient();
	}
	
	/** @see android.app.admin.DevicePolicyManager#isAdminActive(ComponentName) */
	public boolean isAdminActive(ComponentName admin){
		// Direct call; the other admin-scoped getters and setters expect the same ComponentName
		// that identifies the admin here.
		return dpmDevicePolicyManager.isAdminActive(admin);
	}

	/** @see android.app.admin.DevicePolicyManager#lockNow() */
	public void lockNow(){
		dpmDevicePolicyManager.lockNow();
	}

	/** @see android.app.admin.DevicePolicyManager#removeActiveAdmin(ComponentName) */
	public void removeActiveAdmin(ComponentName who){
		dpmDevicePolicyManager.removeActiveAdmin(who);
	}

	/** @see android.app.admin.DevicePolicyManager#resetPassword(String, int) */
	public boolean resetPassword(String password, int flags){
		// RESET_PASSWORD_REQUIRE_ENTRY above is the flag value defined in this class for this
		// call; the platform's boolean result is returned unchanged.
		return dpmDevicePolicyManager.resetPassword(password, flags);
	}

	/** @see android.app.admin.DevicePolicyManager#setMaximumFailedPasswordsForWipe(ComponentName, int) */
	public void setMaximumFailedPasswordsForWipe(ComponentName admin, int num){
		dpmDevicePolicyManager.setMaximumFailedPasswordsForWipe(admin, num);
	}

	/** @see android.app.admin.DevicePolicyManager#setMaximumTimeToLock(ComponentName, long) */
	public void setMaximumTimeToLock(ComponentName admin, long timeMs){
		dpmDevicePolicyManager.setMaximumTimeToLock(admin, timeMs);
	}

	/** @see android.app.admin.DevicePolicyManager#setCameraDisabled(ComponentName, boolean) */
	public void setCameraDisabled(ComponentName admin, boolean disabled){
		// Reflective setters return nothing, so a failed lookup or invocation is only logged and
		// the caller cannot tell that the policy was not applied.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
							"setCameraDisabled", 
							new Class<?>[]{ ComponentName.class, boolean.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager,method, admin, disabled);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	}
	
	/** @see android.app.admin.DevicePolicyManager#getCameraDisabled(ComponentName admin) */
	public boolean getCameraDisabled(ComponentName admin){
		
		// Stays false on any failure or when the call returns null.
		boolean result = false;
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
					"getCameraDisabled",
					new Class<?>[]{ ComponentName.class }
		);
		
		try {
			Object e = AMethod.invokeMethod(dpmDevicePolicyManager, method, admin);
			// Unlike the other reflective getters, a null result is checked here and leaves false
			// in place without passing through the catch.
			if(e != null){
			  result = Boolean.parseBoolean(e.toString());
			}
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
		
		return result;
	}

	
	/**@see android.app.admin.DevicePolicyManager#setPasswordExpirationTimeout(ComponentName, long) */
	public void setPasswordExpirationTimeout(ComponentName admin, long timeout){
		// long.class must match the primitive parameter exactly; Long.class would describe a
		// different signature and the lookup would not match it.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordExpirationTimeout", 
										new Class<?>[]{ ComponentName.class, long.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, timeout);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	}
	
	/**@see android.app.admin.DevicePolicyManager#getPasswordExpirationTimeout(ComponentName) */
	public long getPasswordExpirationTimeout(ComponentName admin){
		// A negative value, rather than 0, is returned on failure, so a failed call stays
		// distinguishable from a stored timeout of 0; callers compare against -9999 to detect it.
		final long DEFAULT = -9999L;
		
		long result = DEFAULT;
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"getPasswordExpirationTimeout", 
										new Class<?>[]{ ComponentName.class }
		);
		try {
			// Long.parseLong is used because the result is a long; values above the int range
			// would make Integer.parseInt fail.
			result = Long.parseLong(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/**@see android.app.admin.DevicePolicyManager#getPasswordExpiration(ComponentName) */
	public long getPasswordExpiration(ComponentName admin){
		// Same -9999 failure value as getPasswordExpirationTimeout, for the same reason.
		final long DEFAULT = -9999L;
		
		long result = DEFAULT;
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"getPasswordExpiration", 
										new Class<?>[]{ ComponentName.class }
		);
		try {
			result = Long.parseLong(AMethod.invokeMethod(dpmDevicePolicyManager, method, admin).toString());
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}

		return result;
	}
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordHistoryLength(ComponentName, int) */
	public void setPasswordHistoryLength(ComponentName admin, int length){
		// Failures are only logged, as in the other reflective setters.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordHistoryLength", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumLength(ComponentName, int) */
	public void setPasswordMinimumLength(ComponentName admin, int length){
		
		// Direct call, unlike the reflective setters around it, so exceptions here reach the
		// caller.
		dpmDevicePolicyManager.setPasswordMinimumLength(admin, length);
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumLetters(ComponentName, int) */
	public void setPasswordMinimumLetters(ComponentName admin, int length){
		
		// Same reflective setter path as setPasswordHistoryLength, with the (ComponentName, int)
		// signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumLetters", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumLowerCase(ComponentName, int) */
	public void setPasswordMinimumLowerCase(ComponentName admin, int length){
		
		// Same reflective setter path, with the (ComponentName, int) signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumLowerCase", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumNonLetter(ComponentName, int) */
	public void setPasswordMinimumNonLetter(ComponentName admin, int length){
		
		// Same reflective setter path, with the (ComponentName, int) signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumNonLetter", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumNumeric(ComponentName, int) */
	public void setPasswordMinimumNumeric(ComponentName admin, int length){
		
		// Same reflective setter path, with the (ComponentName, int) signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumNumeric", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumSymbols(ComponentName, int) */
	public void setPasswordMinimumSymbols(ComponentName admin, int length){
		
		// Same reflective setter path, with the (ComponentName, int) signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumSymbols", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordMinimumUpperCase(ComponentName, int) */
	public void setPasswordMinimumUpperCase(ComponentName admin, int length){
		
		// Same reflective setter path, with the (ComponentName, int) signature.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordMinimumUpperCase", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, length);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setPasswordQuality(ComponentName, int) */
	public void setPasswordQuality(ComponentName admin, int quality){
		
		// The quality argument is one of the PASSWORD_QUALITY_* values above, passed through
		// unchanged.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setPasswordQuality", 
										new Class<?>[]{ ComponentName.class, int.class }
		);
		// This catch of IOException compiles only because invokeMethod declares it; it is logged
		// and no retry follows.
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, quality);
		}catch(IOException e){
			ALog.e(TAG,"IOException: " + e.getMessage());
		}catch(IllegalArgumentException iae){
			// An IllegalArgumentException leads to one more call to this same method with
			// PASSWORD_QUALITY_ALPHANUMERIC (327680). For example, a quality of 393216 that raises
			// it here becomes 327680 on the second call, which goes through the same catches.
			ALog.e(TAG,"IllegalArgumentException: " + iae.getMessage());

			// Retry setting password quality to be alphanumeric
			setPasswordQuality(admin, PASSWORD_QUALITY_ALPHANUMERIC);
		}catch(Exception e){
			// Any other exception is only logged, with no retry.
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
		
	/**@see android.app.admin.DevicePolicyManager#setStorageEncryption(ComponentName, boolean) */
	public void setStorageEncryption(ComponentName admin, boolean enabled){
		
		// Failures are only logged, like the other reflective setters.
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
										"setStorageEncryption", 
										new Class<?>[]{ ComponentName.class, boolean.class }
		);
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, enabled);
		}catch(Exception e){
			ALog.e(TAG,"Exception: " + e.getMessage());
		}
	} 
	
	/**@see android.app.admin.DevicePolicyManager#wipeData(int) */
	public void wipeData(int flags){
		
		// Direct call; the flags are passed to the platform unchanged.
		dpmDevicePolicyManager.wipeData(flags);
	} 
	
	/**@see android.app.admin.DevicePolicyManager#setRequireDeviceEncryption(ComponentName, boolean) */
	@Deprecated
	public void setRequireDeviceEncryption(ComponentName admin, boolean value){
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
								"setRequireDeviceEncryption", 
								new Class<?>[] { ComponentName.class , boolean.class });
		// Only IOException is caught here, so a runtime exception from the lookup or the
		// invocation propagates to the caller, unlike the other reflective setters.
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, value);
		} catch (IOException e) {
			// The exception itself is handed to ALog.e rather than only its message.
			ALog.e(TAG,"Exception: ", e); 
		} 
	}
	
	/**@see android.app.admin.DevicePolicyManager#setRequireStorageCardEncryption(ComponentName, boolean) */
	@Deprecated
	public void setRequireStorageCardEncryption(ComponentName admin,boolean value){
		Method method = AMethod.getMethod(dpmDevicePolicyManager.getClass(),
							"setRequireStorageCardEncryption", 
							new Class<?>[] { ComponentName.class ,boolean.class });
		// Same single IOException catch as setRequireDeviceEncryption, so other exceptions reach
		// the caller.
		try {
			AMethod.invokeMethod(dpmDevicePolicyManager, method, admin, value);
		}catch(IOException e){
			ALog.e(TAG,"Exception: ", e); 
		} 
	}
}
