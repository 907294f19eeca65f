/*
 * Mirrors one platform android.app.enterprise.ApnSettings object, held in the inherited mInstance,
 * as public Java fields, and pushes changes back to it through reflection. An existing object is
 * wrapped through the SamsungInfoBase constructor with the class name, while the no-argument
 * constructor builds a fresh platform object. initField maps reflected fields onto the public
 * ones. Setters write to the wrapped object with AField.setField, and getInstance hands that
 * object to SamsungApnSettingsPolicy calls, so assigning a public field directly does not reach
 * the platform.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.AField;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class SamsungApnSettings  extends SamsungInfoBase
{	
	private static final String TAG = "Samsung";
	public String apn;
	public int authType;
	public long id;
	public String mcc;
	public String mmsPort;
	public String mmsProxy;
	public String mmsc;
	public String mnc;	
	public String name;
	public String password;
	public int port;
	public String proxy;
	public String server;
	public String type;
	public String user;

	public SamsungApnSettings(Object apnSettings)
	{
		super(apnSettings, "android.app.enterprise.ApnSettings");
	}

	
	/**
	 * Creates an empty platform ApnSettings through its public no-argument constructor. Any
	 * reflection failure is only logged, leaving mInstance without a new object, and later setters
	 * and getInstance() see that.
	 */
	public SamsungApnSettings()
	{
		try
		{
			Class<?> c = Class.forName("android.app.enterprise.ApnSettings");
			Constructor<?> ctor = c.getConstructor();  
	        mInstance = ctor.newInstance();
		}
			
		catch (ClassNotFoundException e)
		{
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		}
		
		catch (NullPointerException e)
		{
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		}
		
		catch (SecurityException e)
		{
			ALog.e(TAG, "SecurityException: " + e.getMessage());			
		}
		
		catch (NoSuchMethodException e)
		{
			ALog.e(TAG, "NoSuchMethodException: " + e.getMessage());			
		}
		
		catch (IllegalArgumentException e)
		{
			ALog.e(TAG, "IllegalArgumentException: " + e.getMessage());			
		}
		
		catch (InstantiationException e)
		{
			ALog.e(TAG, "InstantiationException: " + e.getMessage());			
		}
		
		catch (IllegalAccessException e)
		{
			ALog.e(TAG, "IllegalAccessException: " + e.getMessage());			
		}
		
		catch (InvocationTargetException e)
		{
			ALog.e(TAG, "InvocationTargetException: " + e.getMessage());			
		}
	}

	
	/**
	 * Returns the platform ApnSettings class, used to build method signatures, or null after
	 * logging when the class cannot be loaded.
	 */
	public static Class<?> getClazz()
	{
		Class<?> c = null;
		
		try
		{
			c =  Class.forName("android.app.enterprise.ApnSettings");
		}
			
		catch (ClassNotFoundException e)
		{
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		}
		
		return c;
	}	
	

	/**
	 * Copies one reflected platform field into the public field of the same name, compared without
	 * case. id is read as a long, port and authType as ints, and the rest as strings through
	 * getString. The Parcelable CREATOR field is skipped, and any other name throws
	 * UnknownFieldException, so a platform class with an extra field makes this throw.
	 */
	@Override
	protected void initField(Field field)
		throws IllegalArgumentException, IllegalAccessException, UnknownFieldException 
	{
		String strFieldName = field.getName();
		
		if (strFieldName.equalsIgnoreCase("id"))
			id = field.getLong(mInstance) ;
		
		else if (strFieldName.equalsIgnoreCase("name"))
			name = getString(field);
		
		else if (strFieldName.equalsIgnoreCase("apn"))
            apn = getString(field);

		else if (strFieldName.equalsIgnoreCase("mcc"))
            mcc = getString(field);

		else if (strFieldName.equalsIgnoreCase("mnc"))
            mnc = getString(field);

		else if (strFieldName.equalsIgnoreCase("user"))
            user = getString(field);

		else if (strFieldName.equalsIgnoreCase("server"))
            server = getString(field);

		else if (strFieldName.equalsIgnoreCase("password"))
			password = getString(field);
		
		else if (strFieldName.equalsIgnoreCase("proxy"))
			proxy = getString(field);

		else if (strFieldName.equalsIgnoreCase("port"))
            port = field.getInt(mInstance) ;

		else if (strFieldName.equalsIgnoreCase("mmsProxy"))
			mmsProxy = getString(field);

		else if (strFieldName.equalsIgnoreCase("mmsPort"))
			mmsPort = getString(field);

		else if (strFieldName.equalsIgnoreCase("mmsc"))
			mmsc = getString(field);

		else if (strFieldName.equalsIgnoreCase("type"))
			type = getString(field);

		else if (strFieldName.equalsIgnoreCase("authType"))
			authType = field.getInt(mInstance);

		// handle cases where the field is parcelable creator
		else if (strFieldName.equalsIgnoreCase("CREATOR"))
			; // do nothing
			
		else
            throw new UnknownFieldException("Unknown field encountered in SamsungAppInfo.  Name: " + field.getName());
	}

	
	public void setApn(String apn)
	{
		this.apn = apn;
		AField.setField(mInstance, "apn", apn);
	}

	
	public void setApn(int authType)
	{
		this.authType = authType;
		AField.setField(mInstance, "authType", authType);
	}

	
	/**
	 * Setters like this one keep the local copy and the wrapped platform object in step, so the
	 * public fields show what createApnSettings or updateApnSettings will send.
	 */
	public void setId(long id)
	{
		this.id = id;
		AField.setField(mInstance, "id", id);
	}

	
	public void setMcc(String mcc)
	{
		this.mcc = mcc;
		AField.setField(mInstance, "mcc", mcc);
	}

	
	public void setMmsPort(String mmsPort)
	{
		this.mmsPort = mmsPort;
		AField.setField(mInstance, "mmsPort", mmsPort);
	}

	
	public void setMmsProxy(String mmsProxy)
	{
		this.mmsProxy = mmsProxy;
		AField.setField(mInstance, "mmsProxy", mmsProxy);
	}
	
	
	public void setMmsc(String mmsc)
	{
		this.mmsc = mmsc;
		AField.setField(mInstance, "mmsc", mmsc);
	}

	
	public void setMnc(String mnc)
	{
		this.mnc = mnc;
		AField.setField(mInstance, "mnc", mnc);
	}
	
	
	public void setName(String name)
	{
		AField.setField(mInstance, "name", name);
	}
	
	
	public void setPassword(String password)
	{
		AField.setField(mInstance, "password", password);
	}
	
	
	public void setPort(int port)
	{
		this.port = port;
		AField.setField(mInstance, "port", port);
	}
	
	
	public void setProxy(String proxy)
	{
		this.proxy = proxy;
		AField.setField(mInstance, "proxy", proxy);
	}
	
	
	public void setServer(String server)
	{
		this.server = server;
		AField.setField(mInstance, "server", server);
	}

	
	public void setType(String type)
	{
		this.type = type;
		AField.setField(mInstance, "type", type);
	}

	
	public void setUser(String user)
	{
		AField.setField(mInstance, "user", user);
	}


	/**
	 * Returns the wrapped platform object, which SamsungApnSettingsPolicy passes as the argument
	 * to the platform create and update methods.
	 */
	public Object getInstance()
	{
		return mInstance;
	}	
}
