/*
 * Plain holder for a data block's buffer, length, offset and return code.
 */
package com.jalmelio.client.samsung2client.core.request;

class FileBlock {
	byte[] buffer;
	int len;
	int offset;
	int returnCode;
}
