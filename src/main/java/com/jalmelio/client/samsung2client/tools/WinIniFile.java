/*
 * Reads and updates Windows-style ini files made of [section] headers and key=value lines,
 * matching section and key names case-insensitively. A lookup scans the file once through readLine
 * and returns the value of the first matching key in the first matching section. Setting or
 * removing a key streams the whole file into a sibling temporary file, changing only the target
 * section, then deletes the ini file and renames the temporary file over it. Both paths share the
 * m_raf field, which each public method opens before readLine uses it and closes before returning.
 */
package com.jalmelio.client.samsung2client.tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WinIniFile
{
    public WinIniFile( String inifile )
    {
        m_fileName = inifile;
        // The temporary copy sits next to the ini file, e.g. "app.ini" gives "app.ini.initmp".
        m_tempfile = inifile + ".initmp";
    }

    public boolean writePrivateProfileString( String sn, String kn, String as )
    {
        return _writePrivateProfileString( sn, kn, as, false );
    }

    public boolean deletePrivateProfileString( String sn, String kn )
    {
        // The empty value is never written: with delval set, matching key lines are dropped and no
        // section or key is added.
        return _writePrivateProfileString( sn, kn, "", true );
    }

    /**
     * Copies the ini file to a temporary file while setting or removing the key,
     * then replaces the ini file with the temporary file.
     */
    public boolean _writePrivateProfileString( String sn,
        String kn, String as, boolean delval )
    {
        StringRef strref = new StringRef();
        boolean writeflag = false;

        try
        {
            boolean secchange = false;
            File f = new File( m_tempfile );
            // RandomAccessFile in "rw" mode does not truncate an existing file, so without this
            // delete, bytes of an older, longer temporary file would remain after the new content.
            if( f.exists() )
                f.delete();
            // Mode "rw" creates the ini file if it is missing, so a write to a new file yields
            // just the appended section and key.
            m_raf = new RandomAccessFile( m_fileName, "rw" );
            m_tFile = new RandomAccessFile( m_tempfile, "rw" );
            boolean eof = readLine( strref );

            while( !eof )
            {
                String str = strref.get();
                // Lines up to and including the target header are copied as read, untrimmed, and
                // always end in CRLF whatever the original line endings were.
                m_tFile.writeBytes( str + "\r\n" );
                str = str.trim();
                if( str != null )
                    if( str.length() > 0 && str.charAt( 0 ) == '['
                        && str.charAt( str.length() - 1 ) == ']' )
                    {
                        String tstr = str.substring( 1, str.length() - 1 );
                        if( tstr.equalsIgnoreCase( sn ) )
                        {
                            // This loop consumes the rest of the file, so only the first section
                            // with this name is edited and later duplicates are copied unchanged.
                            while( !eof )
                            {
                                eof = readLine( strref );
                                str = strref.get().trim();
                                // Past the section (or at the next section header): copy the rest unchanged
                                if( secchange || ( str != null
                                    && str.length() > 0
                                    && str.charAt( 0 ) == '[' ) )
                                {
                                    // The key was not in the section, so it is inserted once, just
                                    // before the next header.
                                    if( writeflag == false && delval == false )
                                    {
                                        tstr = kn + "=" + as + "\r\n";
                                        m_tFile.writeBytes( tstr );
                                        writeflag = true;
                                    }
                                    m_tFile.writeBytes( str + "\r\n" );
                                    // From here on, every remaining line, headers included, is
                                    // copied trimmed without being parsed.
                                    secchange = true;
                                    continue;
                                }
                                if( str == null
                                    || str.length() <= 0
                                    || str.charAt( 0 ) == '[' )
                                {
                                    m_tFile.writeBytes( "\r\n" );
                                    continue;
                                }
                                int no = str.indexOf( '=' );
                                if( no < 0 )
                                {
                                    m_tFile.writeBytes( str + "\r\n" );
                                    continue;
                                }
                                // The name before '=' is not trimmed, so the line "key =v" does
                                // not match kn "key".
                                tstr = str.substring( 0, no );
                                if( tstr.equalsIgnoreCase( kn ) )
                                {
                                    if( delval == false )
                                    {
                                        // The spelling already in the file is kept, e.g. "Port=1"
                                        // with kn "PORT" becomes "Port=" plus as. Every matching
                                        // line in the section is rewritten, and with delval each
                                        // one is left out.
                                        tstr = tstr + "=" + as + "\r\n";
                                        m_tFile.writeBytes( tstr );
                                        writeflag = true;
                                    }
                                }
                                else
                                    m_tFile.writeBytes( str + "\r\n" );
                            }

                            // The section ran to the end of the file without the key, so the key
                            // is appended there.
                            if( writeflag == false && delval == false )
                            {
                                tstr = kn + "=" + as + "\r\n";
                                m_tFile.writeBytes( tstr );
                                writeflag = true;
                            }
                            continue;
                        }
                        else
                        {
                            // The non-matching header was already copied above, so the loop only
                            // advances.
                            eof = readLine( strref );
                            str = strref.get();
                            str = str.trim();
                            continue;
                        }
                    }
                eof = readLine( strref );
                str = strref.get();
                str = str.trim();
            }
            // No matching section existed, so a new section holding the key is appended.
            if( writeflag == false && delval == false )
            {
                String tstr = "[" + sn + "]" + "\r\n";
                m_tFile.writeBytes( tstr );
                tstr = kn + "=" + as + "\r\n";
                m_tFile.writeBytes( tstr );
            }
        }
        catch( IOException e )
        {
            try
            {
                m_tFile.close();
                m_raf.close();
            }
            catch( Exception ex )
            {
            }
            // The ini file is kept as it was when the copy does not complete.
            new File( m_tempfile ).delete();
            // Both handles are closed before the delete, and the caller sees only false, not the
            // exception.
            return false;
        }
        catch( Throwable throwable )
        {
            try
            {
                m_tFile.close();
                m_raf.close();
            }
            catch( Exception exception )
            {
            }
            // Unchecked exceptions and errors propagate after both files are closed. The temporary
            // file is left in place until the next write deletes it.
            throw throwable;
        }

        try
        {
            m_tFile.close();
            m_raf.close();
        }
        catch( Exception e )
        {
        }

        File f1 = new File( m_fileName );
        File f2 = new File( m_tempfile );
        // The original is deleted before the rename, and the method returns whether the rename
        // succeeded.
        f1.delete();
        return f2.renameTo( new File( m_fileName ) );
    }

    public String getPrivateProfileString( String sn, String kn, String ds )
    {
        StringRef strref;
        boolean eof;
        boolean finishflag = false;
        String temp = "";
        strref = new StringRef();
        try
        {
            // Mode "r" fails on a missing file; the IOException is caught and ds is returned.
            m_raf = new RandomAccessFile( m_fileName, "r" );
            strref.set( "" );
            for( eof = readLine( strref ); !eof; eof = readLine( strref ) )
            {
                String str = strref.get().trim();
                if( str.length() > 0 && str.charAt( 0 ) == '[' && str.charAt( str.length() - 1 ) == ']' )
                {
                    String tstr = str.substring( 1, str.length() - 1 );
                    if( tstr.equalsIgnoreCase( sn ) )
                    {
                        finishflag = false;
                        strref.set( "" );
                        // Only the first section with this name is searched; finishflag makes the
                        // outer loop stop once this section ends.
                        for( eof = readLine( strref ); !eof; eof = readLine( strref ) )
                        {
                            str = strref.get().trim();
                            // Next section header ends the search
                            if( str != null && str.length() > 0
                                && str.charAt( 0 ) == '[' )
                            {
                                // A following header means the key is absent; temp still holds "",
                                // so ds is returned.
                                finishflag = true;
                                break;
                            }
                            if( str == null || str.length() <= 0
                                || str.charAt( 0 ) == '[' )
                            {
                                temp = "";
                                continue;
                            }
                            int no = str.indexOf( '=' );
                            if( no < 0 )
                            {
                                temp = "";
                                continue;
                            }
                            temp = str.substring( 0, no );
                            if( temp.equalsIgnoreCase( kn ) )
                            {
                                // The value is everything after the first '=' in the trimmed line,
                                // e.g. "host= x=y  " yields " x=y": the space after '=' stays, and
                                // the trailing spaces were trimmed with the line.
                                temp = str.substring( no + 1 );
                                finishflag = true;
                                break;
                            }
                            temp = "";
                        }

                        if( finishflag )
                            break;
                    }
                }
            }

        }
        catch( IOException e )
        {
            try
            {
                m_raf.close();
            }
            catch( Exception ex )
            {
            }
        }
        catch( Throwable throwable )
        {
            try
            {
                m_raf.close();
            }
            catch( Exception exception )
            {
            }
            throw throwable;
        }

        try
        {
            m_raf.close();
        }
        catch( Exception e )
        {
        }

        // This is an identity test: temp holds the "" literal whenever no key matched, which
        // selects ds.
        return temp == "" ? ds : temp;
    }

    /**
     * Reads the next line into val.
     * @return true at end of file or when reading fails
     */
    boolean readLine( StringRef val )
    {
        // val is cleared so the caller sees "" at end of file.
        val.set( "" );
        boolean status = false;

        try
        {
            long fpl1 = m_raf.getFilePointer();
            long fpl2 = m_raf.length();
            // End of file is detected by position, so the last line comes back with false and the
            // next call returns true.
            if( fpl1 == fpl2 )
            {
                return true;
            }
        }
        catch( IOException io_except )
        {
            return status;
        }
        try
        {
            // RandomAccessFile.readLine turns each byte into one char without charset decoding and
            // strips a trailing \n, \r or \r\n.
            val.set( m_raf.readLine() );
        }
        catch( IOException io_except )
        {
            val.set( "" );
            status = true;
        }
        catch( Exception e )
        {
        }
        return status;
    }

    protected String m_fileName;
    protected String m_tempfile;
    /**
     * readLine and both public methods share this field, and each call reassigns it, so an
     * instance serves one call at a time.
     */
    protected RandomAccessFile m_raf;
    /**
     * Temporary output file, used only while a write is running.
     */
    protected RandomAccessFile m_tFile;
}
