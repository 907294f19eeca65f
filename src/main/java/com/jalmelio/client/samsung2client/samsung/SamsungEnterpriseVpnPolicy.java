package com.jalmelio.client.samsung2client.samsung;

import android.util.Base64;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.AField;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SamsungEnterpriseVpnPolicy extends SamsungPolicyBase
{
   /**
    * Each constant's text is read at runtime from the same-named static field of the platform
    * EnterpriseVpnPolicy class, so it follows the device's value. Every toString call repeats the
    * reflective lookup.
    */
   public enum Type{
      VPN_CERT_TYPE_AUTOMATIC
      { public String toString() { return AField.getDeclaredField(getSamsungEnterpriseVpnPolicyClass(),"VPN_CERT_TYPE_AUTOMATIC").toString();}},

      VPN_CERT_TYPE_DISABLED
      { public String toString() { return AField.getDeclaredField(getSamsungEnterpriseVpnPolicyClass(),"VPN_CERT_TYPE_DISABLED").toString();}},

      VPN_CERT_TYPE_MANUAL
      { public String toString() { return AField.getDeclaredField(getSamsungEnterpriseVpnPolicyClass(),"VPN_CERT_TYPE_MANUAL").toString();}},

      VPN_TYPE_ANYCONNECT
      { public String toString() { return AField.getDeclaredField(getSamsungEnterpriseVpnPolicyClass(),"VPN_TYPE_ANYCONNECT").toString();}};
   }

   /**
    * These are fixed local strings; parseType and the Type enum do not use them.
    */
   public static final String VPN_CERT_TYPE_AUTOMATIC = "Automatic";
   public static final String VPN_CERT_TYPE_DISABLED = "Disabled";
   public static final String VPN_CERT_TYPE_MANUAL = "Manual";
   public static final String VPN_TYPE_ANYCONNECT = "anyconnect";
   
   private final static String className = "android.app.enterprise.EnterpriseVpnPolicy";
   // Used by readVPNConnectionFile and writeVPNConnectionFile
   private static final String CONN_FILENAME = "SamsungEnterpriseVpnConnection";
   /**
    * String.split treats this as a regular expression. ";;" has no special characters, so it
    * splits literally. Field values must not contain ";;" or the columns shift on reading.
    */
   private static final String DELIMITER = ";;";
   
   public static Class<?> getSamsungEnterpriseVpnPolicyClass()
   {
      Class<?> retVal = null;
      try
      {
         retVal = Class.forName(className);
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
      return retVal;
   }
   
   /**
    * Only allow one instance (singleton design pattern)
    */
   private static SamsungEnterpriseVpnPolicy mInstance = null;
   /**
    * Constructor (private so we only allow for a single instance of the SamsungEnterpriseVpnPolicy object to be created)
    * @param context
    */
   private SamsungEnterpriseVpnPolicy (Object context)
   {
      super(context, "getEnterpriseVpnPolicy");
   }
   
   /**
    * This is how you get a SamsungEnterpriseVpnPolicy object.
    * @param context Context.
    * @return The singleton SamsungEnterpriseVpnPolicy object
    */
   public static SamsungEnterpriseVpnPolicy getInstance(Object context)
   {
      // The instance is created lazily on the first call, without locking. The context from that
      // first call is kept and later context arguments are ignored.
      if (mInstance == null)
         mInstance = new SamsungEnterpriseVpnPolicy (context);
      
      return mInstance;
   }

   /**
    * This method lets you retrieve a list of all of the EnterpriseVpnConnection objects on the device
    * @return A list of all of the EnterpriseVpnConnection objects
    */
   public List<SamsungEnterpriseVpnConnection> getAllEnterpriseVpnConnections()
   {
     Method connections = AMethod.getMethod(mPolicyInstance.getClass(),"getAllEnterpriseVpnConnections", (Class<?>[]) null);
     List<SamsungEnterpriseVpnConnection> retList = new ArrayList<SamsungEnterpriseVpnConnection>();
     
     try
     {
        // A null result leaves the list empty. An IOException from the call is logged and also
        // yields an empty list, never null.
        Object obj = AMethod.invokeMethod(mPolicyInstance, connections);
       if (obj != null)
       {
         @SuppressWarnings("unchecked")
         List<Object> objList = (List<Object>) obj;
         for (int i = 0; i < objList.size(); i++)
           retList.add(new SamsungEnterpriseVpnConnection(objList.get(i)));
       }
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return retList;
   }
   
   /**
    * Retrieves the client certificates of the given type.
    */
   public List<SamsungCertificateInfo> getClientCertificates(String certType)
   {
     Method info = AMethod.getMethod(mPolicyInstance.getClass(),"getClientCertificates", new Class<?>[] { String.class });
     List<SamsungCertificateInfo> retList = new ArrayList<SamsungCertificateInfo>();
     
     try
     {
        Object obj = AMethod.invokeMethod(mPolicyInstance, info, certType);
       if (obj != null)
       {
         @SuppressWarnings("unchecked")
         List<Object> objList = (List<Object>) obj;
         for (int i = 0; i < objList.size(); i++)
           retList.add(new SamsungCertificateInfo(objList.get(i)));
       }
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return retList;
   }
   
   
   /**
    * This returns the given EnterpriseVpnConnection that matches the arguments.
    * @param certType cert type
    * @param name name of the certificate on the device
    * @return
    */
   public SamsungEnterpriseVpnConnection getEnterpriseVpnConnection(String certType, String name)
   {
     Method info = AMethod.getMethod(mPolicyInstance.getClass(),"getEnterpriseVpnConnection", new Class<?>[] { String.class, String.class });
     SamsungEnterpriseVpnConnection retVal = null;
     
     try
     {
        Object obj = AMethod.invokeMethod(mPolicyInstance, info, certType, name);
       if (obj != null)
         retVal = new SamsungEnterpriseVpnConnection(obj);
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return retVal;
   }
   
   /**
    * This installs a client certificate on the device according to the arguments passed.
    * @param certType cert type
    * @param certBuffer Buffer of the certificate
    * @param password Password of the certificate
    * @return
    */
   public boolean installClientCertificate(String certType, byte[] certBuffer, String password)
   {
     Method info = AMethod.getMethod(mPolicyInstance.getClass(),"installClientCertificate", new Class<?>[] { String.class, byte[].class, String.class });
     boolean bReturn = false;
     
     try
     {
       Object obj = AMethod.invokeMethod(mPolicyInstance, info, certType, certBuffer, password);
       bReturn = obj != null && Boolean.parseBoolean(obj.toString());
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return bReturn;
   }
   
   /**
    * This removes the given EnterpriseVpnConnection object
    * @param certType cert type
    * @param name
    * @return
    */
   public boolean removeEnterpriseVpnConnection(String certType, String name)
   {
     Method info = AMethod.getMethod(mPolicyInstance.getClass(),"removeEnterpriseVpnConnection", new Class<?>[] { String.class, String.class });
     boolean bReturn = false;
     
     try
     {
       Object obj = AMethod.invokeMethod(mPolicyInstance, info, certType, name);
       bReturn = obj != null && Boolean.parseBoolean(obj.toString());
     }
     catch (IOException e)
     {
       ALog.e("Samsung","IOException: " + e.getMessage());
     }
     
     return bReturn;
   }
   
   /**
    * This stores settings for a vpn service
    * @param connection Configuration for the vpn
    * @param name Name of the vpn connection
    * @return True if successful.
    */
   public boolean setEnterpriseVpnConnection(SamsungEnterpriseVpnConnection connection, String name)
   {
      // The parameter types must name the platform connection class, not this wrapper, for the
      // reflective lookup to match the platform signature.
      Method info = AMethod.getMethod(mPolicyInstance.getClass(),"setEnterpriseVpnConnection", new Class<?>[] { SamsungEnterpriseVpnConnection.getSamsungEnterpriseVpnConnectionClass(), String.class });
      boolean bReturn = false;
     
      try
      {
         // Only the platform object is passed, so values set through the wrapper's setters are
         // sent and its public fields are not.
         Object obj = AMethod.invokeMethod(mPolicyInstance, info, connection.mConfigInstance, name);
         bReturn = obj != null && Boolean.parseBoolean(obj.toString());
      }
      catch (IOException e)
      {
         ALog.e("Samsung","IOException: " + e.getMessage());
      }
   
      return bReturn;
   }
   
   /**
    * Maps a type name (i.e. VPN_CERT_TYPE_MANUAL) to the platform's value of that constant.
    * Unknown names map to VPN_TYPE_ANYCONNECT.
    */
   public String parseType(String type)
   {
      // type must not be null. Matching ignores case, and every other name, including
      // "VPN_TYPE_ANYCONNECT", falls through to the anyconnect value.
      if (type.equalsIgnoreCase("VPN_CERT_TYPE_AUTOMATIC"))
         return Type.VPN_CERT_TYPE_AUTOMATIC.toString();
      else if (type.equalsIgnoreCase("VPN_CERT_TYPE_DISABLED"))
         return Type.VPN_CERT_TYPE_DISABLED.toString();
      else if (type.equalsIgnoreCase("VPN_CERT_TYPE_MANUAL"))
         return Type.VPN_CERT_TYPE_MANUAL.toString();
      else
         return Type.VPN_TYPE_ANYCONNECT.toString();
   }
   
   /**
    * Opens the SamsungEnterpriseVpnConnection file and parses out all entries.
    * @return The readVPNConnectionFile data in an ArrayList
    */
   public ArrayList<SamsungEnterpriseVpnConnection> readVPNConnectionFile()
   {
      FileInputStream fstream = null;
      BufferedReader br = null;
      DataInputStream in = null;
      ArrayList<SamsungEnterpriseVpnConnection> connList = new ArrayList<SamsungEnterpriseVpnConnection>();
      String strLine;
      String [] temp;
      // Load the current connections into an array
      File file = new File(Core.getConfigPath() + File.separator + CONN_FILENAME);
      try 
      {
         // If the file is missing, this constructor throws before the exists check runs, and the
         // catch below returns an empty list.
         fstream = new FileInputStream(Core.getConfigPath() + File.separator + CONN_FILENAME);
         in = new DataInputStream(fstream);
         br = new BufferedReader(new InputStreamReader(in));
         if (file.exists())
         {
            while ((strLine = br.readLine()) != null)
            {
               // The trailing delimiter written by writeVPNConnectionFile leaves an empty last
               // item, which split drops, so "a;;b;;c;;d;;e;;" gives five items. A line with fewer
               // than five throws and ends the loop, but lines already parsed are still returned.
               temp = strLine.split(DELIMITER);
               String certCommonName = temp[0];
               byte[] certHash = Base64.decode(temp[1],Base64.DEFAULT);
               String host = temp[2];
               String name = temp[3];
               String type = temp[4];
               
               // The no-argument constructor also creates a fresh platform object. The parsed
               // values go only into the public fields, so the getters on this wrapper will not
               // return them.
               SamsungEnterpriseVpnConnection conn = new SamsungEnterpriseVpnConnection();
               conn.certCommonName = certCommonName;
               conn.certHash = certHash;
               conn.host = host;
               conn.name = name;
               conn.type = type;
               
               connList.add(conn);
            }
         }
         
      } 
      catch (Exception e)
       {
         // Every failure, not only I/O, lands here and is logged under the IOException label.
         ALog.e("Samsung","IOException: " + e.getMessage());
       }
      finally
      {
         try 
         {
            // fstream is null when opening failed; the resulting NullPointerException is caught
            // and logged below. Closing fstream is enough because the reader wrappers hold no
            // other resource.
            fstream.close();
         }
         catch (Exception e) 
         {
            ALog.e("Samsung","IOException: " + e.getMessage());
         }
         
      }
      
      return connList;
   }
   
   /**
    * Appends the given connection as one line to the SamsungEnterpriseVpnConnection file.
    * @param conn
    */
   public void writeVPNConnectionFile(SamsungEnterpriseVpnConnection conn)
   {
      // Write to the file
      File file;
      FileOutputStream fstream = null;
      DataOutputStream out = null;
      BufferedWriter bw = null;
      file = new File(Core.getConfigPath() + File.separator + CONN_FILENAME);
      
      try 
      {
         // The file is opened in append mode. Each call adds one line, and earlier entries,
         // including duplicates, are kept.
         fstream = new FileOutputStream(file, true);
         out = new DataOutputStream(fstream);
         bw = new BufferedWriter(new OutputStreamWriter(out));
         // A null String field is written as the text "null" and reads back as that text.
         String data = conn.certCommonName + DELIMITER;
         // Base64 output contains no ';', so the hash bytes cannot produce a delimiter.
         data += Base64.encodeToString(conn.certHash,Base64.NO_WRAP) + DELIMITER;
         data += conn.host + DELIMITER;
         data += conn.name + DELIMITER;
         data += conn.type + DELIMITER;
         bw.write(data + "\n");
         bw.flush();
         // The whole written line, host and hash included, goes to the info log.
         ALog.i("Samsung","Write Certificate Info Complete"
                 + System.getProperty("line.separator")
                 + "=======================" + System.getProperty("line.separator")
                 + data);
      } 
      catch (Exception e) 
      {
         ALog.e("Samsung","Exception: " + e.getMessage());
      }
      finally 
      {
         try 
         {
            fstream.close();
         }
         catch (Exception e) 
         {
            ALog.e("Samsung","Exception: " + e.getMessage());
         }
      }
   }
}
