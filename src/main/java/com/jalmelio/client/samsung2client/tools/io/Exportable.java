package com.jalmelio.client.samsung2client.tools.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 *
 * Interface for objects which can be written/read directly to/from
 * a stream.
 *
 */
public interface Exportable
{
    /**
     * Method for exporting the object's data to a stream
     * @param outputStream: A stream for the writing operation
     * @exception IOException is thrown if unable to write
     */
    public void exportObject( DataOutput outputStream ) throws IOException;

    /**
     * Method for importing the object's data from a stream.
     * @param inputStream: A stream for the reading operation
     * @exception IOException is thrown if unable to read
     */
    public void importObject( DataInput inputStream ) throws IOException;
}
