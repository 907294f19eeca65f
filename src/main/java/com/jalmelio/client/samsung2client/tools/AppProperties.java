package com.jalmelio.client.samsung2client.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * manages application properties
 * 
 */
public class AppProperties {

	// a "chain" of AppProperties objects
	private static AppProperties m_props = null;
	/**
	 * Next file in the lookup chain. A key missing here is looked up there, so the first file in
	 * the chain that defines a key wins.
	 */
	private AppProperties m_parent = null;

	private String m_fname;
	private Properties m_strings;

	/**
	 * constructor
	 * 
	 * @param name
	 *            the name of the properties file to load.
	 */
	public AppProperties(String name) throws IOException {
		// get filename
		m_fname = name + ".properties";

		m_strings = new Properties();

		// The name gets ".properties" appended. A missing or unreadable file throws IOException,
		// and then no object is created.
		FileInputStream fs = new FileInputStream(m_fname);
		m_strings.load(fs);
	}

	/**
	 * creates the singleton instance or "chains" a new AppProperties instance
	 * to the already created one.
	 * 
	 * @param name
	 *            the name of the properties file to load.
	 */
	public static synchronized boolean appendToStatic(String name)
			throws IOException {
		// The first file becomes the root and later ones are linked through setParent. Each new
		// file is therefore searched right after the root, ahead of files appended earlier.
		// Appending A, B, C gives A -> C -> B.
		if (m_props == null) {
			m_props = new AppProperties(name);
		} else {
			// create a new AppProperties instance
			AppProperties props = new AppProperties(name);
			m_props.setParent(props);
		}
		return true;
	}

	/**
	 * Same effect as appendToStatic(String): an existing root is never replaced, another file is
	 * only chained.
	 */
	public static synchronized boolean setDefaultName(String name)
			throws IOException {
		if (m_props == null) {
			m_props = new AppProperties(name);
		} else {
			// create a new AppProperties instance
			AppProperties props = new AppProperties(name);
			m_props.setParent(props);
		}
		return true;
	}

	/**
	 * removes a properties file from the singleton "chain".
	 * 
	 * @param name
	 *            the name of the properties file.
	 */
	public static synchronized boolean removeFromStatic(String name)
			throws IOException {
		// get filename
		String s = name + ".properties";

		// Only the first matching file is unlinked. If the root matches, its parent becomes the
		// new root, or null when it was alone. Returns true even when nothing matched.
		if (m_props == null) {
			return true;
		}
		// make sure that this is not the default properties object
		if (!m_props.m_fname.equals(s)) {
			// find the properties object to remove
			for (AppProperties p = m_props; p.m_parent != null; p = p.m_parent) {
				// check if this is the object to remove
				if (p.m_parent.m_fname.equals(s)) {
					p.m_parent = p.m_parent.m_parent;
					return true;
				}
			}
		} else {
			// we need to remove the default
			m_props = m_props.m_parent;
		}
		return true;
	}

	/**
	 * creates the singleton instance or appends a new AppProperties instance.
	 * 
	 * @param props
	 *            the object to add to the "chain".
	 */
	public static synchronized boolean appendToStatic(AppProperties props)
			throws IOException {
		// Linked exactly like the String overload. The given object itself goes into the chain.
		if (m_props == null) {
			m_props = props;
		} else {
			m_props.setParent(props);
		}
		return true;
	}

	/**
	 * sets the "parent" of this object.
	 * 
	 * @param props
	 *            the props object which is the parent.
	 */
	public void setParent(AppProperties props) {
		// if already have a parent, make sure it is the root
		if (m_parent != null)
			props.setParent(m_parent);
		// By now the previous parent hangs at the end of props' own chain, so nothing is dropped.
		// With A -> B, A.setParent(C) gives A -> C -> B.
		m_parent = props;
	}

	/**
	 * reads an integer from the properties file.
	 * 
	 * @param key
	 *            the key to read.
	 * @param defaultValue
	 *            the value to return if the key was not found.
	 * 
	 * @return the value read, or otherwise the default value.
	 */
	public int getInt(String key, int defaultValue) {
		// A missing key and a value that is not a decimal int both yield defaultValue, e.g. "1.5"
		// or a number beyond int range.
		int ret = defaultValue;
		String s = getStringProperty(key);
		if (s != null) {
			try {
				ret = Integer.parseInt(s);
			} catch (NumberFormatException nf) {
				// return default value
			}
		}
		return ret;
	}

	/**
	 * reads an integer from the properties file.
	 * 
	 * @param key
	 *            the key to read.
	 * @param defaultValue
	 *            the value to return if the key was not found.
	 * 
	 * @return true if the value read is non-zero, or otherwise false, or
	 *         otherwise the default value.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		// Any non-zero integer reads as true. Text such as "true" is not numeric and falls back to
		// defaultValue, as does a missing key.
		return getInt(key, defaultValue ? 1 : 0) != 0;
	}

	/**
	 * reads a long from the properties file.
	 * 
	 * @param key
	 *            the key to read.
	 * @param defaultValue
	 *            the value to return if the key was not found.
	 * 
	 * @return the value read, or otherwise the default value.
	 */
	public long getLong(String key, long defaultValue) {
		long ret = defaultValue;
		String s = getStringProperty(key);
		if (s != null) {
			try {
				// The Long is unboxed. Unparseable or out-of-range text leaves defaultValue.
				ret = Long.valueOf(s);
			} catch (NumberFormatException nf) {
				// return default value
			}
		}
		return ret;
	}

	/**
	 * reads a string from the properties file.
	 * 
	 * @param key
	 *            the key to read.
	 * @param defaultValue
	 *            the value to return if the key was not found.
	 * 
	 * @return the value read, or otherwise the default value.
	 */
	public String getString(String key, String defaultValue) {
		String ret = defaultValue;
		String s = getStringProperty(key);
		if (s != null) {
			ret = s;
		}
		return ret;
	}

	/**
	 * sets an integer value in the properties.
	 * 
	 * @param key
	 *            the key to set.
	 * @param value
	 *            the value to set.
	 * 
	 * @return true for a success, otherwise false.
	 */
	public boolean putInt(String key, int value) {
		return putString(key, Integer.toString(value));
	}

	/**
	 * sets an boolean value in the properties.
	 * 
	 * @param key
	 *            the key to set.
	 * @param value
	 *            the value to set.
	 * 
	 * @return true for a success, otherwise false.
	 */
	public boolean putBoolean(String key, boolean value) {
		return putString(key, value ? "1" : "0");
	}

	/**
	 * sets an long value in the properties.
	 * 
	 * @param key
	 *            the key to set.
	 * @param value
	 *            the value to set.
	 * 
	 * @return true for a success, otherwise false.
	 */
	public boolean putLong(String key, long value) {
		return putString(key, Long.toString(value));
	}

	/**
	 * sets a string value in the properties.
	 * 
	 * @param key
	 *            the key to set.
	 * @param value
	 *            the value to set.
	 * 
	 * @return true for a success, otherwise false.
	 */
	public boolean putString(String key, String value) {
		boolean ret = false;
		// A key defined only in an ancestor file is written to the nearest file that holds it, so
		// save() keeps it in that file. New keys go into this file.
		if (m_strings.getProperty(key) == null
				&& getStringProperty(key) != null) {
			ret = m_parent.putString(key, value);
		} else {
			// Properties.put returns the previous value, so this is true only when an existing
			// value was replaced. Adding a new key returns false.
			ret = (m_strings.put(key, value) != null);
		}
		return ret;
	}

	/**
	 * reads a string array from the properties file.
	 * 
	 * @param key
	 *            the key to read.
	 * 
	 * @return the string array read, or otherwise null.
	 * 
	 *         <p>
	 *         <b><u>Description:</u></b>
	 *         <p>
	 *         This method reads up to 100 entries from the properties file
	 *         (key: key0..99); missing entries are skipped.
	 *         <p>
	 */
	public String[] getStringArray(String key) {
		int i;
		String s;
		Vector<String> results = new Vector<String>();

		// read value for key
		for (i = 0; i <= 99; i++) {
			// Reads key0..key99 across the whole chain. Gaps are skipped and the rest packed, so
			// key0 and key7 alone give a 2-element array.
			s = getStringProperty(key + Integer.toString(i));
			if (s != null) {
				results.addElement(s);
			}
		}

		// No entries at all yields null, not an empty array.
		String[] ret = null;
		if (results.size() > 0) {
			ret = new String[results.size()];
			for (i = 0; i < results.size(); i++) {
				ret[i] = results.elementAt(i);
			}
		}
		return ret;
	}

	/**
	 * saves the properties, to be called before exiting.
	 */
	public synchronized void save(String header) throws IOException {
		if (header == null)
			header = "AppProperties";
		// Overwrites this file, then saves each parent to its own file with the same header. An
		// IOException stops the remaining saves.
		FileOutputStream fs = new FileOutputStream(m_fname);
		m_strings.store(fs, header);
		fs.close();
		if (m_parent != null)
			m_parent.save(header);
	}

	/**
	 * returns the "properties" singleton object.
	 */
	public static AppProperties props() {
		return m_props;
	}

	/**
	 * Returns null only when no file in the chain defines the key.
	 */
	private String getStringProperty(String key) {
		// first look in current properties
		String s = m_strings.getProperty(key);

		// if not found, ask the parent
		if (s == null && m_parent != null)
			s = m_parent.getStringProperty(key);
		return s;
	}

}
