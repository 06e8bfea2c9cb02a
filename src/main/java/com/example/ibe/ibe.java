/*
 * Exposes Bluetooth LE beacon advertising, plus two simple bridge methods, to a uni-app JavaScript
 * layer. openBlue turns on the default adapter and caches it and its advertiser.
 * startAdvertiseWithMajor builds an iBeacon-style manufacturer record from the major, minor,
 * chancel and rein options and starts advertising it. The shared advertisingCallback then reports
 * the outcome to the callback of the latest start call. If openBlue has not run first, starting
 * and stopping answer with code "null".
 */
package com.example.ibe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class ibe extends UniModule {

	String TAG = "ibe";
	private Object context;
	public static int REQUEST_CODE = 1000;

	@UniJSMethod(uiThread = true)
	public void showToast(String str) {
		Toast.makeText(mWXSDKInstance.getContext(), str, Toast.LENGTH_SHORT).show();
	}

	@UniJSMethod(uiThread = true)
	public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
		// Logged at error level with the whole options object appended.
		Log.e(TAG, "testAsyncFunc--23" + options);
		if (callback != null) {
			JSONObject data = new JSONObject();
			data.put("code", "success23");
			callback.invoke(data);
		}
	}

	private BluetoothLeAdvertiser mBluetoothAdvertiser;
	private BluetoothManager mBluetoothManager;
	private BluetoothLeAdvertiser bluetoothLeAdvertiser;

	@UniJSMethod(uiThread = true)
	public void startAdvertiseWithMajor(JSONObject options, UniJSCallback callback) {
		Log.e(TAG, "startAdvertiseWithMajor--" + options);
		// Missing keys read as 0, so an absent major or minor is advertised as zero.
		short major = options.getShortValue("major");
		short minor = options.getShortValue("minor");
		long chancel = options.getLongValue("chancel");
		short txPower = options.getShortValue("rein");

		// Nothing is advertised when no callback is given, because the whole body sits inside this
		// check.
		if (callback != null) {

			JSONObject data = new JSONObject();
			// Falls back to the adapter cached by openBlue, in case the advertiser was not ready
			// when openBlue ran.
			if (bluetoothLeAdvertiser == null && openedAdapter != null) {
				bluetoothLeAdvertiser = openedAdapter.getBluetoothLeAdvertiser();
			}
			if (bluetoothLeAdvertiser == null) {
				data.put("code", "null");
				callback.invoke(data);
				return;
			}
			// Clears any earlier advertisement tied to the same callback object, since starting
			// again with a callback already in use fails.
			bluetoothLeAdvertiser.stopAdvertising(advertisingCallback);
			AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
			settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
			settingsBuilder.setConnectable(true);
			// A timeout of 0 sets no time limit, so advertising runs until stopAdvertising is
			// called.
			settingsBuilder.setTimeout(0);
			settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
			AdvertiseSettings settings = settingsBuilder.build();

			// the last 8 hex digits of the UUID carry the "chancel" value
			UUID proximityUUID = UUID.fromString("FAA50000-1111-ABCD-0123-BE89"+String.format("%08x", chancel));

			// iBeacon-style payload: type, length, UUID, major, minor, tx power byte
			byte[] manufacturerData = new byte[23];
			// The array is sized to fit exactly: two header bytes, sixteen UUID bytes, two for
			// major, two for minor and one for txPower make 23.
			ByteBuffer buffer = ByteBuffer.wrap(manufacturerData);
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.put((byte) 0x02); //ad byte
			buffer.put((byte) 0x15); //ad byte
			// The UUID is written as its two 64-bit halves in big-endian order, so its bytes
			// follow the hex string; for example, chancel 26 makes the UUID end in 0000001a.
			buffer.putLong(proximityUUID.getMostSignificantBits());
			buffer.putLong(proximityUUID.getLeastSignificantBits());
			// For example, major 1 becomes the bytes 0x00 0x01.
			buffer.putShort(major);
			buffer.putShort(minor);
			// Only the low 8 bits of txPower are kept; for example, -59 becomes the byte 0xC5.
			buffer.put((byte) txPower);

			AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
			int manufacturerId = 0xffff;
			dataBuilder.addManufacturerData(manufacturerId, manufacturerData).setIncludeDeviceName(false).setIncludeTxPowerLevel(false);

			AdvertiseData advertiseData = dataBuilder.build();

			// The start result arrives asynchronously through advertisingCallback, which reads
			// this field, so a later call's callback receives the result.
			startCallback = callback;
			bluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertisingCallback);
		}
	}

	private UniJSCallback startCallback;
	private BluetoothAdapter openedAdapter;

	/**
	 * This single instance also identifies the advertisement when stopAdvertising is called, so
	 * both start and stop must pass the same object.
	 */
	public AdvertiseCallback advertisingCallback = new AdvertiseCallback() {
		@Override
		public void onStartSuccess(AdvertiseSettings settingsInEffect) {
			JSONObject data = new JSONObject();
			data.put("code", "success");
			startCallback.invoke(data);
		}

		@Override
		public void onStartFailure(int errorCode) {
			JSONObject data = new JSONObject();
			data.put("code", "fail");
			// errorCode is one of the AdvertiseCallback.ADVERTISE_FAILED_* constants.
			data.put("errorCode", errorCode);
			startCallback.invoke(data);
		}
	};

	@UniJSMethod(uiThread = true)
	public void openBlue(JSONObject options, UniJSCallback callback) {
		if (callback != null) {
			JSONObject data = new JSONObject();
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter.isEnabled()==false){
				// enable() returns before the adapter is actually on.
				bluetoothAdapter.enable();
			}

			openedAdapter = bluetoothAdapter;
			// This can still be null if Bluetooth has not finished turning on after enable();
			// startAdvertiseWithMajor then asks again.
			bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

			// "open" is reported even if the adapter is still turning on.
			data.put("code", "open");
			callback.invoke(data);
		}
	}

	@UniJSMethod(uiThread = true)
	public void stopAdvertising(JSONObject options, UniJSCallback callback) {
		if (callback != null) {
			JSONObject data = new JSONObject();
			// This is null when openBlue never ran or the advertiser could not be obtained.
			if (bluetoothLeAdvertiser!=null){
				bluetoothLeAdvertiser.stopAdvertising(advertisingCallback);
				data.put("code", "success");
			}else{
				data.put("code", "null");
			}
			callback.invoke(data);
		}
	}

}
