/*
 * Carries client state across an app upgrade by copying it to external storage and back. Config
 * files are copied recursively from the config path into an MMEPUPGRADE folder, then copied back
 * and the folder removed; each chosen SharedPreferences set is written as one serialized map to a
 * file named after the set; and the admin-removable policy is written as a single boolean. Each
 * import reads the file its matching export wrote under the same name, so exports must run before
 * the upgrade and imports after it. Failures are logged and reported as false rather than thrown.
 */
package com.jalmelio.client.samsung2client.mmep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.os.OSFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Exports configuration files, preferences and policies to external storage
 * before an upgrade and imports them again afterwards.
 */

public class JalmelioUpgradeManager {

	private static final String TAG = "MMEP";
	/**
	 * Matched by bare name, ignoring case, at every depth of the config tree; since
	 * importAllConfigFile reuses exportAllConfigFile, these are skipped on the way back as well.
	 */
	private static String[] mConfigFilesIgnore = new String[] {	"mmep.ini", "Jalmelio-release.apk" };
	private static final String POLICIES_FNAME = "ExportedPolicies";
	/**
	 * Only these class names may be resolved when reading an exported preferences map; Number is
	 * needed because deserializing Integer, Long or Float also resolves their superclass
	 * descriptor.
	 */
	private static final List<String> PREFERENCE_CLASSES = Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.Boolean",
			"java.lang.Float", "java.lang.Integer", "java.lang.Long",
			"java.lang.Number", "java.lang.String");

	private static ObjectInputStream openPreferencesStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Any other class makes readObject throw, which importPreferences catches and
				// reports as false.
				if (!PREFERENCE_CLASSES.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in preferences");
				return super.resolveClass(desc);
			}
		};
	}

	public JalmelioUpgradeManager() 
	{
	}

	public boolean exportConfigFile(String name)
	{
		boolean retVal = false;
		// The copy lands in the sdcard root under the name OSFile.parseFname gives for the path,
		// the same spot importConfigFile reads from.
		final String dest = OSFile.sdcardDirectoryPath() + File.separator
				+ OSFile.parseFname(name);

		try {
			File f = new File(name);
			if (f.exists()) {
				retVal = OSFile.copyFile(name, dest, false);
			}
		} catch (Exception e) {
			ALog.e(TAG, "exportConfigFile", e);
		}

		// False covers a missing source, a failed copy and an exception alike.
		if (!retVal) {
			ALog.i(TAG, "Failed to export" + name);
		}

		return retVal;
	}

	public boolean importConfigFile(String name)
	{
		boolean retVal = false;
		final String source = OSFile.sdcardDirectoryPath() + File.separator
				+ OSFile.parseFname(name);

		try {
			File f = new File(source);
			if (f.exists()) {
				// The exported copy is deleted after one copy attempt, whatever copyFile returned.
				retVal = OSFile.copyFile(source, name, false);
				f.delete();
			}
		} catch (Exception e) {
			ALog.e(TAG, "importConfigFile", e);
		}

		if (!retVal) {
			ALog.i(TAG, "Failed to import" + name);
		}
		return retVal;

	}

	public void exportAllConfigFile() 
	{	
		// Default pair: the live config path into the sdcard MMEPUPGRADE folder, the folder
		// importAllConfigFile later reads.
		exportAllConfigFile(Core.getConfigPath(), OSFile.sdcardDirectoryPath() + File.separator + "MMEPUPGRADE");
	}
	
	/**
	 * Walks source one level per call: plain files are copied into dest unless ignored, and
	 * directories recurse with both paths extended by the directory name. A missing source does
	 * nothing, and a failed copy is logged without stopping the walk.
	 */
	public void exportAllConfigFile(final String source, final String dest) 
	{			
		final File s = new File(source);
		if (s.exists())
		{
			File d = new File(dest);
			// mkdirs also creates missing parents, so each recursion level can copy straight into
			// dest.
			d.mkdirs();
			List<String> names = java.util.Arrays.asList(OSFile.findFilesInCurrentDir(source, "*", false));
			final List<String> ignore = Arrays.asList(mConfigFilesIgnore);
			for (String nFile : names) 
			{
				if (!new File(nFile).isDirectory())
				{
					boolean copy = true;
					for (String i : ignore)
					{
						if (OSFile.parseFname(nFile).equalsIgnoreCase(i))
							copy = false;
					}
					if (copy)
					{
						try {
							OSFile.copyFile(nFile, dest + File.separator
									+ OSFile.parseFname(nFile), false);
						} catch (Exception e) {
							ALog.e(TAG, "", e);
						}
					}
				}
				else
				{
					String dir = OSFile.parseFname(nFile);
					// For example, source "/cfg" holding folder "db" continues with "/cfg/db" into
					// dest + "/db".
					exportAllConfigFile(source + File.separator + dir, dest + File.separator + dir);
				}
				ALog.i(TAG, nFile);
			}
		}
	}
	
	/**
	 * Children are removed depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory.
	 */
	private void deleteFolder(File f)
	{
		if (f.isDirectory())
		{
			for (File i : f.listFiles())
				deleteFolder(i);
		}
		f.delete();
	}
	
	public void importAllConfigFile() 
	{	
		final String source = OSFile.sdcardDirectoryPath() + File.separator + "MMEPUPGRADE";		
		File f = new File(source);
		if (f.exists())
		{
			// Import reuses the export walk with the roles swapped; the folder is then removed
			// even if some copies failed.
			exportAllConfigFile(source, Core.getConfigPath());
			deleteFolder(f);
		}
	}

	/**
	 * Each set is exported on its own, so one failure is only logged and the rest are still
	 * written; the names must match those in importAllPreferences.
	 */
	public void exportAllPreferences(Context context) 
	{
		if (!exportPreferences(context, context.getString(R.string.client_props_name))){
			ALog.i(TAG, "Failed to write client props.");
		}
		if (!exportPreferences(context, "AppListRequest")){
			ALog.i(TAG, "Failed to write applist.");
		}
		if (!exportPreferences(context, "JalmelioTem")){
			ALog.i(TAG, "Failed to write temSettings.");
		}
		if (!exportPreferences(context, "AppSeedDataPreferences")){
			ALog.i(TAG, "Failed to write appseeddata.");
		}
	}

	/**
	 * Writes the map from getAll as one object to a file named after the set in the external
	 * storage root, replacing any earlier export. An empty set still yields a file holding an
	 * empty map.
	 */
	public boolean exportPreferences(Context context, final String name)
	{
		boolean retVal = false;

		File fSd = Environment.getExternalStorageDirectory();
		String prefFileName = fSd.getAbsolutePath() + File.separator + name;
		File Prefs = new File(prefFileName);
		if (Prefs.exists())
			Prefs.delete();
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream(
					new FileOutputStream(Prefs));
			SharedPreferences pref = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			outStream.writeObject(pref.getAll());
			// True only once writeObject has finished; the flush and close below run in finally so
			// the stream is released even after a partial write.
			retVal = true;
		} catch (Exception e) {
			ALog.e(TAG, "exportPreferences: ", e);
		} finally {
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					ALog.e(TAG, "exportPreferences: ", e);
				}
			}
		}
		return retVal;
	}

	public void importAllPreferences(Context context) 
	{
		// After client props are restored, some values are overridden: the listing revision is
		// reset to 0, connect-after-install is set to "1" and the GCM registration is cleared.
		if (!importPreferences(context, context.getString(R.string.client_props_name))){
			ALog.i(TAG, "Failed to import client props.");
		}else{
			// override imported properties here
			ClientProperties.set("platform_listing_rev", Integer.toString(0));
			ClientProperties.set(context.getString(R.string.connect_after_install_pref), "1");
			GCMAccounts.clearRegistrationId( context, false);
			String c2dmAccount = ClientProperties.get(context.getString(R.string.c2dm_role_account_name_pref), context.getString(R.string.empty));
			// When a c2dm role account was saved (the stored value differs from the default
			// returned when unset), it is registered again with auto-connect turned off.
			if (!c2dmAccount.equals(context.getString(R.string.empty))) {
				GCMAccounts.createAccountList(context);
					if (GCMAccounts.getNumAccounts() > 0) {
					// make sure it doesn't auto-register
					GCMAccounts.setAutoConnectEnabled(false);
					GCMAccounts.register(context, c2dmAccount);
				}
			}
		}
		if (!importPreferences(context, "AppListRequest"))
		{
			ALog.i(TAG, "Failed to import applist.");
		}

		if (!importPreferences(context, "JalmelioTem"))
		{
			ALog.i(TAG, "Failed to import temsettings.");
		}

		if (!importPreferences(context, "AppSeedDataPreferences"))
		{
			ALog.i(TAG, "Failed to import appseeddata.");
		}
	}

	/**
	 * Reads back the map written by exportPreferences and replays each entry by its runtime type;
	 * a missing file returns false without touching the set. Values of other types, such as string
	 * sets, are dropped. Nothing is applied until commit, so an exception while reading leaves the
	 * set unchanged.
	 */
	public boolean importPreferences(Context context, final String name)
	{
		boolean retVal = false;
		File fSd = Environment.getExternalStorageDirectory();
		String prefFileName = fSd.getAbsolutePath() + File.separator + name;
		File Prefs = new File(prefFileName);
		if (!Prefs.exists())
			return false;

		ObjectInputStream inStream = null;
		try {
			inStream = openPreferencesStream(
					new FileInputStream(Prefs));

			SharedPreferences.Editor editor = context.getSharedPreferences(name,
					Context.MODE_PRIVATE).edit();
			// clear is applied first at commit, so keys absent from the export are removed while
			// the exported ones are written back.
			editor.clear();
			Map<String,?> entries = (Map<String,?>)inStream.readObject();
			Set<?> entrySet = entries.entrySet();
			for (Object o : entrySet.toArray()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String,?> entry = (Map.Entry<String,?>) o;
				Object v = entry.getValue();
				String key = entry.getKey();

				if (v instanceof Boolean)
					editor.putBoolean(key, ((Boolean) v).booleanValue());
				else if (v instanceof Float)
					editor.putFloat(key, ((Float) v).floatValue());
				else if (v instanceof Integer)
					editor.putInt(key, ((Integer) v).intValue());
				else if (v instanceof Long)
					editor.putLong(key, ((Long) v).longValue());
				else if (v instanceof String)
					editor.putString(key, ((String) v));
			}

			editor.commit();
			retVal = true;
		} catch (Exception e) {
			ALog.e(TAG, "importPreferences: ", e);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				// Deleted in finally, so an export that failed to load is removed too and not read
				// again.
				Prefs.delete();
			} catch (Exception e) {
				ALog.e(TAG, "importPreferences: ", e);
			}
		}
		return retVal;
	}

	/**
	 * Only the adminRemovable flag is written, as a single boolean; importPolicies must read
	 * fields in the same order.
	 */
	public boolean exportPolicies(Context context)
	{
		boolean retVal = false;
		ALog.i(TAG, "exportPolicies: Starting export");
		File fSd = Environment.getExternalStorageDirectory();
		String policiesFileName = fSd.getAbsolutePath() + File.separator + POLICIES_FNAME;
		File Policies = new File(policiesFileName);
		if (Policies.exists())
			Policies.delete();
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream(
					new FileOutputStream(Policies));
			SamsungDevicePolicyManager dpm = new SamsungDevicePolicyManager();

			boolean adminRemovable = dpm.getAdminRemovable();
			ALog.i(TAG, "exportPolicies:  Writing adminRemovable: " + adminRemovable);
			outStream.writeBoolean(adminRemovable);

			retVal = true;
		} catch (Exception e) {
			ALog.e(TAG, "exportPolicies: ", e);
		} finally {
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					ALog.e(TAG, "exportPolicies: ", e);
				}
			}
		}
		ALog.i(TAG, "exportPolicies: Export complete");
		return retVal;
	}

	/**
	 * Reads the boolean back, binds an RpcClient while setting it when Mmep reports the package
	 * installed, then unbinds; the file is deleted in finally either way.
	 */
	public boolean importPolicies(Context context)
	{
		boolean retVal = false;
		ALog.i(TAG, "importPolicies: Looking for import file");
		File fSd = Environment.getExternalStorageDirectory();
		String policiesFileName = fSd.getAbsolutePath() + File.separator + POLICIES_FNAME;
		File Policies = new File(policiesFileName);
		if (!Policies.exists())
			return false;

		ALog.i(TAG, "importPolicies: Starting import");
		
		ObjectInputStream inStream = null;
		RpcClient rpc = null;
		try {
			inStream = new ObjectInputStream(
					new FileInputStream(Policies));

			boolean adminRemovable = inStream.readBoolean();
		
			ALog.i(TAG, "importPolicies:  Reading adminRemovable: " + adminRemovable);

			// bind while we're setting policies
			
			if (Mmep.getInstalledStatus(context)) {
				ALog.i(TAG, "importPolicies() binding");
				rpc = new RpcClient(context);
				rpc.bind();
			}
			
			ALog.i(TAG, "importPolicies:  Setting policies");
			SamsungDevicePolicyManager dpm = new SamsungDevicePolicyManager();
			dpm.setAdminRemovable(adminRemovable);
			
			if (rpc != null) {
				rpc.unbind();
			}
		
			retVal = true;
		} catch (Exception e) {
			ALog.e(TAG, "importPolicies: ", e);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				Policies.delete();
			} catch (Exception e) {
				ALog.e(TAG, "importPolicies: ", e);
			}
		}
		ALog.i(TAG, "importPolicies: Import complete");
		return retVal;
	}

}
