/*
 * Table-driven CRC over polynomial 0x1021: the first constructor fills a static 256-entry table
 * that getCrc then uses to fold bytes into a running value.
 */
package com.jalmelio.client.samsung2client.transport;

public class Crc {

	static int[] m_crctab = null;
	static boolean m_init = false;

    public Crc() {
    	if ( !m_init ){
    		initCrc();
    		m_init = true;
    	}
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /** Calculate a CRC value on a block of data. */
    public int getCrc(int crc, byte [] buf, int size)
    {
    	int retcrc = crc;
    	if ( m_crctab != null ){
            // Consumes exactly size bytes from buf[0], so size must not exceed buf.length.
            for ( int i = 0; size-- != 0; ++i ) {
            	retcrc = m_crctab[((retcrc>>8) ^ buf[i]) & 0xFF] ^ (retcrc<<8);
            }
    	}
        return retcrc;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    void initCrc(){
    	m_crctab = new int[256];
        // Calculate a CRC look-up table for each possible value of the high-order byte.
        for (int cnt=0; cnt<256; ++cnt )
        {
            int crc = cnt << 8;
            for ( int i=0; i<8; ++i){
                // For cnt 1: 0x100 shifts plainly to 0x8000, then the eighth step yields 0x10000 ^
                // 0x1021 = 0x11021, with no 16-bit mask.
                if (( 0x8000 & crc ) > 0 ) {
                    crc = (crc << 1) ^ 0x1021;
                }
                else {
                    crc <<= 1;
                }
            }
            m_crctab[cnt] = crc;
        }
    }

}
