/*
 * Serves locally stored JavaScript for pages that embed an injection marker in a request URL.
 * Everything after the marker is treated as a path relative to a fixed folder on external storage.
 * The file is opened with loadJsInputStream only if that path stays inside the folder and exists;
 * otherwise null is returned.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class OfflineWRSchemeCompat extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy{
	
	/**
	 * Routing in WebResourceScheme only checks for the bare name. A URL that contains the name
	 * without the surrounding asterisks therefore reaches this class, finds no token and gets
	 * null.
	 */
	private static final String INJECTION_TOKEN = "**taltevo_injection**";
	private static final String TAG = OfflineWRSchemeCompat.class.getSimpleName();
	
	public OfflineWRSchemeCompat(Activity context, WebResourceResponse response, String url) {
		super(context, response, url);
	}

	@Override
	public WebResourceResponse webResourceIntercept() {

		String target;
		String jsUrl;
		int tokenIndex = url.indexOf(INJECTION_TOKEN);
		if (tokenIndex < 0) {
			return null;
		}
		jsUrl = url.substring(tokenIndex + INJECTION_TOKEN.length(), url.length());
		target = getJsFilePath(jsUrl);
		if (target == null || !new File(target).exists()) {
			return null;
		} else {
			response = new WebResourceResponse(FileUtils.getMimeType(jsUrl)
					, "utf-8", loadJsInputStream(url, target));
			return response;
		}
	}
	
	/**
	 * Returns null, and logs it, when the path is empty, does not name a regular file, or cannot
	 * be opened.
	 */
	private InputStream loadJsInputStream(String tag, String filePath) {
		InputStream inputStream = null;
		if (!Utils.isNullString(filePath)) {
			File file = new File(filePath);

			if (file.exists() && file.isFile()) {
				try {
					inputStream = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} 
		}
		
		if (inputStream == null) {
			ELog.e(TAG, "loadJsInputStream null");
		}
		return inputStream;
	}

	private String getJsFilePath(String jsUrl) {
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/taltevo/Android_CShiDai/";
		String path = baseDir + jsUrl;
		// Same canonical-path containment test as in NarWRScheme. A jsUrl whose .. segments lead
		// outside baseDir makes the lookup return null.
		if (!isInsideDir(new File(baseDir), new File(path))) {
			return null;
		}
		return path;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
