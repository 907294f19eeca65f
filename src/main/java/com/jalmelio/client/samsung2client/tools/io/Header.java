/*
 * Holds a record file's size limits and its first and last record offsets, and measures its own
 * Java-serialized size.
 */
package com.jalmelio.client.samsung2client.tools.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 
 * Header of a record file: size limits and the offsets of the first and last record.
 *
 */
class Header implements Serializable 
{
	private static final long serialVersionUID = 1L;
	int getMaxUserHeaderLen()
	{
	  return  this.maxuserHeaderLen;
	}
	Header(){
	}
	Header( long _maxFileLen, boolean hasUserHeader, int _maxUserHeaderLen ) throws IOException {
		// Rejects, e.g., (100, true, 0) or (50, false, 60). (100, false, 10) passes, and
		// hasUserHeader() then returns true.
		if( _maxFileLen <= 0 || _maxFileLen <= _maxUserHeaderLen || ( hasUserHeader && _maxUserHeaderLen <= 0 ) )
			throw new IOException( "Bad parameters" );
		this.maxuserHeaderLen = _maxUserHeaderLen; 
		this.maxFileLen = _maxFileLen; 
		this.firstRecOffset = -1; 
		this.lastRecOffset = -1;
	}
	/**
	 * Counts the bytes ObjectOutputStream writes for this object, stream header included.
	 * Fixed-width primitive fields keep the count the same whatever their values.
	 */
	int calcHeaderSize() throws IOException{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(this);
        
        return bos.size();
	}
	public String toString()
	{
		return new String("Header: MaxFile: " + maxFileLen + " UserHeader: " + maxuserHeaderLen + " First: " + firstRecOffset + " Last: "+lastRecOffset );
		
	}
	boolean hasUserHeader()
	{ 
	   return maxuserHeaderLen != 0; 
	}
	int maxuserHeaderLen;
	long firstRecOffset;
	long lastRecOffset; 
	long maxFileLen; 
}
