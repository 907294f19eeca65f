/*
 * Turns Motorola entries of a parsed configuration file into broadcasts to MotorolaController. For
 * each of six keys, every value becomes one intent with action DEVICE_ADMIN_MOTO, function 10, and
 * the value under an extra named after the key's last segment. The keys are handled in a fixed
 * order: certificates, EAS, PPTP, L2TP, L2TP IPsec certificate, and L2TP IPsec PSK.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.core.ReadConfigFile;

import java.util.ArrayList;

public class ReadMotoConfig extends ReadConfigFile {
	/**
	 * Used to build the explicit intents; its application context sends them.
	 */
	private Context m_context;

	public ReadMotoConfig(String configFile, Context context) {
		super(configFile);
		m_context = context;
	}

	/**
	 * Absent keys are skipped, and a key with an empty value list sends nothing.
	 */
	@Override
	public void setConfiguration()
	{
		if (hashCombo.containsKey("Motorola.MotoCertCategory.MotoCert")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoCertCategory.MotoCert");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				// The explicit component means only MotorolaController receives the broadcast.
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				// Function 10 is the same for all six kinds, so the receiver can tell them apart
				// only by which extra key is present. For example, two EAS values send two
				// broadcasts, each with one MotoEAS extra.
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoCert", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
		// Same pattern, with the value under the MotoEAS extra.
		if (hashCombo.containsKey("Motorola.MotoEASCategory.MotoEAS")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoEASCategory.MotoEAS");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoEAS", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
		// Same pattern for PPTP profiles, under the MotoPPTPVPN extra.
		if (hashCombo.containsKey("Motorola.MotoVPNCategory.MotoPPTPVPN")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoVPNCategory.MotoPPTPVPN");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoPPTPVPN", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
		// Same pattern for plain L2TP profiles, under the MotoL2TPVPN extra.
		if (hashCombo.containsKey("Motorola.MotoVPNCategory.MotoL2TPVPN")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoVPNCategory.MotoL2TPVPN");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoL2TPVPN", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
		// Same pattern for certificate-based L2TP/IPsec, under the MotoL2TPIPSecCRTVPN extra.
		if (hashCombo.containsKey("Motorola.MotoVPNCategory.MotoL2TPIPSecCRTVPN")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoVPNCategory.MotoL2TPIPSecCRTVPN");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoL2TPIPSecCRTVPN", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
		// Same pattern for preshared-key L2TP/IPsec, under the MotoL2TPIPSecPSKVPN extra.
		if (hashCombo.containsKey("Motorola.MotoVPNCategory.MotoL2TPIPSecPSKVPN")) {
			ArrayList<String> valList = pullFromCombo("Motorola.MotoVPNCategory.MotoL2TPIPSecPSKVPN");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				Intent intentMoto = new Intent(m_context,
						MotorolaController.class);
				intentMoto.setAction("DEVICE_ADMIN_MOTO");
				intentMoto.putExtra("function",
						10);
				intentMoto.putExtra("MotoL2TPIPSecPSKVPN", value);
				m_context.getApplicationContext().sendBroadcast(intentMoto);
			}
		}
	}

}
