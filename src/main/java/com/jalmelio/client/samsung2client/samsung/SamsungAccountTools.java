/*
 * Saves and restores two lists of account records, SamsungEAS and SamsungEmail, as UTF-16 text
 * files in the directory given by Core.getConfigPath(). Writers turn each record into one line
 * with its GetDataString() and replace the whole file. Readers split each line on commas and
 * rebuild a record by position, so the column order a reader expects must match what
 * GetDataString() emits. Errors are logged and swallowed rather than thrown, so callers may get an
 * empty or partial list, or a file written only as far as it got.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class SamsungAccountTools
{
	private static final String CLASS_TAG                      = "Samsung";
	/**
	 * Every method joins these names to Core.getConfigPath() with File.separator, so both files
	 * sit side by side in the config directory.
	 */
	private static final String EAS_INFO_FILENAME              = "SamsungEASInfo.dat";
	private static final String EMAIL_INFO_FILENAME            = "SamsungEmailInfo.dat";
	
	
	/**
	 * Returns one SamsungEAS per line of the EAS file, in file order; a failure on any line stops
	 * reading there and keeps the records already added.
	 */
	public static ArrayList<SamsungEAS> readEASInfo()
	{
		ArrayList<SamsungEAS> easInfo = new ArrayList<SamsungEAS>();
		FileInputStream fileInStream = null;
		String fileName = Core.getConfigPath() + File.separator + EAS_INFO_FILENAME;
		File easInfoFile = new File(fileName);

		try
		{
			// The stream is opened before the exists() check below, so a missing file throws here
			// and the method returns an empty list after logging. The close in finally then meets
			// a null stream, and that error is logged as well.
			fileInStream = new FileInputStream(fileName);

			DataInputStream in = new DataInputStream(fileInStream);			
			// UTF-16 matches the writer's charset; on decoding it reads the byte-order mark at the
			// start of the file to pick the byte order.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
			String dataLine = null;			
			
			if (easInfoFile.exists())
			{
				// read the file and extract the account values
				while ((dataLine = br.readLine()) != null)
				{	
					// split drops trailing empty strings and treats every comma as a separator, so
					// a line with empty last fields or a comma inside a value yields the wrong
					// count. Fewer than seven parts throws ArrayIndexOutOfBoundsException, which
					// ends the loop. Example: "a,42,b,c,d,e,3" gives seven parts, and elements[1]
					// parses to 42L and elements[6] to 3.
					String[] elements = dataLine.split(",");

			        SamsungEAS sEAS = 
			        	new SamsungEAS(
			        		elements[0],
			        		Long.parseLong(elements[1]),
			        		elements[2],
			        		elements[3],
			        		elements[4],
			        		elements[5],
			        		Integer.parseInt(elements[6])
			        	);

		        	ALog.i(CLASS_TAG, "EAS Info read. Info: " + sEAS.GetDataString());					        
			        easInfo.add(sEAS);
				}			
			}
		}

		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "IOException: " + e.getMessage());
		}

		finally
		{
			try
			{
				fileInStream.close();
			}
				
			catch (Exception e)
			{
				ALog.e(CLASS_TAG, "IOException: " + e.getMessage());
			}		
		}

		return easInfo;		
	}


	/**
	 * Overwrites the EAS file with one line per record, since FileOutputStream truncates on open;
	 * an empty list leaves no records in the file.
	 */
	public static void writeEASInfoFile(ArrayList<SamsungEAS> easInfo)
	{
		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
		FileOutputStream fileOutStream = null;
		String data = "";

		try
		{
			fileOutStream = new FileOutputStream(easInfoFile);

			DataOutputStream out = new DataOutputStream (fileOutStream);
			// The UTF-16 writer puts a byte-order mark before the text, which the UTF-16 reader in
			// readEASInfo uses. Records are joined with the platform line separator, which
			// readLine() accepts as either LF or CR LF.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));

			// build a string containing all the data we want to write to file
			for (int i = 0; i < easInfo.size(); i++)
				data += easInfo.get(i).GetDataString() + System.getProperty("line.separator");

			// write the data
			bw.write(data);
			// Required: finally closes only the FileOutputStream, which does not drain the
			// BufferedWriter, so without this flush the text would stay in the buffer and never
			// reach the file.
			bw.flush();

			ALog.i(CLASS_TAG, "Write EAS Info Complete" + System.getProperty("line.separator") + "=======================" + System.getProperty("line.separator") + data);
		}

		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}

		finally
		{
			try
			{
				fileOutStream.close();
			}

			catch (Exception e)
			{
				ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
			}
		}
	}
	
	
	public static void deleteEASInfoFile()
	{
		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
		if (easInfoFile.exists())
			easInfoFile.delete();
	}
	

	public static boolean getEASInfoFileExists()
	{
		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
		return easInfoFile.exists();
	}
	
	
	/**
	 * Same flow as readEASInfo, but each line must hold 29 comma-separated fields (indexes 0 to
	 * 28), parsed by position as long, int, boolean or String. Boolean.parseBoolean turns any text
	 * other than "true" (in any case) into false rather than failing.
	 */
	public static ArrayList<SamsungEmail> readEmailInfo()
	{
		ArrayList<SamsungEmail> emailInfo = new ArrayList<SamsungEmail>();
		FileInputStream fileInStream = null;
		String fileName = Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME;
		File emailInfoFile = new File(fileName);

		try
		{
			fileInStream = new FileInputStream(fileName);

			DataInputStream in = new DataInputStream(fileInStream);			
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
			String dataLine = null;			
			
			if (emailInfoFile.exists())
			{
				// read the file and extract the account values
				while ((dataLine = br.readLine()) != null)
				{	
					String[] elements = dataLine.split(",");

			        SamsungEmail sEmail = 
			        	new SamsungEmail(
			        		elements[0],
			        		Long.parseLong(elements[1]),
			        		elements[2],
			        		elements[3],
			        		elements[4],
			        		Integer.parseInt(elements[5]),
			        		elements[6],
			        		Integer.parseInt(elements[7]),
			        		elements[8],
			        		elements[9],
			        		Integer.parseInt(elements[10]),
			        		elements[11],
			        		Integer.parseInt(elements[12]),
			        		Boolean.parseBoolean(elements[13]),
			        		Boolean.parseBoolean(elements[14]),
			        		Boolean.parseBoolean(elements[15]),
			        		Boolean.parseBoolean(elements[16]),
			        		Boolean.parseBoolean(elements[17]),
			        		Boolean.parseBoolean(elements[18]),	
			        		elements[19],
			        		Boolean.parseBoolean(elements[20]),	
			        		elements[21],
			        		Integer.parseInt(elements[22]),
			        		elements[23],
			        		elements[24],
			        		Boolean.parseBoolean(elements[25]),
			        		elements[26],
			        		elements[27],
			        		Integer.parseInt(elements[28])
			        	);

		        	ALog.i(CLASS_TAG, "Email Info read. Info: " + sEmail.GetDataString());					        			        			        			        
			        emailInfo.add(sEmail);
				}			
			}
		}

		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "IOException: " + e.getMessage());
		}

		finally
		{
			try
			{
				fileInStream.close();
			}
				
			catch (Exception e)
			{
				ALog.e(CLASS_TAG, "IOException: " + e.getMessage());
			}		
		}

		return emailInfo;		
	}


	/**
	 * Same steps as writeEASInfoFile for the email file: it builds every GetDataString() line in
	 * memory, writes and flushes them, then logs the text written.
	 */
	public static void writeEmailInfoFile(ArrayList<SamsungEmail> emailInfo)
	{
		File emailInfoFile = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);
		FileOutputStream fileOutStream = null;
		String data = "";

		try
		{
			fileOutStream = new FileOutputStream(emailInfoFile);

			DataOutputStream out = new DataOutputStream (fileOutStream);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));

			// build a string containing all the data we want to write to file
			for (int i = 0; i < emailInfo.size(); i++)
				data += emailInfo.get(i).GetDataString() + System.getProperty("line.separator");

			// write the data
			bw.write(data);
			bw.flush();

			ALog.i(CLASS_TAG, "Write Email Info Complete" + System.getProperty("line.separator") + "=======================" + System.getProperty("line.separator") + data);
		}

		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}

		finally
		{
			try
			{
				fileOutStream.close();
			}

			catch (Exception e)
			{
				ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
			}
		}
	}


	public static void deleteEmailInfoFile()
	{
		File emailInfoFile = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);
		if (emailInfoFile.exists())
			emailInfoFile.delete();
	}
	
	
	public static boolean getEmailInfoFileExists()
	{
		File emailInfoFile = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);
		return emailInfoFile.exists();
	}
}
