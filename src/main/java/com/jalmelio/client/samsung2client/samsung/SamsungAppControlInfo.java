/*
 * Wraps a platform android.app.enterprise.AppControlInfo object and copies its admin package name
 * and its list of entries into public fields through initField.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;
import java.util.List;

public class SamsungAppControlInfo extends SamsungInfoBase
{	
	public String adminPackageName;
	public List<String> entries;
	
	
	public SamsungAppControlInfo(Object appControlInfo)
	{
		super(appControlInfo, "android.app.enterprise.AppControlInfo");
	}

	
	/**
	 * Matches field names without case; entries are read with getStringList, CREATOR is skipped,
	 * and any other field throws UnknownFieldException.
	 */
	@Override
	protected void initField(Field field)
		throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
	{
		String strFieldName = field.getName();
		
		if (strFieldName.equalsIgnoreCase("adminPackageName"))
			adminPackageName = getString(field);
			
		else if (strFieldName.equalsIgnoreCase("entries"))
			entries = getStringList(field);
			
		// the parcelable creator field is skipped
		else if (strFieldName.equalsIgnoreCase("CREATOR"))
			;
			
		else
			throw new UnknownFieldException("Unknown field encountered in SamsungAppControlInfo.  Name: " + field.getName());
	}
}
