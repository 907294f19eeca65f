/*
 * Sends a wait-acknowledge packet through the given handler whenever check runs at least ten
 * seconds after the last send, or after construction. Nothing here schedules check, so callers
 * must call it repeatedly.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.util.Date;

class IdleTimer {
	private static final String TAG = "Requests";
	private static int IDLE_TIMEOUT = 10 * 1000;
	private Date m_lastTime = new Date();
	private PacketHandler m_ph;

	IdleTimer(PacketHandler ph) {
		m_ph = ph;
	}

	void check() {
		Date time_now = new Date();
		if ((time_now.getTime() - m_lastTime.getTime()) >= IDLE_TIMEOUT) {
			// The timestamp is updated before sending, so a failed send is not retried until
			// another full interval has passed.
			m_lastTime = time_now;
			try {
				ALog.d(TAG, "***Sending WaitAcknowledgePacket***");
				Packet pkt = m_ph.newWaitAcknowledgePacket();
				m_ph.sendPacket(pkt);
			} catch (Exception e) {
				ALog.e(TAG,"IdleTime.check" + e.getMessage());
				Core.printStackTrace(e);

			}
		}
	}
}
