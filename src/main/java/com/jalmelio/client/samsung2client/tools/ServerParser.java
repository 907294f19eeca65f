/*
 * Splits a server address into protocol, host part and port, filling in the protocol's default
 * port when none is given. ParseWithDefault does the work and the Parse overloads feed it. Callers
 * read the results through the getters, and getIPAddress trims the port from the stored raw
 * address. Fields persist between calls, so mPort carries over from the constructor or the
 * previous parse unless the new address sets a port.
 */
package com.jalmelio.client.samsung2client.tools;

/**
* Helper class to parse server address to protocol,url and port
*/
public class ServerParser
{
    protected int mProtocol;
    protected String mFullAddress;
    protected String mRawAddress;
    protected int mPort;

    public ServerParser()
    {
        // 0xFFFF marks "no port yet", and ParseWithDefault replaces it with the protocol default.
        mPort = 0xFFFF;
    }

    public void Parse(String sServerAddress, int nPort)
    {
        // This port survives only if the address carries no valid ":port" of its own.
        mPort = nPort;
        Parse(sServerAddress);
    }

    public void Parse(String sServerAddress)
    {
        ParseWithDefault(sServerAddress, Protocol.XNET);
    }

    public void ParseWithDefault(String sServerAddress, int defaultProtocol)
    {
        String sRawAddress;
        int iPos = 0;

        mProtocol = Protocol.NONE;
        mFullAddress = "xnet://";

        if(sServerAddress.length()>="xnet://".length() &&
            sServerAddress.substring(0,"xnet://".length()).equalsIgnoreCase("xnet://"))
        {
            mProtocol=Protocol.XNET;
            iPos="xnet://".length();
            mFullAddress = "xnet://";
        }
        else if(sServerAddress.length()>="xnets://".length() &&
            sServerAddress.substring(0,"xnets://".length()).equalsIgnoreCase("xnets://"))
        {
            mProtocol=Protocol.XNETS;
            iPos="xnets://".length();
            mFullAddress = "xnets://";
        }
        else if(sServerAddress.length()>="http://".length() &&
            sServerAddress.substring(0,"http://".length()).equalsIgnoreCase("http://"))
        {
            mProtocol=Protocol.HTTP;
            iPos="http://".length();
            mFullAddress = "http://";
        }
        else if(sServerAddress.length()>="https://".length() &&
            sServerAddress.substring(0,"https://".length()).equalsIgnoreCase("https://"))
        {
            mProtocol=Protocol.HTTPS;
            iPos="https://".length();
            mFullAddress = "https://";
        }
        else
        {
            if (sServerAddress.length()>="//".length() &&
                sServerAddress.substring(0,"//".length()).equalsIgnoreCase(
                    "//") && sServerAddress.length()>=2)
                iPos=2;
        }

        sRawAddress = sServerAddress.substring(iPos);
        // Only the first ':' counts, and only if something follows it. Everything after it must be
        // a number, so host:8080 gives 8080, while host:8080/path or host:abc fall back to 0xFFFF.
        for(int i=0;i<sRawAddress.length();i++)
        {
            if(':' == sRawAddress.charAt(i) && i<sRawAddress.length()-1)
            {
                try
                {
                    mPort = Integer.parseInt(sRawAddress.substring(i+1));
                } catch(NumberFormatException e)
                {
                    mPort=0xFFFF;
                }
                break;
            }
        }

        mRawAddress = sRawAddress;
        mFullAddress = mFullAddress.concat(mRawAddress);

        if(Protocol.NONE ==mProtocol)
            mProtocol=defaultProtocol;
        // Defaults apply only when no port was parsed or carried over; an unlisted defaultProtocol
        // leaves 0xFFFF.
        if(0xFFFF ==mPort)
        {
            if (mProtocol == Protocol.XNET)
                    mPort= 3007;
            else if (Protocol.XNETS == mProtocol)
                    mPort = 3008;
            else if (Protocol.HTTP == mProtocol)
                    mPort = 80;
            else if (Protocol.HTTPS == mProtocol)
                    mPort = 443;
        }
    }

    public int getProtocol()
    {
        return mProtocol;
    }

    public int getPort()
    {
        return mPort;
    }

    public void setFullAddress(String fullAddress)
    {
        mFullAddress = fullAddress;
    }

    public void setRawAddress(String rawAddress)
    {
        mRawAddress = rawAddress;
    }

    public String getFullAddress()
    {
        return mFullAddress;
    }

    public String getRawAddress()
    {
        return mRawAddress;
    }

    /*
       Parse address string to extract IP / URL
    */
    public String getIPAddress()
    {
        String ret = mRawAddress;
        if (null != ret)
        {
            // indx > 0 leaves a string starting with ':' unchanged; a path after the host is kept.
            int indx = ret.indexOf(":");
            if (indx > 0)
                ret = ret.substring(0, indx);
        }
        return ret;
    }

    public static boolean isServerIpPrefModified(String currentServerIp, String firstServerIp)
    {
        // Compares only the host parts, exactly and case-sensitively, so a change of scheme or
        // port alone returns false.
        ServerParser sp = new ServerParser();

        sp.Parse(firstServerIp);
        @SuppressWarnings("unused")
        String fullAddr1 = sp.getFullAddress();
        String rawAddr1 = sp.getIPAddress();

        sp.Parse(currentServerIp);
        String rawAddr2 = sp.getIPAddress();

        if (rawAddr1.equals(rawAddr2))
            return false;
        else
            return true;
    }

    public class Protocol
    {
                /**
                 * NONE means no scheme was recognised; ParseWithDefault replaces it with the
                 * default protocol before returning.
                 */
                public static final int NONE = -1;
                public static final int XNET = 0;
                public static final int XNETS = 1;
                public static final int HTTP = 2;
                public static final int HTTPS = 3;
    }
}
