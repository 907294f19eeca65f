package com.jalmelio.client.samsung2client.tools;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstract class representing the Java Reflection Method 
 * utilities
 */
public abstract class AMethod {

	// Debug tag
	private static final String TAG = "Jalmelio";
	
	/**
     * Since this is an abstract class, no need for any constructors
     */
	private AMethod(){ }
	
	/**
	 * Wrapper for the Class object's getMethod() as it pertains 
	 * to calling Reflection methods in external packages
	 * @param cls Class object representation of the class that exists outside of this package
	 * @param name Name of the method to load
	 * @param params An array representing the class/primitive object types of the expected parameters
	 * @return Method object of the loaded method
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>[] params) {
		// params must list the exact declared types (int.class, not Integer.class). Only public
		// methods, including inherited ones, are found, and null is returned on failure.
		Method m = null;
		
		try {
			m = cls.getMethod(name, params);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchMethodException e) {
			ALog.e(TAG, "NoSuchMethodException: " + e.getMessage());
		}
		
		return m;
	}
	
	/**
	 * Invokes the desired method with the provided arguments on the provided
	 * object
	 * @param obj The object to invoke the method on
	 * @param method The method to be invoked
	 * @param args The array of objects to pass as arguments to the method call
	 * @return Results of the method call
	 */
	public static Object invokeMethod(Object obj, Method method, Object... args) throws IOException {
		Object o = null;
		
		try {
			// A void method also yields null, so a null result does not by itself mean failure.
			o = method.invoke(obj, args);
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // SecurityException is a RuntimeException. This test must precede that branch, or the
            // exception would be rethrown instead of logged.
            if (cause instanceof SecurityException) {
                ALog.e(TAG, "SecurityException: " + e.getMessage());
            } else if (cause instanceof IOException) {
                // An IOException from the target is rethrown unwrapped, which is why this method
                // declares IOException.
                throw (IOException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                // Any other checked exception is wrapped, keeping the InvocationTargetException as
                // the cause.
                throw new RuntimeException(e);
            }
        }

		return o;
	}
}
