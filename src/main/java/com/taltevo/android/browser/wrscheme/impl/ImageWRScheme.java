/*
 * Answers image requests from the image loader's caches. It asks RequestManager to cache the URL
 * on the UI thread, then looks for a decoded bitmap in memory, then for raw bytes on disk. A
 * memory hit is re-encoded as PNG bytes and a disk hit is served as stored. A miss on both returns
 * null.
 */
package com.taltevo.android.browser.wrscheme.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.WebResourceSchemeStrategyBase;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageWRScheme extends WebResourceSchemeStrategyBase implements IWebResourceSchemeStrategy{

	private static final String TAG = ImageWRScheme.class.getSimpleName();
	
	public ImageWRScheme(Activity context, WebResourceResponse response, String url) {
		super(context, response, url);
	}


	@Override
	public WebResourceResponse webResourceIntercept() {
		ELog.e(TAG, "Web-Image-Cache !-------------------------");

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				RequestManager.cache(url);
			}
		};
		
		// When this runs off the UI thread the caching is only posted, so the cache reads below
		// don't wait for it and answer from whatever is already cached.
		context.runOnUiThread(runnable);
		
		Bitmap bitmap = RequestManager.fromCache(url);
		if (null == bitmap) {
			ELog.d(TAG, "--------------- x 内存 缓存未命中");

			//  去磁盘缓存的内容
			byte[] diskcache = RequestManager.fromDiskCache(url);
			if( diskcache != null) {
				ELog.d(TAG, "################# √ 磁盘缓存命中");

				// Disk bytes are returned unchanged, with the MIME type taken from the URL through
				// FileUtils.getMimeType.
				response = new WebResourceResponse(FileUtils.getMimeType(url) , "UTF-8", new ByteArrayInputStream(diskcache));
				return response;
			}else {
				ELog.d(TAG, "--------------- x 磁盘 缓存未命中");
				return null;
			}
		} else {
			ELog.d(TAG, "################ √ 内存 缓存命中 url = " + url);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored by the encoder.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
			byte[] bitmapdata = bos.toByteArray();
			ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
			response = new WebResourceResponse(FileUtils.getMimeType(url), "UTF-8", bs);
			return response;
		}
	}

}
