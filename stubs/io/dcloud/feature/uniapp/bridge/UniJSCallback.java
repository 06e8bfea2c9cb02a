// Stand-in for the hybrid-app runtime's plug-in API: hands a method's result back to the page's script.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
	void invoke(Object data);
}
