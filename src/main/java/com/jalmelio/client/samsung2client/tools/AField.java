package com.jalmelio.client.samsung2client.tools;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Abstract class representing all the Java Reflection Field utilities
 */
public abstract class AField {

	// Debug tag
	private static final String TAG = "Jalmelio";
	
	/**
     * Since this is an abstract class, no need for any constructors
     */
	private AField(){ }
	
	/**
	 * Wrapper for the Class object getField(...) method.  This is used when
	 * accessing public or inherited fields
	 * @param cls The Class object that defines the class's structure and methods
	 * @param name The name of the field to retrieve
	 * @return A Field object representing the named field
	 */
	public static Field getField(Class<?> cls, String name) {
		// Returns null when the field is missing or access is denied. Failures are logged under
		// the "Jalmelio" component, so they are silent unless that component is enabled.
		Field f = null;
		
		try {
			// getField sees only public fields, including those inherited from superclasses and
			// interfaces.
			f = cls.getField(name);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			ALog.e(TAG, "NoSuchFieldException: " + e.getMessage());
		}
		
		return f;
	}
	
	/**
	 * Retrieves the value of a field contained in a provided object
	 * @param obj The object containing the field to retrieve the value from
	 * @param f The Field object representing the field to retrieve
	 * @return The value stored in the field
	 */
	public static Object getFieldValue(Object obj, Field f) throws IOException {
		// A null result means either the field holds null or the read failed, and callers cannot
		// tell the two apart.
		Object o = null;
		
		try {
			// obj may be null only for a static field. For an instance field the
			// NullPointerException is caught and null is returned.
			o = f.get(obj);
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		}
		
		return o;
	}
	
	/**
	 * Wrapper for the Field object get() method.  This is used when retrieving 
	 * private or protected constants from a class.
	 * @param cls The Class object that defines the class's structure and methods
	 * @param name The name of the field to retrieve
	 * @return The value stored in the field
	 */
	public static Object getDeclaredField(Class<?> cls, String name) {
		Object o = null;

		try {
			// getDeclaredField searches only cls itself, not its superclasses, but finds fields of
			// any access level.
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			// Reading with a null receiver requires name to be a static field.
			o = f.get(null);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			ALog.e(TAG, "NoSuchFieldException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "Exception: ", e);
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "Exception: ", e);
		}
		
		return o;
	}
	
	/**
	 * Wrapper to set the value of a field in a provided object.  There are also
	 * setX methods for specific datatypes (setBooleanField, etc.) that eliminate
	 * the need to pass Objects
	 * @param obj The object containing the field to set the value of
	 * @param name The name of the field to set
	 * @param val The value to set to the field
	 */
	public static void setField(Object obj, String name, Object val) {
		try {
			// obj must be non-null. Only fields declared on its runtime class are found, so an
			// inherited field is reported as missing; the typed setters below follow the same
			// rule.
			Field f = obj.getClass().getDeclaredField(name);
			f.set(obj, val);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			ALog.e(TAG, "NoSuchFieldException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		}
	}
	
	public static void setBooleanField(Object obj, String name, boolean val) {
		try {
			Field f = obj.getClass().getDeclaredField(name);
			// setBoolean accepts only a primitive boolean field; any other type is caught as
			// IllegalArgumentException and ignored.
			f.setBoolean(obj, val);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			ALog.e(TAG, "NoSuchFieldException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		}
	}
	
	public static void setIntegerField(Object obj, String name, int val) {
		try {
			Field f = obj.getClass().getDeclaredField(name);
			// setInt also widens into long, float or double fields, but a byte, short or Integer
			// field raises IllegalArgumentException, which is logged and ignored.
			f.setInt(obj, val);
		} catch (SecurityException e) {
			ALog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			ALog.e(TAG, "NoSuchFieldException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		}
	}
	
}
