/*
 * getResponseFor is called twice per handshake: first with no challenge to get the Type-1 message,
 * then with the server's Type-2 reply to build the Type-3 message. The helpers derive the NTLMv2
 * key from the password and build the client blob from a timestamp and a random client challenge.
 * They then lay out the security-buffer headers, followed by their payloads in the same order.
 */
package com.jalmelio.client.samsung2client.ntlm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * NTLM messages for HTTP authentication, Base64 encoded without the "NTLM " prefix: the Type-1
 * negotiate message, and the Type-3 answer to a server's Type-2 challenge with NTLMv2 responses.
 */
public class NTLM {

	private static final Charset UNICODE = Charset.forName("UTF-16LE");
	private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
	// UNICODE | OEM | REQUEST_TARGET | NTLM | ALWAYS_SIGN | EXTENDED_SESSIONSECURITY | 128 | 56
	private static final int FLAGS = 0xA0088207;
	// offset between the Windows FILETIME epoch and the Java epoch, in 100ns units
	private static final long FILETIME_OFFSET = 116444736000000000L;

	public NTLM() {
	}

	/*
	 * challenge null gives the Type-1 message; otherwise the Base64 Type-2 challenge is answered.
	 */
	public String getResponseFor(String challenge, String user, String password, String workstation,
			String domain) throws Exception {
		if (challenge == null) {
			// 32 bytes: the 8-byte signature, the 4-byte type and the flags at offset 12. The two
			// 8-byte buffer headers after them stay zero.
			ByteBuffer m = header(32, 1);
			m.putInt(FLAGS);
			return Base64.encodeBytes(m.array());
		}
		ByteBuffer c = ByteBuffer.wrap(Base64.decode(challenge)).order(ByteOrder.LITTLE_ENDIAN);
		// Only flags that are both offered here and set by the server are echoed in the Type-3
		// message.
		int flags = c.getInt(20) & FLAGS;
		byte[] serverChallenge = new byte[8];
		c.position(24);
		c.get(serverChallenge);
		byte[] targetInfo = new byte[0];
		// A Type-2 message shorter than 48 bytes has no target-info buffer, and the blob then
		// carries none.
		if (c.limit() >= 48) {
			targetInfo = new byte[c.getShort(40) & 0xFFFF];
			c.position(c.getInt(44));
			c.get(targetInfo);
		}

		byte[] dom = text(domain);
		byte[] usr = text(user);
		byte[] wks = text(workstation);
		byte[] clientChallenge = new byte[8];
		new SecureRandom().nextBytes(clientChallenge);
		byte[] key = ntlmv2Hash(user, password, domain);

		ByteBuffer blob = ByteBuffer.allocate(32 + targetInfo.length).order(ByteOrder.LITTLE_ENDIAN);
		// Blob layout: 8-byte header, 8-byte timestamp, 8-byte client challenge and 4 zero bytes,
		// then the target info. The last 4 of the 32 fixed bytes stay zero after it.
		blob.putInt(0x0101);
		blob.putInt(0);
		// Milliseconds times 10000 gives 100ns units, and adding the offset counts them from the
		// FILETIME epoch. For example, 0 ms becomes exactly FILETIME_OFFSET.
		blob.putLong(System.currentTimeMillis() * 10000 + FILETIME_OFFSET);
		blob.put(clientChallenge);
		blob.putInt(0);
		blob.put(targetInfo);
		// NTv2 response: the 16-byte HMAC of the server challenge plus the blob, followed by the
		// blob itself, so its length is 16 plus the blob length.
		byte[] nt = concat(hmacMD5(key, concat(serverChallenge, blob.array())), blob.array());
		// LMv2 response: the 16-byte HMAC of both challenges followed by the 8-byte client
		// challenge, always 24 bytes.
		byte[] lm = concat(hmacMD5(key, concat(serverChallenge, clientChallenge)), clientChallenge);

		// The trailing empty field fills the session-key buffer header with zero length.
		byte[][] fields = { lm, nt, dom, usr, wks, new byte[0] };
		// 64 = 8 signature + 4 type + six 8-byte buffer headers (48) + 4 flags, so payloads start
		// right after the fixed part.
		int offset = 64;
		ByteBuffer m = header(offset + lm.length + nt.length + dom.length + usr.length + wks.length, 3);
		for (byte[] f : fields) {
			// Length and maximum length are both the payload size. Offsets grow in field order: LM
			// at 64 and, being 24 bytes, NT at 88.
			m.putShort((short) f.length);
			m.putShort((short) f.length);
			m.putInt(offset);
			offset += f.length;
		}
		m.putInt(flags);
		for (byte[] f : fields)
			m.put(f);
		return Base64.encodeBytes(m.array());
	}

	/*
	 * NTOWFv2: HMAC-MD5 keyed with the NT hash (MD4 of the UTF-16LE password) over the upper-case
	 * user name and the domain.
	 */
	static byte[] ntlmv2Hash(String user, String password, String domain) throws Exception {
		byte[] ntHash = new JalmelioMD4().digest(text(password));
		// A null user or domain counts as empty. Locale.ENGLISH keeps the upper-casing the same
		// whatever the device locale is.
		String who = (user == null ? "" : user.toUpperCase(Locale.ENGLISH)) + (domain == null ? "" : domain);
		return hmacMD5(ntHash, text(who));
	}

	private static ByteBuffer header(int size, int type) {
		ByteBuffer m = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		m.put(SIGNATURE);
		m.putInt(type);
		return m;
	}

	private static byte[] text(String s) {
		return s == null ? new byte[0] : s.getBytes(UNICODE);
	}

	private static byte[] hmacMD5(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
