/*
 * Static helpers that report client facts (current time in FILETIME units, user name, OS,
 * architecture), format times and user names, and convert GUIDs between braced text and a 16-byte
 * array. stringToGUID parses the text fields big-endian, then byteOrderGuid rearranges them into
 * the stored layout. guidToString reads that layout back, so the two round-trip. buildByte and
 * padLeadingWithZeros supply the two-digit hex pieces.
 */
package com.jalmelio.client.samsung2client.tools;

import android.os.Build;

import com.jalmelio.client.samsung2client.core.ClientProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

 public class SystemUtils
 {
     // Current time as Win32 FILETIME (100ns intervals since Jan 1 1601).
     public static long getSystemTimeAsMSFileTime()
     {
         final long EPOCH_DIFFERENCE = 11644473600000L; // milliseconds between Jan 1 1601 and Jan 1 1970.
         long systime = System.currentTimeMillis();

         // One millisecond is 10,000 units of 100 ns, so the epoch gap is scaled the same way; at
         // systime 0 the result is 116444736000000000.
         long msOffset = EPOCH_DIFFERENCE * 10000L;
         long fileTimeTime = systime * 10000L + msOffset;

         return fileTimeTime;
     }
     
     public static String getDateStringFromLong(long time)
     {
       String ret = "";

       // This changes the default locale for the whole process, not just this formatter. The
       // pattern gives month/day/year, 24-hour time and milliseconds in the default time zone.
       Locale.setDefault(Locale.US);
       SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
       Calendar calendar = Calendar.getInstance();
       calendar.setTimeInMillis(time);

       ret = formatter.format(calendar.getTime());
       return ret;
     }
  
     public static String getUserName()
     {
        String user = null;
        try 
        {
           StringBuilder sbValue = new StringBuilder();
           // An empty stored value falls back to the user.name system property; any exception
           // yields "guest" after a debug message.
           ClientProperties.get("default_user", sbValue,""); 
           user = sbValue.toString();
           if (user!=null && user.length()==0)
               user = System.getProperty("user.name");
 
        } 
        catch(Exception e) 
        {
            String emsg = StringRes.load("USERNAME_ERROR") + e;
            SessionLog.DebugMsg(emsg);
            user = "guest";
        }
        return user;
    }
 
    public static String getSystemOS()
    {
        String os = "Android";
 
        return os;
    }
  
    public static String getSystemOSVersion()
    {
        String version = Build.VERSION.RELEASE;
 
        return version;
    }
  
    public static String getSystemArchitecture()
    {
        String arch = System.getProperty("os.arch");
        if (arch == null || arch.length() == 0)
        {
            arch = "Java";
        }
        return arch;
     }
  
  
  // function to convert string guid to byte guid
  public static byte[] stringToGUID(String strGuid)
  {
	  // Accepts only 36 characters (8-4-4-4-12 hex digits with hyphens) or 38 with braces; any
	  // other length returns null before parsing.
	  if(strGuid.length() != 4 * 8 + 4 && strGuid.length() != 4*8+2+4)
	  {
		  return null;
	  }

      byte[] pGuid=null;
      try
      {
          // strip enclosing braces
          strGuid=strGuid.replace("{","");
          strGuid=strGuid.replace("}","");

          StringTokenizer st = new StringTokenizer(strGuid, "-", false);
          
          long data1;
          short data2, data3, data4, data5, data6;
          byte data7, data8;

          String nextToken;
          int state=0;
          pGuid = new byte[16];

          while (st.hasMoreTokens())
          {
            nextToken=st.nextToken();

            switch (state)
            {
             // Fields are stored big-endian at first. For 00112233-4455-6677-8899-aabbccddeeff,
             // bytes 0-7 become 00 11 22 33 44 55 66 77, bytes 8-9 become 99 88, and bytes 10-15
             // become dd cc bb aa ff ee.
             case 0:
                      data1 = Long.parseLong(nextToken, 16);
                      pGuid[3] = (byte)(data1 & 0x000000FF);
                      pGuid[2] = (byte)((data1 & 0x0000FF00) >> 8);
                      pGuid[1] = (byte)((data1 & 0x00FF0000) >> 16);
                      pGuid[0] = (byte)((data1 & 0xFF000000) >> 24);
                      state++;
                      break;
              case 1:
                      data2 = (short)(Integer.parseInt(nextToken, 16) & 0xFFFF);
                      pGuid[5] = (byte)(data2 & 0x00FF);
                      pGuid[4] = (byte)((data2 & 0xFF00) >> 8);
                      state++;
                      break;
              case 2:
                      data3 = (short)(Integer.parseInt(nextToken, 16) & 0xFFFF);
                      pGuid[7] = (byte)(data3 & 0x00FF);
                      pGuid[6] = (byte)((data3 & 0xFF00) >> 8);
                      state++;
                      break;
              case 3:
                      data4 = (byte)(Short.parseShort(nextToken.substring(0, 2), 16) & 0x00FF);
                      pGuid[9] = (byte)data4;
                      data5 = (byte)(Short.parseShort(nextToken.substring(2, nextToken.length()), 16) & 0x00FF);
                      pGuid[8] = (byte) data5;
                      state++;
                      break;
              case 4:
                     // Takes four two-digit pairs from the 12-digit field into bytes 13 down to
                     // 10, then puts the last two pairs into bytes 15 and 14.
                     for (int i=0 ; i < 4 ; i++)
                     {
                                data6 = Short.parseShort(nextToken.substring(0, 2), 16);
                                data6 &= 0x00FF;
                                pGuid[13-i] = (byte)data6;
                                nextToken=nextToken.substring(2, nextToken.length());
                     }
                                data7 = (byte)(Short.parseShort(nextToken.substring(0, 2), 16) & 0x00FF);
                                pGuid[15] = data7;
                                data8 = (byte)(Short.parseShort(nextToken.substring(2, nextToken.length()), 16) & 0x00FF);
                                pGuid[14] = data8;
                                break;
              default: break;
            }
          }

          // Case 4 does not increment state, so it stops at 4 after the fourth field. Fewer
          // fields, or any parse error, return null.
          if(4 != state)
        	  return null;

          // Low endian conversion
          byteOrderGuid( pGuid );
      }
      catch(Exception e)
      {
    	  return null;
      }


      return (pGuid);
  }
  
  // do byte order
  private static void byteOrderGuid( byte[] pGuid )
  {
      byte bval;
      int index;
 
      // Runs two passes ten bytes apart: reverse bytes 0-3 and swap pairs 4-5, 6-7 and 8-9, then
      // reverse 10-13 and swap 14-15. The example above ends as 33 22 11 00 55 44 77 66 88 99 aa
      // bb cc dd ee ff.
      for( int loop=0 ; loop<2 ; loop++ )
      {
          // reverse the four bytes starting at loop*10
          for( int i=loop*10, j=i+3 ; i<j ; i++, j-- )
          {
              bval = pGuid[i];
              pGuid[i] = pGuid[j];
              pGuid[j] = bval;
          }
          // swap neighbouring byte pairs after them
          for( index=loop*10+4 ; 
                      index<((loop==0)?9:15) ; index+=2 )
          {
              bval = pGuid[index];
              pGuid[index] = pGuid[index+1];
              pGuid[index+1] = bval;
          }
      }
  }

  static String buildByte(byte b)
  {
     short newb = Helper.promoteUBYTE(b);
     String s = java.lang.Integer.toHexString(newb);
     // A one-digit hex string gets one leading zero, e.g. "5" becomes "05"; longer strings get a
     // count of zero or less and pass through unchanged.
     s = padLeadingWithZeros(s, 2 - s.length());
     return s;
  }

  public static String guidToString(byte [] pGuid)
  {
	String pStr;
    // Arrays of any other length give null. Bytes are read in the reverse of byteOrderGuid's
    // order, so stringToGUID's output yields the same hex text, lower-cased and in braces.
    if(16 == pGuid.length)
    {
       StringBuffer sb = new StringBuffer("");
       sb.append("{");
       sb.append(buildByte(pGuid[3]));
       sb.append(buildByte(pGuid[2]));
       sb.append(buildByte(pGuid[1]));
       sb.append(buildByte(pGuid[0]));
       sb.append("-");
       sb.append(buildByte(pGuid[5]));
       sb.append(buildByte(pGuid[4]));
       sb.append("-");
       sb.append(buildByte(pGuid[7]));
       sb.append(buildByte(pGuid[6]));
       sb.append("-");
       sb.append(buildByte(pGuid[8]));
       sb.append(buildByte(pGuid[9]));
       sb.append("-");
       sb.append(buildByte(pGuid[10]));
       sb.append(buildByte(pGuid[11]));
       sb.append(buildByte(pGuid[12]));
       sb.append(buildByte(pGuid[13]));
       sb.append(buildByte(pGuid[14]));
       sb.append(buildByte(pGuid[15]));
       sb.append("}");

       pStr = sb.toString();  	   
    }
    else
    {
    	pStr = null;
    }
    return pStr;
  }

  public static String padLeadingWithZeros(String padstr, int count)
  {
        String padded;

        // A count of zero or less returns padstr as is, even null; a null padstr with a positive
        // count gives just the zeros.
        if (count > 0)
        {
           padded = new String("");
           for (int i = 0; i < count; i++)
                padded += "0";
                
                if ( padstr != null )        
                    padded += padstr;
        }
        else
                padded = padstr;
        
        return padded;
  }

  public static String parseUser(String src)
  {
      String usr = src;
      try
      {
          // Returns the last slash-separated token, e.g. "a/b/c" gives "c"; with no slash, or only
          // slashes, src comes back unchanged.
          StringTokenizer st = new StringTokenizer (src, "/", false);
          while (st.hasMoreTokens())
              usr = st.nextToken();
      }
      catch (Exception e)
      {
          usr = src;
      }
      return usr;
  }
}
