// Stand-in for the hybrid-app runtime's plug-in API: marks a module method that the page's script may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
	boolean uiThread() default true;
}
