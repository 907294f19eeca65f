package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;

/**
 * <code>PacketConfig</code> is the packet configuration information class.
 */
public class PacketConfig implements GlobalPacketConstants {

	/**
	 * This is set only after every value is read, so a load that throws can be retried.
	 */
	private boolean m_loaded;

	private static final String TAG = "Transport";

	private int m_wsize;

	private int m_psize;

	private int m_minpsize;

	private int m_stimeout;

	private int m_rtimeout;

	private boolean m_crccheck;

	private boolean m_pacedmode;

	private int m_sendpacedsize;

	/**
	 * This is never loaded from properties. It stays 0 until setAltNetMgr is called.
	 */
	private byte m_altNetMgr;

	public PacketConfig() throws IOException {
		this.m_loaded = false;
		loadConfig();
	}

	/**
	 * Load packet configuration from the Jalmelio client properties.
	 * @throws IOException 
	 */
	public void loadConfig() throws IOException {
		// Values load once. Later calls keep the current values, including any changed through the
		// setters.
		if (!this.m_loaded) {

			// This throws instead of using defaults, so the constructor fails too when properties
			// are not ready.
			if (!ClientProperties.Initialized()) {
				throw new IOException("Client Properties are not initialized");
			} else {

				// The second argument is the value used when the key is not found.
				this.m_wsize = ClientProperties.get("pconfig_param_windowsize",
						4, true);
				this.m_psize = ClientProperties.get(
						"pconfig_param_packetsize", 16384, true);

				this.m_minpsize = ClientProperties.get(
						"pconfig_param_minpacketsize", 4096,
						true);

				this.m_stimeout = ClientProperties.get(
						"pconfig_param_sessiontimeout", 120,
						true);

				// The key is looked up exactly as spelled here.
				this.m_rtimeout = ClientProperties.get(
						"pconfig_param_retransmisssiontimeout",
						60, true);

				// retrieve m_pacedmode
				int val = ClientProperties.get("sendbuffer_pacedmode",
						1);

				// Any nonzero value, including a negative one, turns paced mode on. The default of
				// 1 means on.
				if (val == 0) {
					this.m_pacedmode = false;
				} else {
					this.m_pacedmode = true;
				}

				// retrieve m_sendpacedsize
				this.m_sendpacedsize = ClientProperties.get(
						"sendbuffer_paced_packetsize",
						16384, true);

				// CRC checking always starts off. Only setCrcCheck turns it on.
				this.m_crccheck = false;

				this.m_loaded = true;

				ALog.d(TAG, "Loaded PacketConfig: wsize=" + this.m_wsize + ",psize="
						+ this.m_psize + ",stimeout=" + this.m_stimeout
						+ ",rtimeout =" + this.m_rtimeout);
			}

		}
	}

	/**
	 * Set window size.
	 * @param size - Window size
	 */
	public final void setWindowSize(int size) {
		this.m_wsize = size;
	}

	public final void setSessionTimeout(int time) {
		this.m_stimeout = time;
	}

	public final void setPacketSize(int size) {
		this.m_psize = size;
	}

	public final void setRetransmissionTimeout(int time) {
		this.m_rtimeout = time;
	}

	public final void setCrcCheck(boolean check) {
		this.m_crccheck = check;
	}

	public final void setPacedMode(boolean t) {
		this.m_pacedmode = t;
	}

	public final void setSendPacedPacketSize(int s) {
		this.m_sendpacedsize = s;
	}

	/**
	 * returns the current window size.
	 * @return The window size.
	 */
	public final int getWindowSize() {
		return this.m_wsize;
	}

	/**
	 * Returns the current packet size.
	 * @return Packet size.
	 */
	public final int getPacketSize() {
		return this.m_psize;
	}

	/**
	 * Returns the min packet size.
	 * @return Min packet size.
	 */
	public final int getMinPacketSize() {
		return this.m_minpsize;
	}

	/**
	 * Returns the retransmission timeout variable used.
	 * @return Retransmission timeout.
	 */
	public final int getRetransmissionTimeout() {
		return this.m_rtimeout;
	}

	/**
	 * Returns the session timeout.
	 * @return session timeout.
	 */
	public final int getSessionTimeout() {
		return this.m_stimeout;
	}

	public final boolean getPacedMode() {
		return this.m_pacedmode;
	}

	public final int getSendPacedPacketSize() {
		return this.m_sendpacedsize;
	}

	/**
	 * Returns CRC flag.
	 * @return Flag for whether CRC is on. 
	 */
	public final boolean getCrcCheck() {
		return this.m_crccheck;
	}

	public final byte getAltNetMgr() {
		return this.m_altNetMgr;
	}

	public final void setAltNetMgr(byte b) {
		this.m_altNetMgr = b;
	}

}
