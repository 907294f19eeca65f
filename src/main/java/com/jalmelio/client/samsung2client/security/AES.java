/*
 * Encrypts and decrypts strings with AES, using a key and IV kept in ClientProperties under
 * "Data1" and "Data2". initialize must create them first; until then encrypt returns its input
 * unchanged. encrypt marks its Base64 output with the "!@#" prefix, and decrypt acts only on
 * strings carrying it, so plain and encrypted values can share one store. Both methods return the
 * input instead of throwing on failure.
 */
package com.jalmelio.client.samsung2client.security;

import android.util.Base64;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides convenience methods for encryption and decryption.
 * <p>
 * In order to use, call the <code>encrypt(String data)</code> method and pass in the data you wish to encrypt.  
 * <p>
 * To decrypt data, call the <code>decrypt(String data)</code> method and pass in the data you wish to decrypt.
 */ 
public class AES {
	private static final String TAG = "Security";
	private static final String PREFIX = "!@#";

	/**
	 * Generates and stores a random key and IV if either is missing from the client properties.
	 */
	public static void initialize() {
		String sKey = ClientProperties.get("Data1", null, false);
		String sIV = ClientProperties.get("Data2", null, false); 
		
		// Both values are replaced when either is missing, so data encrypted under an earlier pair
		// no longer decrypts.
		if (sIV  == null || sKey == null) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
	
				UUID keyUUID = UUID.randomUUID();
				String sKeyUUID = keyUUID.toString();

				// An MD5 digest is 16 bytes, so the stored values decode to a 128-bit AES key and
				// a 16-byte IV.
				byte[] EncodedKey = digest.digest(sKeyUUID.getBytes());
				String ServerPart = Base64.encodeToString(EncodedKey, Base64.DEFAULT);

				UUID ivUUID = UUID.randomUUID();
				String sIVUUID = ivUUID.toString();

				byte[] EncodedIV = digest.digest(sIVUUID.getBytes());
				String ClientPart = Base64.encodeToString(EncodedIV, Base64.DEFAULT);

				ClientProperties.set("Data1", ServerPart, false);
				ClientProperties.set("Data2", ClientPart, false); 
			} catch (Exception e) {
				ALog.e(TAG, "InitializeAES: ", e);
			} 
		} 
	}

	public static boolean isAESEncrypted(String data) {
		return (data != null && data.startsWith(PREFIX));
	}
	
	public static String encrypt(String data) {
		// The prefix marks the result as encrypted, to tell it apart from raw data
		final String origData = data;
		// A null input comes back as null, and a missing key or IV leaves the data unprefixed.
		if(data != null) {
			try {
				String sKey = ClientProperties.get("Data1", null, false);
				String sIV = ClientProperties.get("Data2", null, false); 

				if(sKey != null && sIV != null) {
					byte [] bKey = Base64.decode(sKey, Base64.DEFAULT);
					byte [] bIV = Base64.decode(sIV, Base64.DEFAULT); 

					SecretKeySpec SKS = new SecretKeySpec(bKey, "AES");
					IvParameterSpec IVS = new IvParameterSpec(bIV); 

					Cipher encryptor = Cipher.getInstance("AES"); 

					encryptor.init(Cipher.ENCRYPT_MODE, SKS, IVS);
					byte[] encrypted = encryptor.doFinal(origData.getBytes());
	
					// NO_WRAP keeps the output on one line, with no line breaks after the prefix.
					data = PREFIX + Base64.encodeToString(encrypted, Base64.NO_WRAP);
				}
			} catch (Exception e) {
				ALog.e(TAG, "AES.Encrypt:", e);
			}
	
		}
		return data;
	} 
	
	public static String decrypt(String data) {
		final String origData = data;
		try { 
			if(isAESEncrypted(data)) {
				// isAESEncrypted has shown the prefix is at index 0, so this removes exactly its
				// three characters.
				data = data.substring(data.indexOf(PREFIX) + PREFIX.length());
				byte[] src = Base64.decode(data.getBytes(), Base64.DEFAULT);
	
				String sKey = ClientProperties.get("Data1", null, false);
				String sIV = ClientProperties.get("Data2", null, false); 
	
				if(sKey != null && sIV != null) {
					byte [] bKey = Base64.decode(sKey, Base64.DEFAULT);
					byte [] bIV = Base64.decode(sIV, Base64.DEFAULT); 
		
					SecretKeySpec SKS = new SecretKeySpec(bKey, "AES");
					IvParameterSpec IVS = new IvParameterSpec(bIV);
		
					Cipher decryptor = Cipher.getInstance("AES");
					decryptor.init(Cipher.DECRYPT_MODE, SKS, IVS);
					byte[] decrypted = decryptor.doFinal(src);
	
					// new String(byte[]) uses the platform default charset, matching the
					// getBytes() call in encrypt.
					data = new String(decrypted);
				} else {
					data = origData;
				}
			} 
		}catch(Exception e) {
			ALog.e(TAG, "AES.Encrypt:", e);
			// A failed decryption returns the input with its prefix still on.
			data = origData;
		} 
		return data;
	} 
}
