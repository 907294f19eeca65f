/*
 * Stores image bytes in app-private files and reads them back, either as bitmap bounds or as
 * drawables, deleting the file whenever writing or decoding it fails. cacheImageToFile copies a
 * stream into the file, getImageSizeFromFile decodes only the dimensions, and readImageFromFile
 * decodes a subsampled drawable. With a null context the methods touch no files, and the two
 * readers return null.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppImageCacheUtils {

	/**
	 * Copies in 1024-byte chunks until read returns -1; any failure deletes the partial file and
	 * rethrows it wrapped in an IOException. The input stream is left open for the caller.
	 */
	public static void cacheImageToFile(Context context, String filename, InputStream inputStream) throws IOException {

		if (context != null) {
			
			FileOutputStream fos = null;
			OutputStream output = null;
			
			try {
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				output = new BufferedOutputStream(fos);
				
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			}
			catch (Exception e) {
				context.deleteFile(filename);
				throw new IOException(e);
			}
			finally {
				// The buffered wrapper is closed before fos so its buffered bytes are flushed into
				// the file first.
				if (output != null) {
					output.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}
	}
	
	public static BitmapFactory.Options getImageSizeFromFile(Context context, String filename) throws IOException {
		return getImageSizeFromFile(context, filename, true);
	}

	public static BitmapFactory.Options getImageSizeFromFile(Context context, String filename, boolean bEnableDensityScaling) throws IOException {
		
		BitmapFactory.Options options = null;
		
		if (context != null) {
			
			options = new BitmapFactory.Options();
	
			boolean bDeleteFile = false;
			
			try {
				options.inPurgeable = true;
				options.inDither = false;
				options.inInputShareable = true;
				// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
				// does not allocate a bitmap.
				options.inJustDecodeBounds = true;	
				options.inScaled = bEnableDensityScaling; // Scale according to display density
				
				InputStream is = context.openFileInput(filename);
				BitmapFactory.decodeStream(is, null, options);
			}
			catch (Exception e) {
				bDeleteFile = true;
			}
			finally {
				// The IOException is thrown from finally only after a failure; otherwise the
				// filled options are returned.
				if (bDeleteFile) {
					context.deleteFile(filename);
					throw new IOException();
				}
			}
		}
		
		return options;
	}

	public static Drawable readImageFromFile(Context context, String filename, int scale) throws IOException {
		return readImageFromFile(context, filename, scale, true);
	}

	public static Drawable readImageFromFile(Context context, String filename, int scale, boolean bEnableDensityScaling) throws IOException {
		
		Drawable returnDrawable = null;
		
		if (context != null) {
			
			boolean bDeleteFile = false;
			
			// This call is outside the try, so a missing file throws FileNotFoundException to the
			// caller and nothing is deleted.
			InputStream is = context.openFileInput(filename);
	
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// For example, a scale of 4 decodes a 400x400 image as 100x100.
				options.inSampleSize = scale;
				options.inPurgeable = true;
				options.inDither = false;
				options.inInputShareable = true;
				options.inScaled = bEnableDensityScaling; // Scale according to display density

				Bitmap returnedBitmap = BitmapFactory.decodeStream(is, null, options);
		
				if (returnedBitmap != null) {
					returnDrawable = new BitmapDrawable(returnedBitmap);
				} else {
					// The file could not be decoded, remove it
					bDeleteFile = true;
				}
	
			} catch (Exception e) {
				bDeleteFile = true;
			} finally {
				if (is != null) {
					is.close();
				}
				// Runs after the stream is closed, so an undecodable file is removed and reported
				// as an IOException.
				if (bDeleteFile) {
					context.deleteFile(filename);
					throw new IOException();
				}
			}
		}
		
		return returnDrawable;
	}

}
