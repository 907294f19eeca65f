/*
 * Base for wrappers that copy the fields of a platform object into typed Java fields by
 * reflection. The two-argument constructor checks that the named class loads, keeps the object in
 * mInstance, and walks its declared fields, handing each one to the overridable initField.
 * Subclasses read values through getString, getStringList and getByteArray, which all read from
 * mInstance.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SamsungInfoBase
{
    protected static final String TAG     = "Samsung";
    /**
     * Object whose fields the helpers read; it stays null when the no-argument constructor is used
     * or the class check fails.
     */
    protected Object              mInstance = null;

    public SamsungInfoBase()
    {
    }

    protected class UnknownFieldException extends Exception
    {
        private static final long serialVersionUID = 4511265283946600202L;

        public UnknownFieldException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    public SamsungInfoBase(Object systemInstance, String systemClassName)
    {
        try
        {
            // The loaded class only serves as an existence check; if loading throws
            // ClassNotFoundException, mInstance is never assigned and every subclass field keeps
            // its default value.
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            loader.loadClass(systemClassName);
            mInstance = systemInstance;
            // A null systemInstance gets this far, and getClass then throws NullPointerException,
            // which the catch below logs, leaving every field at its default.
            initFields();
        }

        catch (ClassNotFoundException e)
        {
            ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
        }

        catch (NullPointerException e)
        {
            ALog.e(TAG, "NullPointerException: " + e.getMessage());
        }
    }

    /**
     * Returns null when the field is null or holds an empty list. Otherwise each non-null element
     * is converted with toString and nulls are dropped, so [a, null, b] yields [a, b].
     */
    protected List<String> getStringList(Field field) throws IllegalArgumentException, IllegalAccessException
    {
        List<String> retStringList = null;
        @SuppressWarnings("unchecked")
        List<Object> objectList = (List<Object>)field.get(mInstance);
        if (objectList != null)
        {
            int nCount = objectList.size();
            if (nCount == 0)
                return null;
            retStringList = new ArrayList<String>(nCount);
            Object objItem;
            for (int i = 0; i < nCount; i++)
            {
                objItem = objectList.get(i);
                if (objItem != null)
                    retStringList.add(objItem.toString());
            }
        }
        return retStringList;
    }

    protected String getString(Field field) throws IllegalArgumentException, IllegalAccessException
    {
        String retString = null;
        Object obj = field.get(mInstance);
        if (obj != null)
            retString = obj.toString();
        return retString;
    }

    protected byte[] getByteArray(Field field) throws IllegalArgumentException, IllegalAccessException
    {
        byte[] retByteArray = null;
        Object obj = field.get(mInstance);
        if (obj != null)
            retByteArray = (byte[])obj;
        return retByteArray;
    }

    private void initFields()
    {
        Class<?> cl = mInstance.getClass();
        // Only fields declared by the object's runtime class are visited, not inherited ones. Each
        // field gets its own try, so one failure is logged and the remaining fields are still
        // copied.
        Field[] fields = cl.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            try
            {
                initField(fields[i]);
            }
            catch (IllegalArgumentException e)
            {
                ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                ALog.e(TAG, "IllegalAccessException: " + e.getMessage());
            }
            catch (UnknownFieldException e)
            {
                ALog.e(TAG, "UnknownFieldException: " + e.getMessage());
            }
        }
    }

    /**
     * Hook called once per declared field; the base version ignores every field.
     */
    protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
    {
    }

}
