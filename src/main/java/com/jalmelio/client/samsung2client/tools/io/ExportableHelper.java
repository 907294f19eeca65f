package com.jalmelio.client.samsung2client.tools.io;

import com.jalmelio.client.samsung2client.tools.Helper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 *
 * Class with helper functions for reading/writing data to a stream.
 *
 */
public class ExportableHelper
{
    /**
     *
     * Method for export string with length. The length is written as a 2-byte value.
     * @param outputStream: A stream for the writing operation
     * @param s : string to write
     * @exception IOException is thrown if unable to write
     */
    public static void exportStringBytesWithLen( DataOutput outputStream, String s ) throws IOException
    {
        // Measure string and export it
        if ( s == null )
            outputStream.writeShort( 0 );
        else
        {
            // The char count is written as the byte count: writeBytes keeps only the low byte of
            // each char, and writeShort keeps the low 16 bits of the length. The import decodes
            // UTF-8, so only ASCII text comes back unchanged.
            outputStream.writeShort( s.length() );
            outputStream.writeBytes( s );
        }
    }

    /**
     *
     * Import string which was exported by exportStringBytesWithLen method. It imports (reads)
     * the string and 2 bytes of the length
     * @param inputStream: A stream for the reading operation
     * @return the read string
     */
    public static String importStringBytesWithLen( DataInput inputStream ) throws IOException
    {
        // readShort is signed, so a length field of 0x8000 or above reads as negative. Like 0, it
        // yields an empty string without consuming any bytes.
        int length = inputStream.readShort();
        String s;

        if ( length > 0 )
        {
            byte[] buffer = new byte[length];

            for( int i = 0; i < length; i++ )
                buffer[i] = inputStream.readByte();
            s = new String( buffer, "UTF-8" );
        }
        else
            s = new String();

        return s;
    }

    /**
     * Imports a String without its size.
     * @param in The stream with the string
     * @param length The length of the string
     * @return The String
     * @throws IOException
     */
    public final static String importStringBytes( DataInput in, int length ) throws IOException
    {
        boolean expandable = false;
        final int increment = 128;

        /*
         * Note: if length is 0 an empty string is returned and nothing is read.
         * If length is < 0 then the string must end with a zero byte and we need
         * to read until we encounter a zero byte.
         *
         * Therefore: if length is < 0, set length=increment, set expandable=true and
         * we will continue reading the string, and expand the buffer to place the
         * string in by increment bytes, until we find the zero byte.
         */

        if ( length < 0 )
        {
            // In terminated mode the buffer starts at 128 bytes and grows by 128, so a 200-byte
            // string ends up in a 256-byte buffer. The zero byte is consumed but not stored.
            length = increment;
            expandable = true;
        }

        if ( length > 0 )
        {
            // With a fixed length, a zero byte ends the text early and the remaining bytes are
            // skipped below, so exactly length bytes are consumed. For example, length 8 holding
            // "abc" and a zero reads 4 bytes in the loop and skips 4.
            byte bytes[] = new byte[length];

            int i = 0;
            while ( i < length || expandable )
            {
                byte b = in.readByte();
                if ( b == 0 )
                    break;
                else
                {
                    // Shared code to expand buffer if allowed
                    if ( ( i == bytes.length ) && expandable ) // Avoid unnecessary method overhead
                    {
                        // Create larger buffer.
                        length += increment;
                        byte nb[] = new byte[length];

                        // Copy old data to new buffer.
                        System.arraycopy( bytes, 0, nb, 0, bytes.length );
                        bytes = nb;
                    }

                    // Place read byte to desired index.
                    bytes[i] = b;
                }

                i++;
            }

            if ( !expandable )
            {
                // The skip starts at i + 1 because the zero byte at index i was already read; when
                // no zero byte was found, i equals length and nothing is skipped.
                for( int j = i + 1; j < length; j++ )
                    in.readByte(); // Read the rest b/c we assume there are padding bytes
            }

            // Only the i bytes before the terminator are decoded, as UTF-8.
            return new String( bytes, 0, i, "UTF-8" );
        }
        else
            return new String();
    }

    /**
     * Exports a String without its length. length is is extended with zero if string is shorter than length
     * @param out The stream to write the string
     * @param s The String to write (or null)
     * @param length the length of the string
     * @throws IOException
     */
    public final static void exportStringBytes( DataOutput out, String s, int length ) throws IOException
    {
        // A null string writes length zero bytes, or nothing when length is 0 or negative.
        if ( s == null )
            writeFiller( out, length, 0 );
        else
        {
            // If length 0 just export string. If length < 0 then export string plus zero terminator
            int len = length;
            if ( length == 0 )
                len = s.length();
            else if ( length < 0 )
                len = s.length() + 1;

            // The check comes before any write, so a string that is too long leaves the stream
            // untouched. For example, "ab" with length 5 writes a, b and three zeros.
            if ( s.length() > len )
                throw new IOException( "String too long" );

            out.writeBytes( s );

            if ( len > s.length() )
            {
                // Write zero rest of string as padding
                for( int i = s.length(); i < len; i++ )
                    out.writeByte( 0 );
            }
        }
    }

    /**
     * Exports a String without its length and adds a 0 terminator. Length is extended with zero if string is shorter than length
     * @param out The stream to write the string
     * @param s The String to write (or null)
     * @param length The length of the string without the zero byte. length is extended with zero b/c if string is shorter
     * @throws IOException
     */
    public final static void exportStringBytesWithNull( DataOutput out, String s, int length ) throws IOException
    {
        // A null string writes only length zero bytes with no terminator, one byte fewer than for
        // a non-null string.
        if ( s == null )
            writeFiller( out, length, 0 );
        else
        {
            // If length 0 just export string. If length < 0 then export string plus zero terminator
            int len = length;
            // The terminator comes after the padded field, so the field takes len + 1 bytes. With
            // length -1, "ab" becomes a, b and two zeros.
            if ( length == 0 )
                len = s.length();
            else if ( length < 0 )
                len = s.length() + 1;

            if ( s.length() > len )
                throw new IOException( "String too long" );

            out.writeBytes( s );

            if ( len > s.length() )
            {
                // Write zero rest of string as padding
                for( int i = s.length(); i < len; i++ )
                    out.writeByte( 0 );
            }

            // Append zero terminator
            out.writeByte( 0 );
        }
    }

    /**
     * Imports a C-Time value
     * @param in The stream to read the value
     * @return date/time value
     * @throws IOException
     */
    public final static Date importCTime( DataInput in ) throws IOException
    {
        Date d = new Date();

        int ctime = in.readInt();
        // Seconds become milliseconds; 1000L keeps the product in long.
        d.setTime( Helper.promoteUINT( ctime ) * 1000L );

        return d;
    }

    /**
     * Exports a C-Time value
     * @param outputStream The stream to write the time
     * @param d the date/time
     * @throws IOException
     */
    public final static void exportCTime( DataOutput outputStream, Date d ) throws IOException
    {
        long time_t;

        if ( d == null )
            d = new Date( 0 );
        // Milliseconds are truncated to whole seconds (1500 ms gives 1), and the cast keeps the
        // low 32 bits. A null date writes 0.
        time_t = d.getTime() / 1000;
        outputStream.writeInt( (int)time_t );
    }

    /**
     * Writes some filler data to a stream
     * @param outputStream The stream that gets the filler
     * @param len The number of bytes which needs to be filled
     * @param value Value for the filling
     * @throws IOException
     */
    public final static void writeFiller( DataOutput outputStream, int len, int value ) throws IOException
    {
        if ( len > 0 )
        {
            // Only the low byte of value is used, and len of 0 or less writes nothing.
            byte[] filler = new byte[len];
            for( int i = 0; i < len; i++ )
                filler[i] = (byte)value;
            outputStream.write( filler, 0, len );
        }
    }

    /**
     * Reads some filler data from a stream
     * @param inputStream The stream that gets the filler
     * @param len The number of bytes which needs to be filled
     * @throws IOException
     */
    public final static void readFiller( DataInput inputStream, int len ) throws IOException
    {
        // At end of input skipBytes may skip fewer than len bytes without throwing.
        inputStream.skipBytes( len );
    }

}
