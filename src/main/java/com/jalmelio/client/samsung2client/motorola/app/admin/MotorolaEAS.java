/*
 * Keeps account records of the form {uuid, email, hash} in a static list and persists them to a
 * file in the configuration directory. Loading reads the file into a new list and returns it; the
 * caller must assign it to EASConfigData. The add, remove and update methods set isAltered, which
 * only loading clears. The uuid is the lookup key for all per-record queries.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Scanner;

public class MotorolaEAS {

	private static final String TAG = "Motorola";
	private static final String EAS_CONFIG_FILENAME = "EASAccountConfig.dat";
	
	/**
	 * Changed only through setEASConfigDataLoaded; no method here sets it on its own.
	 */
	private static boolean loadFlag = false;
	
	/**
	 * Saving does not reset this flag; only loadEASConfigData does.
	 */
	public static boolean isAltered = false;
	
	/**
	 * Element 0 is the uuid that indexOf matches, element 1 the email, element 2 the hash.
	 */
	public static ArrayList<String[]> EASConfigData = new ArrayList<String[]>();
	
	public static int countEAS() {
		return EASConfigData.size();
	}
	
	/**
	 * Returns a fresh list and leaves EASConfigData untouched; a missing file gives an empty list.
	 */
	public static ArrayList<String[]> loadEASConfigData() {		
		String fileName = Core.getConfigPath() + File.separator + MotorolaEAS.EAS_CONFIG_FILENAME;
		File file = new File(fileName);
		
		ArrayList<String[]> data = new ArrayList<String[]>();
		
		if (file.exists()) {
			try {
				Scanner scan = new Scanner(file);
				while (scan.hasNext()) {
					// Reads three whitespace-separated tokens per record. If the file ends partway
					// through a record, next() throws and the catch below returns the records read
					// so far.
					String[] easInfo = { scan.next(), scan.next(), scan.next() };
					data.add(easInfo);
				}
			} catch (FileNotFoundException e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			} catch (Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			}
		}
		
		isAltered = false;
		
		return data;
	}
	
	public static void unloadEASConfigData() {
		EASConfigData.clear();
	}

	public static boolean isEASConfigDataLoaded() { return loadFlag; }
	
	public static void setEASConfigDataLoaded(boolean flag) { loadFlag = flag; }
	
	public static void saveEASConfigData() {		
			String fileName = Core.getConfigPath() + File.separator + EAS_CONFIG_FILENAME;
			File configFile = new File(fileName);
			
			// An empty list deletes the file, so a later load returns an empty list instead of
			// stale records.
			if (EASConfigData.isEmpty()) {
				configFile.delete();
				return;
			}
			
			String configInformation = "";
			for (String[] arr : EASConfigData) {
				// The separator comes before each record, so two records produce "\nu1 a h1\nu2 b
				// h2". Scanner skips the leading break, but a field that contains whitespace would
				// split into extra tokens on reload.
				configInformation += System.getProperty("line.separator") +
						arr[0] + " " + arr[1] + " " + arr[2];
			}
			
			try {
				configFile.createNewFile();
				FileOutputStream fileOutStream = null;
				try {
					fileOutStream = new FileOutputStream(configFile);
					DataOutputStream out = new DataOutputStream(fileOutStream);
					BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(out) );
					bw.write( configInformation );
					bw.flush( );
				} catch (Exception e1) {
					ALog.e(TAG, "Exception: " + e1.getMessage());
				} finally {
					try {
						fileOutStream.close();
					} catch (Exception e) {
						ALog.e(TAG, "Exception: " + e.getMessage());
					}
				}			
			} catch (Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			}
	}

	//---------------------------------------------- EAS Config Data ----------------------------------------------//
	private static int indexOf(String uuid) {
		// Linear scan that returns the first match, or -1 when no record has this uuid.
		if (EASConfigData != null) {
			for (int i = 0; i < EASConfigData.size(); i++) {
				if (EASConfigData.get(i)[0].equals(uuid)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Does not check for duplicates; a repeated uuid is appended, and lookups then find only the
	 * first entry.
	 */
	public static void addEASConfigData(String uuid, String email, String hash) {
		String[] newEAS = { uuid, email, hash };
		EASConfigData.add(newEAS);
		isAltered = true;
	}

	public static void removeEASConfigData(String uuid) {
		if (EASConfigData != null) {
			int index = indexOf(uuid);
			if (index != -1) {
				EASConfigData.remove(index);
				isAltered = true;
			}
		}
	}

	/**
	 * Precondition: the uuid must be present, otherwise indexOf gives -1 and get(-1) throws.
	 */
	public static void updateEASConfigData(String uuid, String email, String hash) {
		int index = indexOf(uuid);
		EASConfigData.get(index)[1] = email;
		EASConfigData.get(index)[2] = hash;
		isAltered = true;
	}

	public static String getEmail(String uuid) {
		if (EASConfigData != null) {
			int index = indexOf(uuid);
			if (index != -1) {
				return EASConfigData.get(index)[1];
			}
		}

		return null;
	}

	public static boolean isEASPresent(String uuid) {
		return (indexOf(uuid) != -1);
	}

	/**
	 * Same precondition as update. Returns true when either the email or the hash differs from the
	 * stored record.
	 */
	public static boolean isEASChanged(String uuid, String email, String hash) {
		int index = indexOf(uuid);
		return (!EASConfigData.get(index)[1].equals(email)) || (!EASConfigData.get(index)[2].equals(hash));
	}
}
