/*
 * Holds a copy of one platform SimChangeInfo record in public fields. The constructor hands the
 * raw object and its class name to SamsungInfoBase, and initField copies a reflected field into
 * the member of the same name, matched ignoring case. changeTime and changeOperation are read as
 * primitives, while the two SIM snapshots stay as raw objects and are not wrapped here.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

public class SamsungSimChangeInfo extends SamsungInfoBase
{
	/**
	 * Values of changeOperation; the static fields with these names on the platform class are
	 * skipped in initField rather than copied.
	 */
	public static final int SIM_REMOVED = 1;
	public static final int SIM_CHANGED = 2;
	public static final int SIM_INSERTED = 3;
	
	public long changeTime;
	public int changeOperation;
	public Object previousSimInfo;
	public Object currentSimInfo;
	
	public SamsungSimChangeInfo(Object simChangeInfo)
	{
		super(simChangeInfo, "android.app.enterprise.SimChangeInfo");
	}
	
	/**
	 * Any name that is neither handled nor one of the skipped constants (the three SIM_ names and
	 * CREATOR) throws UnknownFieldException, so an extra field on the platform class makes
	 * initField fail.
	 */
	@Override
	protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException 
	{
		String strFieldName = field.getName();
		if (strFieldName.equalsIgnoreCase("changeTime"))
			changeTime = field.getLong(mInstance);
		else if (strFieldName.equalsIgnoreCase("changeOperation"))
			changeOperation = field.getInt(mInstance);
		else if (strFieldName.equalsIgnoreCase("previousSimInfo"))
			previousSimInfo = field.get(mInstance);
		else if (strFieldName.equalsIgnoreCase("currentSimInfo"))
			currentSimInfo = field.get(mInstance);
		else if (!strFieldName.equalsIgnoreCase("SIM_REMOVED") && !strFieldName.equalsIgnoreCase("SIM_CHANGED") && 
				 !strFieldName.equalsIgnoreCase("SIM_INSERTED") && !strFieldName.equalsIgnoreCase("CREATOR"))
			throw new UnknownFieldException("Unknown field encountered in SamsungSimChangeInfo.  Name: " + field.getName());
	}
}
