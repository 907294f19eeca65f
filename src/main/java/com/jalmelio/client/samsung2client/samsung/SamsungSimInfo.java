/*
 * Copies the five string fields of a platform SimInfo object into public members. The constructor
 * passes the raw object and its class name to SamsungInfoBase, and initField reads each matching
 * reflected field through the base's getString.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

public class SamsungSimInfo extends SamsungInfoBase
{
	public String serialNumber;
	public String phoneNumber;
	public String operator;
	public String operatorName;
	public String countryIso;
	
	public SamsungSimInfo(Object simInfo)
	{
		super(simInfo, "android.app.enterprise.SimInfo");
	}

	/**
	 * Names are compared ignoring case; CREATOR is skipped, and any other unrecognised name throws
	 * UnknownFieldException instead of being ignored.
	 */
	@Override
	protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException 
	{
		String strFieldName = field.getName();
		if (strFieldName.equalsIgnoreCase("serialNumber"))
			serialNumber = getString(field);
		else if (strFieldName.equalsIgnoreCase("phoneNumber"))
			phoneNumber = getString(field);
		else if (strFieldName.equalsIgnoreCase("operator"))
			operator = getString(field);
		else if (strFieldName.equalsIgnoreCase("operatorName"))
			operatorName = getString(field);
		else if (strFieldName.equalsIgnoreCase("countryIso"))
			countryIso = getString(field);
		else if (!strFieldName.equalsIgnoreCase("CREATOR"))
			throw new UnknownFieldException("Unknown field encountered in SamsungSimInfo.  Name: " + field.getName());
	}
}
