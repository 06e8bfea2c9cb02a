/*
 * Unit tests for the ibe module under Robolectric, each starting from a fresh module and a
 * Bluetooth adapter that is off. Every method reports through one shared callback that stores its
 * argument in got, so assertions compare got's JSON text right after the call they check. The
 * advertising tests call openBlue before the module can start or stop advertising.
 */
package com.example.ibe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class IbeTest {
	ibe module = new ibe();
	JSONObject none = new JSONObject();
	Object got;
	/**
	 * Only the latest result is kept; each call overwrites the previous one.
	 */
	UniJSCallback callback = data -> got = data;

	{
		// The instance initializer runs for each test instance, so the module has the application
		// context before any test body calls it.
		module.setPage(RuntimeEnvironment.getApplication());
	}

	ShadowBluetoothLeAdvertiser openBlue() {
		module.openBlue(none, callback);
		// Returns the shadow so tests can count advertising requests and read the data that was
		// last advertised.
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
	}

	/**
	 * Only major varies; minor 2, chancel 7 and rein -59 stay fixed, so the expected payload
	 * differs only where major does.
	 */
	JSONObject beacon(int major) {
		return JSON.parseObject("{\"major\":" + major + ",\"minor\":2,\"chancel\":7,\"rein\":-59}");
	}

	@Test
	public void showToast() {
		module.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testAsyncFunc() {
		module.testAsyncFunc(none, callback);
		// The serialized text is compared, so keys and values must match exactly.
		assertEquals("{\"code\":\"success23\"}", got.toString());
	}

	@Test
	public void openBlueEnablesTheAdapter() {
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		openBlue();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("{\"code\":\"open\"}", got.toString());
	}

	@Test
	public void startAdvertiseWithMajor() {
		module.startAdvertiseWithMajor(beacon(1), callback);
		// Before openBlue, the test expects start to report code "null".
		assertEquals("{\"code\":\"null\"}", got.toString());
		ShadowBluetoothLeAdvertiser advertiser = openBlue();
		assertEquals(0, advertiser.getAdvertisementRequestCount());
		module.startAdvertiseWithMajor(beacon(9), callback);
		// Two starts in a row, and the later assertion still counts one request.
		module.startAdvertiseWithMajor(beacon(1), callback);
		ShadowLooper.idleMainLooper();
		assertEquals("{\"code\":\"success\"}", got.toString());
		// Calls the module's advertisingCallback directly to drive the failure path; error code 2
		// must come back in errorCode.
		module.advertisingCallback.onStartFailure(2);
		assertEquals("{\"code\":\"fail\",\"errorCode\":2}", got.toString());
		assertEquals(1, advertiser.getAdvertisementRequestCount());
		byte[] data = advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0xffff);
		// The expected payload is fixed byte for byte, so any change to the beacon layout or its
		// field encoding breaks this assertion.
		assertEquals("0215faa500001111abcd0123be890000000700010002c5", HexFormat.of().formatHex(data));
	}

	@Test
	public void stopAdvertising() {
		module.stopAdvertising(none, callback);
		// Stop behaves like start when Bluetooth has not been opened and reports code "null".
		assertEquals("{\"code\":\"null\"}", got.toString());
		ShadowBluetoothLeAdvertiser advertiser = openBlue();
		module.startAdvertiseWithMajor(beacon(1), callback);
		module.stopAdvertising(none, callback);
		assertEquals("{\"code\":\"success\"}", got.toString());
		// After the stop, the shadow counts no running requests.
		assertEquals(0, advertiser.getAdvertisementRequestCount());
	}
}
