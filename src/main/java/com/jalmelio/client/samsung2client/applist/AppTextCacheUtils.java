package com.jalmelio.client.samsung2client.applist;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppTextCacheUtils{
	
	/** Cache text to given file in device application directory */
	public static void cacheTextToFile(Context withContext, String file, String text) throws IOException{
		
		// With no context nothing is written.
		if (withContext == null)
			return;
		
		FileOutputStream output = null;
		try{
			
			// MODE_PRIVATE replaces any existing file of that name.
			output = withContext.openFileOutput(file, Context.MODE_PRIVATE);
			// Default charset, the same one readTextFromFile decodes with.
			output.write(text.getBytes());
			
		}catch (Exception e){
			// Remove the partial file and report the failure to the caller.
			withContext.deleteFile(file);
			throw new IOException(e);
		}finally{
			if (output != null)			
				output.close();
		}
	}
	
	/** Cache text from a stream to given file in device application directory */
	public static void cacheTextToFile(Context withContext, String file, InputStream text) throws IOException{
		
		if (withContext == null)
			return;
		
		FileOutputStream output = null;
		BufferedOutputStream out = null;
		try{
			
			output = withContext.openFileOutput(file, Context.MODE_PRIVATE);
			out = new BufferedOutputStream(output);
            byte[] buffer = new byte[1024];

            int length = 0;

            // The input stream is left open; closing it stays with the caller.
            while ((length = text.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
		}catch (Exception e){
			// Remove the partial file and report the failure to the caller.
			withContext.deleteFile(file);
			throw new IOException(e);
		}finally{
			if (out != null)
				out.close();
			if (output != null)			
				output.close();
		}
	}
	
	/** Read text from given file in device application directory */
	public static String readTextFromFile(Context withContext, String file) throws IOException{
		
		if (withContext == null)
			return null;
		
		// Outside the try, so a missing file throws to the caller instead of returning null.
		InputStream buffer = withContext.openFileInput(file);
		BufferedReader reader = null;
		String readString = null;
		try {
		    reader = new BufferedReader(new InputStreamReader(buffer));
		    // available() only sizes the builder.
		    StringBuilder totalString = new StringBuilder(buffer.available());
		    String tmpString = "";

			// readLine drops the line endings and each is replaced by a newline; the last one is
			// removed after the loop, so "a\nb\n" reads back as "a\nb".
			while ((tmpString = reader.readLine()) != null) {
				totalString.append(tmpString);
				totalString.append("\n");
			}
		    if (totalString != null && totalString.length()>0)
		    	totalString.deleteCharAt(totalString.length()-1);
		    readString = totalString.toString();
		}catch(Exception e){
			//fail silently and continue
		} finally{
			if (reader != null)
				reader.close();
			if (buffer != null)
				buffer.close();
		}
		
		// Null if reading failed part way.
		return readString;
	}

}
