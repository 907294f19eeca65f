/*
 * Loads a colon-separated key/value configuration file once into static maps that every subclass
 * instance shares, then hands values out on request. The constructors open the file as UTF-16, and
 * readFile pulls one line at a time through readNextKeyValuePair. It unmasks values carrying the
 * "(MASKED)" marker through SrvrToken, applies the client prompt substitution and files each pair
 * with addToHash. Keys matching the combo list collect every value in file order in hashCombo,
 * while other keys go to hashMap, where a later line replaces an earlier one. Subclasses read back
 * with pullFromHash and pullFromCombo, and clear() empties both maps so the next instance reads a
 * file again.
 */
package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.UserPrompt;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

//This class will read in the file 
//and store all the values in it and keep them stored for the duration of 
//the program's run time. That way we only need to read the file once and the rest of 
//the time we can just get the Cfgs that we need.
public abstract class ReadConfigFile {
	private static final String TAG = "Core";
	//the file is only read by the first instance until clear() is called
	private static int single = 0;
	private BufferedReader br = null;
	private FileInputStream filestream = null;
	private File rawfile = null;
	private String m_strKey = null;
	private String m_strValue = null;
	private int m_strIndex = 0;
	/**
	 * Both maps are static, so the values outlive the instance that read them and are visible to
	 * every subclass; only the constructor that finds single at 0 fills them.
	 */
	protected static HashMap<String, String> hashMap = new HashMap<String, String>();
	protected static HashMap<String, ArrayList<String>> hashCombo = new HashMap<String, ArrayList<String>>();

    protected ReadConfigFile(File file){
    	
    	// The flag is set before reading, so even a read that fails leaves single at 1, and later
    	// instances skip reading until clear() is called.
    	if(single == 0){
    		
    		single = 1;
    		
    		getFile(file);
    		
    		readFile();

    	}
    }
	
    protected ReadConfigFile(String filename){

    	if(single == 0){
    		
    		single = 1;
    		
    		getFile(filename);
    		
    		readFile();

    	}
    }

	protected String getKey()   {return m_strKey;}
	protected String getValue() {return m_strValue;}
	protected int    getIndex() {return m_strIndex;}
	
	private void getFile(File file){
		
		if(file != null){
			try {
				
				//This has the opreations for reading in the raw data.
				rawfile = file;
				filestream = new FileInputStream(rawfile);
				DataInputStream in = new DataInputStream(filestream);
				
				// The UTF-16 decoder picks endianness from the byte-order mark. If opening fails,
				// br stays null, the first readLine throws, and readFile's catch logs it.
				br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
				
			} catch (FileNotFoundException e) {
				ALog.e(TAG, "FileNotFoundException: "+e.getMessage());
			} catch (UnsupportedEncodingException e) {
				ALog.e(TAG, "UnsupportedEncodingException: "+e.getMessage());
			}
			
		}
	
	}
	
	private void getFile(String filename){
		if(filename != null){
			//If the filename passed in is not null then we will make an 
			//instance of file using it.
			getFile(new File(filename));
		}
	}
	
	private void readFile(){
		try {
			while(readNextKeyValuePair(br)){
				String key = getKey();
				// Blank lines and lines without a colon come back with a null key and are dropped.
				if (null != key)
				 {
				  String value = getValue();
				  if ((null != value) && (-1 != getIndex()))
				  {
					  StringBuffer buffer = new StringBuffer(value);
					  StringBuffer together = new StringBuffer();
					  int start = 0;
					  int end = 0;
					  String temp;
					  // Only values carrying the marker are unmasked. A comma list is split and
					  // each segment is handled alone: "a(MASKED),b" unmasks a, keeps b as it is,
					  // and rejoins the two with a comma.
					  if (value.contains("(MASKED)"))
					  {
					    if(value.contains(","))
					    {
					      while (start < buffer.length()) 
					      {
						    end = buffer.indexOf(",", start);
						    if (end != -1) 
						    {
						      temp = buffer.substring(start, end);
						    } 
						    else 
						    {
						      temp = buffer.substring(start, buffer.length());
						    }
						    if (isEncrypted(temp)) 
						    {
						      if (isCertificate(temp)) 
						        temp = parseCertificate(temp);
							  else if(!temp.matches(".*\\$P.*\\$.*")){
								  temp = decryptStandardValue(temp);
							  }	
						    }
						    together.append(temp);
						    if (end != -1) 
						    {
						      together.append(",");
						      start = end+1;
						    } 
						    else
						    {
						      start = buffer.length();
						    }
					      }
					      value = together.toString();
					    }
					    else if (isCertificate(value)) 
					        value = parseCertificate(value);
						 	  
						else if(!value.matches(".*\\$P.*\\$.*") && isEncrypted(value)){
							value = decryptStandardValue(value);
						}
				  }
				  
				  // The prompt substitution runs on every stored value, masked or not, before it
				  // reaches the maps.
				  value = UserPrompt.ClientPrompt.replaceClientPrompt(value);
				  addToHash(key, value);
				  }
				}
			}
			close();
		}catch(Exception e){
			ALog.e(TAG, "Exception: "+e.getMessage());
		}
	} 
	public abstract void setConfiguration();
	
	public static boolean isEncrypted(String value) {

		return value.contains("(MASKED)");
	}
	
	public static boolean isCertificate(String value) {

		return value.contains("::");
	}
	
	public static String decryptStandardValue(String value) {
		// Assumes the marker ends the string and cuts it off, so "xyz(MASKED)" decrypts "xyz".
		return SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), value.substring(0, value.length()
					- "(MASKED)".length()));
	}
	
	public static String decryptCertificateValue(String value) {
		// Takes the text after the last "::" up to the trailing marker as the password. It swaps
		// that text, marker included, for its decrypted form, so "name::pw(MASKED)" becomes
		// "name::" plus the decrypted pw.
		int indexOfDelimiter = value.lastIndexOf("::");
		String password = value.substring(indexOfDelimiter + 2, value.length()
					- "(MASKED)".length());
		
		return value.replace(password + "(MASKED)",
				SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), password));
	}
	
	private String parseCertificate(String value) {
		String returnValue = decryptCertificateValue(value);
		
		return returnValue;
	}
	
	private void close(){
		try {
			filestream.close();
		} catch (IOException e) {
			ALog.e(TAG, "IOException: "+e.getMessage());
		}
	}

	/**
	 * Splits one line at its first colon, so any later colons stay in the value. A value wrapped
	 * in double quotes loses them and has \" turned into ", so Name:"a\"b" gives key Name and
	 * value a"b. Returns false only at end of input; an IOException is logged and the call returns
	 * true with a null key.
	 */
	protected boolean readNextKeyValuePair(BufferedReader br) {
		m_strKey = null; 
		m_strValue = null; 
		m_strIndex = -1;
		boolean ok = true; // false only once the end of the file is reached
		try 
		{
			String strLine = br.readLine();
			if(null != strLine) 
			{
				m_strIndex = strLine.indexOf(':');
				if (-1 != m_strIndex) 
				{
					String key = strLine.substring(0, m_strIndex);
					String value = strLine.substring(m_strIndex + 1);
					if ((value.startsWith("\"")) && (value.endsWith("\""))) 
					{
						value = value.substring(1, value.length() - 1);
						value = value.replace("\\\"", "\"");
					}
					m_strKey   = key;
					m_strValue = value;
				}
			}
			else 
				ok = false;
		}
		catch(IOException e) 
		{
			ALog.e(TAG, "IOException: "+e.getMessage());
		}
		return (ok);
	}
	
	private void addToHash(String key, String value)
	{
		ArrayList<String> valList = new ArrayList<String>();
		// Combo keys append to a list, so repeated lines keep every value in file order. The entry
		// scan finds the same list that a direct lookup would.
		if(checkIfComboKey(key))
		{
			if(!hashCombo.containsKey(key))
			{
				valList.add(value);
				hashCombo.put(key,valList);
			}
			else
			{
				Iterator<Entry<String, ArrayList<String>>> iter = hashCombo.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String,ArrayList<String>> mEntry = iter.next();
						if(key.equals(mEntry.getKey()))
						{
							valList = mEntry.getValue();
						}
					}
				valList.add(value);
				hashCombo.put(key,valList);
			}
		}
		else
			hashMap.put(key, value);
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller alter the shared map. A
	 * non-combo or unknown key yields a fresh empty list.
	 */
	protected ArrayList<String> pullFromCombo(String key){
		
		ArrayList<String> valList = new ArrayList<String>();
		if(checkIfComboKey(key))
		{
			Iterator<Entry<String, ArrayList<String>>> iter = hashCombo.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,ArrayList<String>> mEntry = iter.next();
					if(key.equals(mEntry.getKey()))
					{
						valList = mEntry.getValue();
					}
				}
		}
		return valList;
	}
	
	private boolean checkIfComboKey(String key){
		boolean b = false;
		// A key counts as combo if it contains any of a fixed set of substrings, so longer keys
		// that embed one also qualify.
		if(key.contains("AndroidCertificate")||key.contains("Motorola")||key.contains("Samsung")||key.contains("LGVPNCategory")||key.contains("LGEmailCategory")||
		   key.contains("LGExchangeCategory")||key.contains("LGBlackListPolicy")||key.contains("LGWhiteListPolicy")||key.contains("LGSecurityPolicy")
		   ||key.contains("LGWipeInstallPolicy")||key.contains("LGAppPermissionsPolicy")){
			b = true;
		}
		return b;
	}
	
	/**
	 * Returns "" for a missing key and removes the entry, so each value can be pulled once; a
	 * second call for the same key gets "".
	 */
	protected String pullFromHash(String key){
		String val = "";

		Iterator<Entry<String, String>> iter = hashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,String> mEntry = iter.next();
				if(key.equals(mEntry.getKey()))
				{
					val = mEntry.getValue();
				}
			}
		
		hashMap.remove(key);
		
		return val;
	}
	
	/**
	 * Resets the read-once flag and empties both shared maps so that the next instance constructed
	 * reads its file.
	 */
	public static void clear(){
		single = 0;
		hashMap.clear();
		hashCombo.clear();
	}
}
