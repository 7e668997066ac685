/*
 * Checks network_check in two ways. The connection check follows the simulated network.
 * getDeviceName capitalizes the maker and leaves it out when the model already begins with it.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvavik.dmt.Utility.network_check;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class NetworkCheckTest extends AppTest {

	@Test
	public void connectedOnlyWhileSomeNetworkIsConnected() {
		network_check check = new network_check(RuntimeEnvironment.getApplication());
		assertTrue(check.isConnectingToInternet());
		offline();
		assertFalse(check.isConnectingToInternet());
	}

	@Test
	public void deviceNameCapitalizesAndDoesNotRepeatTheBrand() {
		ShadowBuild.setManufacturer("abc");
		ShadowBuild.setModel("abc 9");
		// Model "abc 9" already starts with maker "abc", so only the model is capitalized. With
		// model "Z1", the capitalized maker is put in front.
		assertEquals("Abc 9", network_check.getDeviceName(null));
		ShadowBuild.setModel("Z1");
		assertEquals("Abc Z1", network_check.getDeviceName(null));
	}
}
