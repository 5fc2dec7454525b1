/*
 * Turns an intercepted web request into a response. Image-host URLs go straight to ImageWRScheme.
 * Every other URL is routed through WebResourceScheme.fromScheme, and the chosen strategy is built
 * by reflection and asked to handle the request. Whatever the strategy returns replaces the
 * incoming response; if construction fails, the incoming response is returned unchanged.
 */
package com.taltevo.android.browser.wrscheme;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.impl.ImageWRScheme;

import java.lang.reflect.Constructor;

public class WebResourceSchemeController {
	
	private static final String TAG = WebResourceSchemeController.class.getSimpleName();
	
	public static WebResourceResponse handle(Activity context,
			WebResourceResponse response, String url) {
		
		// The host is matched by suffix, so sub.imagehost.example also qualifies. The path test is
		// a plain prefix, so /images/a.png matches as well as /image/a.png.
		Uri uri = Uri.parse(url);
		// 特殊处理
		if (uri != null
				&& uri.getHost() != null && uri.getHost().endsWith("imagehost.example")
				&& uri.getEncodedPath() != null && uri.getEncodedPath().startsWith("/image")) {
			response = new ImageWRScheme(context, response, url).handle();
		} else {
			Class<? extends WebResourceSchemeStrategyBase> claz = WebResourceScheme.fromScheme(url);

			if (claz != null) {
				WebResourceSchemeStrategyBase schemeImpl = null;
				try {
					// getConstructor finds only a public constructor with exactly these parameter
					// types. A missing one, or a constructor that throws, is caught below and
					// leaves schemeImpl null.
					Constructor<? extends WebResourceSchemeStrategyBase> constructor = claz.getConstructor(Activity.class,
							WebResourceResponse.class,
							String.class);

					schemeImpl = constructor.newInstance(context, response, url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (schemeImpl != null) {
					response = schemeImpl.handle();
				}
			}
		}
		
		return response;
	}
	
}
