/*
 * Runs a plug-in module outside the app runtime under Robolectric. The module class comes from the
 * first plugin of the first native-plugin entry in the asset manifest, is built with its
 * no-argument constructor, and gets the application as its page. Each line of the file named by
 * the `calls` system property is then dispatched to the module by method name. At the end it
 * prints the latest toast and the advertising state the calls left behind.
 */
package com.example.ibe;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.util.HexFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

// Plays the runtime: loads the registered module, hands it a page, then makes each call of -Dcalls (METHOD JSON a line).
@RunWith(RobolectricTestRunner.class)
public class IbeExample {
	@Test
	public void run() throws Exception {
		JSONObject plugin = JSON.parseObject(Files.readString(Path.of("src/main/assets/dcloud_uniplugins.json")))
				.getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
		UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
		module.setPage(RuntimeEnvironment.getApplication());
		for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
			// Splitting with a limit of 2 cuts the line only at its first run of whitespace, so
			// any spaces inside the JSON stay in call[1].
			String[] call = line.trim().split("\\s+", 2);
			UniJSCallback callback = data -> System.out.println(call[0] + " -> " + JSON.toJSONString(data));
			// Every public method with that name and the annotation is invoked, so overloads would
			// each run; a name with no match is skipped without output.
			for (Method method : module.getClass().getMethods()) {
				if (method.getName().equals(call[0]) && method.isAnnotationPresent(UniJSMethod.class)) {
					// The JSON text is converted to whatever type the first parameter declares.
					Object options = JSON.parseObject(call[1], method.getParameterTypes()[0]);
					// A one-parameter method gets only the options; any other gets the printing
					// callback as its second argument.
					method.invoke(module, method.getParameterCount() == 1 ? new Object[] {options} : new Object[] {options, callback});
					// Drains work posted to the main looper so callbacks it fires print before the
					// next line runs.
					ShadowLooper.idleMainLooper();
				}
			}
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
		// A null advertiser leaves no shadow, and the count then reads 0.
		ShadowBluetoothLeAdvertiser device = advertiser == null ? null : shadowOf(advertiser);
		int running = device == null ? 0 : device.getAdvertisementRequestCount();
		// Hex of the last request's manufacturer-specific data under key 0xffff is appended only
		// when the count is non-zero.
		System.out.println("advertising: " + running + (running == 0 ? ""
				: " " + HexFormat.of().formatHex(device.getLastAdvertisingData().getManufacturerSpecificData().get(0xffff))));
	}
}
