/*
 * Accepts only file names that begin with a fixed prefix, for use with File.list or
 * File.listFiles.
 */
package com.jalmelio.client.samsung2client.applist;

import java.io.File;
import java.io.FilenameFilter;

final class FilenamePrefixFilter implements FilenameFilter{

	final String filenamePrefix;
	FilenamePrefixFilter( String filenamePrefix){
		this.filenamePrefix = filenamePrefix;
	}
	
	public boolean accept(File dir, String name) {
		// The match is case-sensitive, and the directory argument is ignored.
		return name.startsWith( filenamePrefix);
	}
	
}
