/*
 * Implements Encrypt without any key state: setKey and reset do nothing. The cipher works in place
 * on the first iBuffLen bytes of the caller's buffer, and later bytes are untouched.
 */
package com.jalmelio.client.samsung2client.security;

/*
 * Trivial cipher: XORs every byte with 0x37, so decrypting is the same operation.
 */
public class ReallyLameCrypt implements Encrypt
	{
	@Override
	public void setKey(SecKey cypherKey)
		{
		}
	
	@Override
	public void reset(byte[] initVector)
		{
		}
		
	@Override
	public void encrypt(byte[] buff, int iBuffLen) throws Exception
		{
		// Simple XOR
		for (int i = 0; i < iBuffLen; i++)
			{
			buff[i] = (byte)((int)buff[i] ^ (int)(0x37));
			}
		}
	
	@Override
	public void decrypt(byte[] buff, int iBuffLen) throws Exception
		{
		encrypt(buff, iBuffLen);
		}
	
	@Override
	public int type()
		{
		return(3);
		}
	}
