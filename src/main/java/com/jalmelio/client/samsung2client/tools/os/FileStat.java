package com.jalmelio.client.samsung2client.tools.os;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 *
 * File status data which can be exported to and imported from a stream.
 *
 */
public class FileStat extends RWExportable
{

    @Override
    public String toString()
    {
        return "ChkSum: " + m_chksum + " ChkSize: " + m_chksize + " Flags: " + m_flags + " Size: " + m_size + " CRC32: "
                + m_crc32 + " Error: " + m_error + " Count: " + m_count + " Time: "
                + ( m_mTime == null ? "null" : String.valueOf( m_mTime.getTime() ) ) + " HasVersion: "
                + m_hasVersionInfo + " VersionMS: " + m_fileVersionMS + " VersionLS " + m_fileVersionLS;
    }

    /**
     * gets the checksum of the file info
     *
     * @return file info checksum
     */
    public short getChkSum()
    {
        return m_chksum;
    }

    /**
     * sets the checksum of the file info
     */
    public void setChkSum( short v )
    {
        m_chksum = v;
    }

    /**
     * gets the checksum size
     *
     * @return checksum size
     */
    public int getChkSize()
    {
        return m_chksize;
    }

    /**
     * sets the checksum size
     */
    public void setChkSize( int v )
    {
        m_chksize = v;
    }

    /**
     * gets the flags
     *
     * @return flags
     */
    public int getFlags()
    {
        return m_flags;
    }

    /**
     * sets the flags
     */
    public void setFlags( int v )
    {
        m_flags = v;
    }

    /**
     * size of file
     *
     * @return size of file
     */
    public int getSize()
    {
        return m_size;
    }

    /**
     * sets the size
     */
    public void setSize( int v )
    {
        m_size = v;
    }

    /**
     * gets the crc32
     *
     * @return crc32
     */
    public int getCRC32()
    {
        return m_crc32;
    }

    /**
     * sets the crc32
     */
    public void setCRC32( int v )
    {
        m_crc32 = v;
    }

    /**
     * gets the modification time
     *
     * @return modification time
     */
    public Date getMTime()
    {
        return m_mTime;
    }

    /**
     * sets the modification time
     */
    public void setMTime( Date t )
    {
        m_mTime = t;
    }

    /**
     * gets the error
     *
     * @return error
     */
    public int getError()
    {
        return m_error;
    }

    /**
     * sets the error
     */
    public void setError( int v )
    {
        m_error = v;
    }

    /**
     * gets the count
     *
     * @return count
     */
    public int getCount()
    {
        return m_count;
    }

    /**
     * sets the count
     */
    public void setCount( int v )
    {
        m_count = v;
    }

    /**
     * gets has version
     *
     * @return has version
     */
    public byte getHasVersion()
    {
        return m_hasVersionInfo;
    }

    /**
     * sets has version
     */
    public void setHasVersion( byte v )
    {
        m_hasVersionInfo = v;
    }

    /**
     * gets the file version most significant bytes
     *
     * @return file version most significant bytes
     */
    public int getFileVersionMS()
    {
        return m_fileVersionMS;
    }

    /**
     * sets the file version most significant bytes
     */
    public void setFileVersionMS( int v )
    {
        m_fileVersionMS = v;
    }

    /**
     * gets the file version least significant bytes
     *
     * @return file version least significant bytes
     */
    public int getFileVersionLS()
    {
        return m_fileVersionLS;
    }

    /**
     * sets the file version least significant bytes
     */
    public void setFileVersionLS( int v )
    {
        m_fileVersionLS = v;
    }

    private Date m_mTime = null;
    private short m_chksum = 0;
    private int m_chksize = 0;
    private short m_unused1 = 0;
    private int m_flags = 0;
    private short m_unused2 = 0;
    private int m_size = 0;
    private int m_crc32 = 0;
    private int m_error = 0;
    /**
     * Count defaults to 1, not 0.
     */
    private int m_count = 1;
    private byte m_hasVersionInfo = 0;
    private int m_fileVersionMS = 0;
    private int m_fileVersionLS = 0;

    /**
     * Fixed layout of 43 big-endian bytes: short, int, 2 zero bytes, int, 2 zero bytes, int, int,
     * time in seconds, int, int, byte, int, int. importObject must read the same fields in the
     * same order.
     */
    @Override
    public void exportObject( DataOutput out ) throws IOException
    {
        out.writeShort( m_chksum );
        out.writeInt( m_chksize );
        // The reserved shorts are always written as zero; the values read into m_unused1 and
        // m_unused2 are never exported.
        out.writeShort( 0 );
        out.writeInt( m_flags );
        out.writeShort( 0 );
        out.writeInt( m_size );
        out.writeInt( m_crc32 );
        // A null m_mTime is written as 0 seconds, and the sub-second part of a date is lost;
        // importObject always sets a Date.
        exportCTime( out, m_mTime );
        out.writeInt( m_error );
        out.writeInt( m_count );
        // m_hasVersionInfo is the only one-byte field in the layout.
        out.writeByte( m_hasVersionInfo );
        out.writeInt( m_fileVersionMS );
        out.writeInt( m_fileVersionLS );
    }

    /**
     * Reads exactly the 43 bytes exportObject writes; a shorter stream ends in an EOFException.
     */
    @Override
    public void importObject( DataInput in ) throws IOException
    {
        m_chksum = in.readShort();
        m_chksize = in.readInt();
        m_unused1 = in.readShort();
        m_flags = in.readInt();
        m_unused2 = in.readShort();
        m_size = in.readInt();
        m_crc32 = in.readInt();
        m_mTime = importCTime( in );
        m_error = in.readInt();
        m_count = in.readInt();
        m_hasVersionInfo = in.readByte();
        m_fileVersionMS = in.readInt();
        m_fileVersionLS = in.readInt();
    }
}
