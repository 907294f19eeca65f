/*
 * Holds one user prompt: its variable, display text, data type, mapping, kind, masking and length
 * limits. The kind, masking and limits are parsed from short string codes, and everything is
 * copied field by field through a Parcel. The nested ClientPrompt expands %C.name% placeholders in
 * a string with values from ClientProperties, decrypting any that are stored encrypted.
 */
package com.jalmelio.client.samsung2client;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;

public class UserPrompt implements Parcelable {
	public enum UserPromptType {
		/**
		 * getValue exposes each kind's numeric code. Invalid is the default until setType matches
		 * a known letter.
		 */
		System(0), UserDefined(1), ClientDefined(2), DirectoryMapped(3), Invalid(999);

		private int intValue;
		UserPromptType(int val) {intValue = val;}
	    public int getValue() {return intValue;}
	}
	
	public String Variable = "";
	public String Display = "";
	public String DataType = "";
	public String Map = "";
	
	private UserPromptType m_Type = UserPromptType.Invalid;
	private boolean m_Masked = false;
	/**
	 * Both limits stay -1 until their setters are called.
	 */
	private int m_MaximumLength = -1;
	private int m_MinimumLength = -1;
	

	public UserPrompt() { }
	/**
	 * Reads in exactly the order writeToParcel writes, so the two must change together.
	 */
	private UserPrompt(Parcel in) {
		Variable = in.readString();
		Display = in.readString();
		DataType = in.readString();
		Map = in.readString();
		// The kind and mask go through writeValue and readValue as objects, so these casts rely on
		// the matching types having been written.
		m_Type = (UserPromptType)in.readValue(UserPrompt.class.getClassLoader());
		m_Masked = (Boolean)in.readValue(boolean.class.getClassLoader());
		m_MaximumLength = in.readInt();
		m_MinimumLength = in.readInt();
	}
	
	public void setType(String type) {
		// Letters are matched ignoring case. Anything else, including null, yields Invalid.
		if("C".equalsIgnoreCase(type))
			m_Type = UserPromptType.ClientDefined;
		else if("U".equalsIgnoreCase(type))
			m_Type = UserPromptType.UserDefined;
		else if("D".equalsIgnoreCase(type))
			m_Type = UserPromptType.DirectoryMapped;
		else if("S".equalsIgnoreCase(type))
			m_Type = UserPromptType.System;
		else
			m_Type = UserPromptType.Invalid;
	}
	
	public UserPromptType getType() {
		return m_Type;
	}
	
	public void setMasked(String masked) {
		// Only "1" gives true; for example, "true" or null gives false.
		m_Masked = "1".equalsIgnoreCase(masked);
	}
	
	public boolean getMasked() {
		return m_Masked;
	}
	
	public void setMaxLength(String maxLength) {
		try {
			// A null or non-numeric value falls back to 255. For example, "abc" gives 255.
			m_MaximumLength = Integer.parseInt(maxLength);
		} catch (NumberFormatException e) {
			m_MaximumLength = 255;
		}
	}
	
	public int getMaxLength() {
		return m_MaximumLength;
	}
	
	public void setMinLength(String minLength) {
		try {
			// Also falls back to 255 on a null or non-numeric value.
			m_MinimumLength = Integer.parseInt(minLength);
		} catch (NumberFormatException e) {
			m_MinimumLength = 255;
		}
	}
	
	public int getMinLength() {
		return m_MinimumLength;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Variable);
		out.writeString(Display);
		out.writeString(DataType);
		out.writeString(Map);
		out.writeValue(m_Type);
		out.writeValue(m_Masked);
		out.writeInt(m_MaximumLength);
		out.writeInt(m_MinimumLength);
	}
	
	public static final Parcelable.Creator<UserPrompt> CREATOR = new Parcelable.Creator<UserPrompt>() 
    {
        public UserPrompt createFromParcel(Parcel in) {
            return new UserPrompt(in);
        }
 
        public UserPrompt[] newArray(int size) {
            return new UserPrompt[size];
        }
    };
    
	/*
	 * In-line replacement of client prompts
	 * %C.name% -> value in ClientProperties
	 */
	public static class ClientPrompt
	{
		private static final String PREFIX = "%C.";
		private static final String LOWER_PREFIX = "%c.";
		private static final String PERCENT = "%";
		
		static public String replaceClientPrompt(String value) {
			return replaceClientPrompt(value, 0);
		}

        /**
         * Each call rewrites "%c." to "%C." and finds the next placeholder at or after index, then
         * its closing "%". It looks the name up in ClientProperties, decrypts the value if needed
         * and replaces every copy of that placeholder. It then recurses once per placeholder. An
         * empty value leaves the placeholder in place and resumes at its closing "%". Example:
         * "a%C.x%b" with x="12" gives start 1, end 5, next 3, then "a12b".
         */
        static public String replaceClientPrompt(String value, int index) {
        	//Prefix is case insensitive
        	String newVal = value.replace(LOWER_PREFIX, PREFIX);
                int startIndex = newVal.indexOf(PREFIX, index);
                if(startIndex != -1) {
                	//Find the second %
                	int endIndex = newVal.indexOf(PERCENT, startIndex + PREFIX.length());
                	if(endIndex != -1) {
                		String variableName = newVal.substring(startIndex + PREFIX.length(), endIndex);
                		String sValue = ClientProperties.get(String.format(Jalmelio.getAppContext().getString(R.string.client_prompt_val), variableName), "");
                		int nextIndex = endIndex;
                		if(sValue.length() > 0) {
                			if (ReadConfigFile.isEncrypted(sValue)) {
                				sValue = ReadConfigFile.decryptStandardValue(sValue);
                			}
                			// The same replacement is applied to the text before startIndex, so
                			// the index lands just after this value even when earlier copies were
                			// also replaced.
                			nextIndex = newVal.substring(0, startIndex).replace(PREFIX + variableName + PERCENT, sValue).length() + sValue.length();
                			newVal = newVal.replace(PREFIX + variableName + PERCENT, sValue);
                		}
                		//Pass the position after this placeholder so we don't have to parse the entire string each time
                		newVal = replaceClientPrompt(newVal, nextIndex);
                	}
                }
                return newVal;
        }
	}
}
