/*
 * Wraps the platform EnterpriseVpnConnection object through reflection, so the client can build or
 * read VPN connection settings without linking against that class. The no-argument constructor
 * creates a fresh platform instance. The one-argument constructor wraps an instance the policy
 * already returned and hands it to the base class. Each getter and setter resolves the platform
 * field or method by name on every call and acts on mConfigInstance. The public fields are a
 * separate copy, filled by initField or assigned directly, and equals compares only certHash.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.AField;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class SamsungEnterpriseVpnConnection extends SamsungInfoBase
{
   /**
    * These public fields are never touched by the getters and setters below, which go to
    * mConfigInstance, so after a setter call the two can disagree.
    */
   public byte certHash[];
   public String certCommonName;
   public String host;
   public String name;
   public String type;

   /**
    * Both constructors assign this here. It stays null when the platform class or
    * its constructor cannot be reached. The getters, setters and cert auth methods all act on this
    * object.
    */
   public Object mConfigInstance = null;
   /**
    * Resolved with Class.forName on every call to getSamsungEnterpriseVpnConnectionClass, and also
    * passed to the base constructor by the wrapping constructor.
    */
   private final static String className = "android.app.enterprise.EnterpriseVpnConnection";
   
   /**
    * Constructor
    */
   public SamsungEnterpriseVpnConnection()
   {
     try
     {
       // When the platform class is missing, the lookup has already logged it, and returning early
       // leaves mConfigInstance null.
       Class<?> c = getSamsungEnterpriseVpnConnectionClass();
       if (c == null)
         return;
       // A null parameter-type array selects the public no-argument constructor.
       Constructor<?> ctor = c.getConstructor((Class<?>[]) null);
       mConfigInstance = ctor.newInstance((Object[]) null);
     }

     catch (SecurityException e)
     {
       ALog.e("Samsung","SecurityException: " + e.getMessage());
     }
     catch (NoSuchMethodException e)
     {
       ALog.e("Samsung","NoSuchMethodException: " + e.getMessage());
     }
     catch (IllegalArgumentException e)
     {
       ALog.e("Samsung","IllegalArgumentException: " + e.getMessage());
     }
     catch (InstantiationException e)
     {
       ALog.e("Samsung","InstantiationException: " + e.getMessage());
     }
     catch (IllegalAccessException e)
     {
       ALog.e("Samsung","IllegalAccessException: " + e.getMessage());
     }
     catch (InvocationTargetException e)
     {
       ALog.e("Samsung","InvocationTargetException: " + e.getMessage());
     }
  }
   
   /**
    * Alternate Constructor.
    * @param enterpriseVpnConnection The EnterpriseVpnConnection object from EnterpriseVpnPolicy.getEnterpriseVpnConnection() method.
    */
   public SamsungEnterpriseVpnConnection(Object enterpriseVpnConnection)
   {
      // The field initializer and this assignment run only after super returns, so mConfigInstance
      // is still null for the whole base constructor.
      super(enterpriseVpnConnection,className);
      mConfigInstance = enterpriseVpnConnection;
   }
   
   /**
    * 
    * @return The EnterpriseVpnConnection Java class object
    */
   public static Class<?> getSamsungEnterpriseVpnConnectionClass()
   {
      Class<?> c = null;
      try
      {
         // On any of the caught failures the method returns null after logging, so every caller
         // gets null rather than an exception.
         c = Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         ALog.e("Samsung","ClassNotFoundException: " + e.getMessage());
      }
      catch (NullPointerException e)
      {
         ALog.e("Samsung","NullPointerException: " + e.getMessage());
      }
      catch (SecurityException e)
      {
         ALog.e("Samsung","SecurityException: " + e.getMessage());
      }
      return c;
   }
   
   /* (non-Javadoc)
    * @see com.jalmelio.client.samsung2client.samsung.SamsungInfoBase#initField(java.lang.reflect.Field)
    */
   @Override
   protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
   {
      // Names match case-insensitively, so a field named "HOST" still sets host; any field outside
      // these five throws UnknownFieldException instead of being skipped.
      String strFieldName = field.getName();
      if (strFieldName.equalsIgnoreCase("certCommonName"))
         certCommonName = this.getString(field);
      else if (strFieldName.equalsIgnoreCase("certHash"))
         certHash = this.getByteArray(field);
      else if (strFieldName.equalsIgnoreCase("host"))
         host = this.getString(field);
      else if (strFieldName.equalsIgnoreCase("name"))
         name = this.getString(field);
      else if (strFieldName.equalsIgnoreCase("type"))
         type = this.getString(field);
      else
         throw new UnknownFieldException("Unknown field encountered in SamsungEnterpriseVpnConnection.  Name: " + field.getName());
   }
   
   /**
    * Sets the certCommonName variable.
    */
   public void setCertCommonName(String certCommonName)
   {
      // Writes into the platform object only; the local certCommonName field keeps its old value.
      AField.setField(mConfigInstance, "certCommonName", certCommonName);
   }
   
   /**
    * 
    * @return Returns the certCommonName attribute.
    */
   public String getCertCommonName()
   {
     String data = null;
     // The Field is looked up again on each call; an IOException from the read is logged and the
     // method returns null.
     Field field = AField.getField(getSamsungEnterpriseVpnConnectionClass(), "certCommonName");
     try
     {
       // The cast assumes the platform field holds a String.
       data = (String) AField.getFieldValue(mConfigInstance, field);
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     return data;
   }
    
   /**
    * Sets the certHash variable.
    */
   public void setCertHash(byte[] certHash)
   {
      AField.setField(mConfigInstance, "certHash", certHash);
   }
   
   /**
    * 
    * @return Returns the certHash attribute.  This is a byte array.
    */
   public byte[] getCertHash()
   {
     byte[] data = null;
     // Same pattern as the string getters, but the value is cast to byte[].
     Field field = AField.getField(getSamsungEnterpriseVpnConnectionClass(), "certHash");
     try
     {
      data = (byte[]) AField.getFieldValue(mConfigInstance, field);
     }
     catch (IOException e)
     {
         ALog.e("Samsung","IOException: " + e.getMessage());
     }
     return data;
   }
    
   /**
    * Sets the host variable.
    */
   public void setHost(String host)
   {
      AField.setField(mConfigInstance, "host", host);
   }
   
   /**
    * 
    * @return Returns the host attribute.
    */
   public String getHost()
   {
     String data = null;
     Field field = AField.getField(getSamsungEnterpriseVpnConnectionClass(), "host");
     try
     {
       data = (String) AField.getFieldValue(mConfigInstance, field);
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return data;
   }
   
   /**
    * Sets the name variable.
    */
   public void setName(String name)
   {
      AField.setField(mConfigInstance, "name", name);
   }
   
   /**
    * 
    * @return Returns the name attribute.
    */
   public String getName()
   {
     String data = null;
     Field field = AField.getField(getSamsungEnterpriseVpnConnectionClass(), "name");
     try
     {
       data = (String) AField.getFieldValue(mConfigInstance, field);
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return data;
   }
   
   /**
    * Sets the type variable.
    */
   public void setType(String type)
   {
      AField.setField(mConfigInstance, "type", type);
   }
   
   /**
    * 
    * @return Returns the type attribute.
    */
   public String getType()
   {
     String data = null;
     Field field = AField.getField(getSamsungEnterpriseVpnConnectionClass(), "type");
     try
     {
       data = (String) AField.getFieldValue(mConfigInstance, field);
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return data;
   }
   
   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object o)
   {  
      boolean result = true;
      try
      {
         SamsungEnterpriseVpnConnection conn = (SamsungEnterpriseVpnConnection)o;
         // Equality rests only on certHash contents: two connections with the same hash bytes but
         // different host or name compare equal, and two null hashes also compare equal.
         result = Arrays.equals(certHash, conn.certHash);
      }
      catch (ClassCastException e)
      {
        ALog.e("Samsung","ClassCastException: " + e.getMessage());
        // A non-connection argument falls back to the base class equals.
        result = super.equals(o);
      }
      
      return result;
   }
   
   /**
    * Gets the certificate authentication mode for this connection.
    * @return The certificate authentication mode for this configuration
    */
   public String getCertAuthMode()
   {
     String strReturn = null;
     // Looked up as a no-argument method; the platform result is turned into text with toString,
     // and null is returned when the result is null or the call fails.
     Method certAuthMode = AMethod.getMethod(getSamsungEnterpriseVpnConnectionClass(), "getCertAuthMode", (Class<?>[]) null);
     
     try
     {
       Object obj = AMethod.invokeMethod(mConfigInstance, certAuthMode);
       if (obj != null)
    	   strReturn = obj.toString();
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     return strReturn;
   }
   
   /**
    * Sets the certificate authentication mode for this connection.
    * @param type Type of authentication
    * @return True if successful, false otherwise.
    */
   public boolean setCertAuthMode(String type)
   {
	  boolean bReturn = false;
	  // The single String parameter type must match the platform signature, or the lookup finds
	  // nothing to invoke.
	  Method certAuthMode = AMethod.getMethod(getSamsungEnterpriseVpnConnectionClass(), "setCertAuthMode", new Class<?>[] {String.class});

	  try
	  {
	    Object obj = AMethod.invokeMethod(mConfigInstance, certAuthMode, type);
	    // Success only when the platform's result prints as "true" in any case; a null result,
	    // false, or any other value gives false.
	    bReturn = obj != null && Boolean.parseBoolean(obj.toString());
	  }
	  catch (IOException e)
	  {
	    ALog.e("Samsung","IOException: " + e.getMessage());
	  }
	  return bReturn;
   }

}
