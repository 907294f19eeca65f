package com.jalmelio.client.samsung2client.temdb;

import android.content.Context;

public class ConnectionLogDbFactory {
	/**
	 *  Creates an instance of the TEM Database class.
	 */
	public static ConnectionLogDb NewConnectionLogDb( Context context )
	{
        // Each call builds a new ConnectionLogDbImpl. Nothing is cached here.
        ConnectionLogDbImpl ret = new ConnectionLogDbImpl( context );
        return ret;
	}

}
