/*
 * Reaches the platform's android.app.admin.DeviceAdminReceiver through reflection instead of a
 * compile-time reference, and exposes its methods under the same names. The constructor loads that
 * class with the system class loader and keeps one no-argument instance in mDeviceAdminReceiver.
 * Each method then looks up the same-named method on that instance's runtime class through
 * AMethod, invokes it with the caller's arguments, and logs any IOException under the Security
 * tag. getManager wraps its result in ADevicePolicyManager, while getWho and onDisableRequested
 * cast theirs. Every method except the constructor needs the constructor to have created the
 * instance first.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ADeviceAdminReceiver extends BroadcastReceiver {
	private static final String TAG = "Security";
	
	/**
	 * These string values match the action, meta-data and extra names declared by the platform
	 * receiver; nothing in this class reads them.
	 */
	public static final String ACTION_DEVICE_ADMIN_DISABLED = "android.app.action.DEVICE_ADMIN_DISABLED";
	public static final String ACTION_DEVICE_ADMIN_DISABLE_REQUESTED = "android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED";
	public static final String ACTION_DEVICE_ADMIN_ENABLED = "android.app.action.DEVICE_ADMIN_ENABLED";
	public static final String ACTION_PASSWORD_CHANGED = "android.app.action.ACTION_PASSWORD_CHANGED";
	public static final String ACTION_PASSWORD_EXPIRING = "android.app.action.ACTION_PASSWORD_EXPIRING";
	public static final String ACTION_PASSWORD_FAILED = "android.app.action.ACTION_PASSWORD_FAILED";
	public static final String ACTION_PASSWORD_SUCCEEDED = "android.app.action.ACTION_PASSWORD_SUCCEEDED";
	public static final String DEVICE_ADMIN_META_DATA = "android.app.device_admin";
	public static final String EXTRA_DISABLE_WARNING = "android.app.extra.DISABLE_WARNING";
	
	/**
	 * This field stays null if any reflective step in the constructor fails. Any later method
	 * would then throw NullPointerException at getClass(), which none of them catch.
	 */
	private Object mDeviceAdminReceiver = null;
	
	/**
	 * Each nested try catches only the failures of its own step: loading the class, then finding
	 * the constructor, then calling it. Every failure is logged rather than thrown, so
	 * construction always completes, even when the wrapped instance is missing.
	 */
	@SuppressWarnings("unused")
	public ADeviceAdminReceiver() {
		try {
			Class<?> cDeviceAdminReceiver = ClassLoader.getSystemClassLoader().loadClass("android.app.admin.DeviceAdminReceiver");

			try {
				// An empty parameter-type array selects the public no-argument constructor;
				// newInstance below passes an equally empty argument array to match it.
				Constructor<?> constr = cDeviceAdminReceiver.getConstructor(new Class[] {});

				try {
					mDeviceAdminReceiver = constr.newInstance(new Object[] {});
				} catch (IllegalArgumentException e) {
					ALog.e( TAG, "IllegalArgumentException: " + e.getMessage() );
				} catch (InstantiationException e) {
					ALog.e( TAG, "InstantiationException: " + e.getMessage() );
				} catch (IllegalAccessException e) {
					ALog.e( TAG, "IllegalAccessException: " + e.getMessage() );
				} catch (InvocationTargetException e) {
					ALog.e( TAG, "InvocationTargetException: " + e.getMessage() );
				}
			} catch (SecurityException e) {
				ALog.e( TAG, "SecurityException: " + e.getMessage() );
			} catch (NoSuchMethodException e) {
				ALog.e( TAG, "NoSuchMethodException: " + e.getMessage() );
			}
		} catch (ClassNotFoundException e) {
			ALog.e( TAG, "ClassNotFoundException: " + e.getMessage() );
		}
	}
	
	/**
	 * The method is looked up again on every call; nothing is cached. If the invocation reports an
	 * IOException, null is returned instead of a wrapper. Otherwise the returned object is passed
	 * unchecked to ADevicePolicyManager, even if it is null.
	 */
	public ADevicePolicyManager getManager(Context context) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "getManager", new Class[] { Context.class });
	    ADevicePolicyManager result = null;
	    try {
	      Object o = AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context });
	      result = new ADevicePolicyManager(o);
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );
	    }
	    return result;
	  }

	  /**
	   * The invoked method's return value is cast to ComponentName. A value of any other type
	   * would throw ClassCastException, which is not caught here. An IOException makes the method
	   * return null.
	   */
	  public ComponentName getWho(Context context) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "getWho", new Class[] { Context.class });
	    ComponentName result = null;
	    try {
	      Object o = AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context });
	      result = (ComponentName)o;
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() ); 
	    }
	    return result;
	  }

	  /**
	   * Forwards with both arguments and returns the wrapped method's CharSequence. The result is
	   * null when the invocation fails with IOException, or when the wrapped method itself returns
	   * null.
	   */
	  public CharSequence onDisableRequested(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onDisableRequested", new Class[] { Context.class, Intent.class });
	    CharSequence result = null;
	    try {
	      Object o = AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	      result = (CharSequence)o;
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );
	    }
	    return result;
	  }

	  /**
	   * This and the other void callbacks below share one pattern: look up the two-argument
	   * (Context, Intent) method by name, invoke it, and log an IOException. They return nothing,
	   * so callers cannot tell whether the call succeeded.
	   */
	  public void onDisabled(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onDisabled", new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );
	    }
	  }

	  public void onEnabled(Context context, Intent intent) {
		Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onEnabled",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );	  
	    }
	  }

	  public void onPasswordChanged(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onPasswordChanged",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );
	    }
	  }

	  public void onPasswordFailed(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onPasswordFailed",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );	  
	    }
	  }

	  public void onPasswordSucceeded(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onPasswordSucceeded",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );	  
	    }
	  }

	  public void onPasswordExpiring(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onPasswordExpiring",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );	  
	    }
	  }

	  /**
	   * Overrides the BroadcastReceiver entry point and hands the broadcast to the wrapped
	   * instance's own onReceive. The intent is handled by that separate object, not by the
	   * forwarding methods of this class.
	   */
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    Method method = AMethod.getMethod(this.mDeviceAdminReceiver.getClass(), "onReceive",
	        new Class[] { Context.class, Intent.class });
	    try {
	      AMethod.invokeMethod(this.mDeviceAdminReceiver, method, new Object[] { context, intent });
	    } catch (IOException e) {
	      ALog.e( TAG, "IOException: " + e.getMessage() );	  
	    }
	  }
}
