package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.core.storage.SessStoreBase;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Keeps SessStoreBase entries in memory and persists them to the file named by storeName. Each
 * entry is keyed by its toString value together with its type.
 */
public class SessionStorageFactory
{
	private String m_store;
	private Vector<SessStoreBase> m_internStore ;


	public SessionStorageFactory(String storeName) throws Exception
	{
		m_store = storeName ;
		
		// now check if this is already a saved file
		
		m_internStore = new Vector<SessStoreBase>( ) ;		
		// A missing or unreadable file leaves the store empty and the file re-created empty.
		load( ) ;
	}

	boolean add( SessStoreBase storeObj  )
	{
		// At most one entry per value/type pair is kept; a different object with the same key
		// replaces the old one.
		SessStoreBase exist_ = get( storeObj.toString() , storeObj.type() ) ;
		if( null != exist_ )
		{
			// if this is the object there, do nothing.
			if( exist_ == storeObj ) return true ;
			// if this is a different object, remove the existing object.
			remove( exist_ ) ;
		}
		m_internStore.addElement( storeObj ) ;
		return true ;
	}

	boolean remove( SessStoreBase storeObj  )
	{
		return m_internStore.removeElement( storeObj ) ;
	}

	boolean remove( String name, int type)
	{
		SessStoreBase existObj = get( name, type );
		if ( existObj != null )
			return remove(existObj);
		return false;
	}
	
	SessStoreBase get( String value, int type  )
	{
		int iCount_ = m_internStore.size( ) ;
		for( int i_ = 0 ; i_ < iCount_ ; i_ ++ )
		{
			SessStoreBase sType_ = m_internStore.elementAt( i_ ) ;
			// Linear scan; the first entry whose isEqual and type both match is returned.
			if( sType_.isEqual( value ) && sType_.type() == type  )
			{
				return sType_ ;
			}
		}
		// return nothing
		return null;
	}
	
	public boolean save( ) throws Exception
	{
		ObjectOutputStream out_ = null;
		FileOutputStream fileStore_ = null ;
		try
		{

			int iCount_ = m_internStore.size( ) ;
			// An empty store truncates the file to zero bytes instead of writing a count of 0.
			// Loading that file fails on readInt, which again yields an empty store.
			if ( iCount_ > 0 )
			{
				fileStore_ = new FileOutputStream( m_store ) ;
				out_ = new ObjectOutputStream( fileStore_ ) ;	
				// File layout is the count, then each record, then the whole Vector once more.
				// load reads only the count and the records.
				out_.writeInt( iCount_ );
				for( int i_ = 0 ; i_ < iCount_ ; i_ ++ )
				{
					SessStoreBase sType_ = m_internStore.elementAt( i_ ) ;
					// A null entry aborts the save with an exception; the finally block still
					// closes the streams.
					if ( null != sType_ )
						out_.writeObject( sType_ );
					else
						throw new Exception( "Attempt to write null SessStoreType!" );
				}	
				out_.writeObject(m_internStore);
				out_.flush( );			
				fileStore_.flush( );
			}
			else
			{
				FileOutputStream fos = new FileOutputStream( m_store ) ;
				fos.close();
			}
		}
		finally
		{
			// Closing the object stream also closes the file stream, so the second close has no
			// effect.
			if (out_ != null)out_.close( );
			if (fileStore_ != null)fileStore_.close( );
		}
		return true ;
	}

	
	// load stored session data from file into storeobject.
	// create new object if that file does not exist.
	// if this is a previous version of the session file
	// then we will need to create a new file since our
	// ability to load old records into the current object
	// is not supported so we do not want issues
	
	private void load( )     throws Exception,IOException	
	{
		boolean create = true ;
		try
		{
			SessStoreBase sType_ ;
			int numrec ;
			
			// Cleared first so a reload replaces the entries rather than merging into them.
			m_internStore.removeAllElements();					
			File f = new File( m_store ) ;
			if( f.exists( ) && f.isFile())
			{
				FileInputStream fileStore_ = new FileInputStream( m_store );
				ObjectInputStream in_ = new ObjectInputStream( fileStore_ ) ;
				
				numrec = in_.readInt( );
				for( int i = 0; i < numrec; i++ ){
					sType_ = (SessStoreBase) in_.readObject( ); 
					// Expired entries are skipped here; they stay in the file until the next save
					// rewrites it.
					if ( !sType_.isExpired() )
						m_internStore.addElement( sType_ );
				}
				// store exists, and use it
				create = false ;
			}
		}
		catch ( Exception e )
		{
		}
		// Any read failure leaves create true and truncates the file. Records read before the
		// failure stay in memory.
		if ( create )
		{
			FileOutputStream fos = new FileOutputStream( m_store ) ;
			fos.close();
		}
	}

	/**
	 * Logs the entry count followed by each entry's own dump.
	 */
	void dump( )
	{
		int iCount_ = m_internStore.size( ) ;
		ALog.d( "Session" , "\n\tDumping object store (#entries - " + iCount_ + ")" ) ;
		for( int i_ = 0 ; i_ < iCount_ ; i_ ++ )
		{
			SessStoreBase sType_ = m_internStore.elementAt( i_ ) ;
			ALog.d( "Session" , "\n" ) ; 
			sType_.dump( ) ;
		}
	}
}
