/*
 * Static helpers for an offline web cache. download fetches a package over HTTP into a directory,
 * unZip expands it, and deleteCache removes the top-level folders the archive would create. The
 * remaining methods map a scheme URI onto a local resource path and open the file there. Each
 * helper reports failure by returning false or null and printing the error, never by throwing.
 */
package com.taltevo.android.browser.cache;

import android.content.Context;
import android.net.Uri;

import com.taltevo.android.browser.utils.Utiles;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebOfflineCache {

	private static final String TAG = WebOfflineCache.class.getName();

	/**
	 * Returns true only when the server answers 200 and the body is written; any other status, a
	 * blank url or an exception gives false.
	 */
	public static boolean download(String path, String url) {
		ELog.d(TAG, "download, url = "+url);
		boolean downloadSuccess = false;

		if (Utils.isNullString(url))
			return downloadSuccess;

		HttpClient hc = null;
		try {
			hc = new DefaultHttpClient();
			HttpGet hg = new HttpGet(url);
			hg.setHeader("User-agent", StaticUtils.getUserAgent());
			HttpResponse hr = hc.execute(hg);
			int code = hr.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == code) {
				HttpEntity hEntity = hr.getEntity();
				InputStream inputStream = hEntity.getContent();

				File file = new File(path, url.substring(url.lastIndexOf("/")));
				ELog.d(TAG, "downloadFile " + url + " *** "+file.getAbsolutePath());

				downloadSuccess = Utiles.writeToFile(file, inputStream);
				ELog.i(TAG, "downloadFile " + url + " *** " + (downloadSuccess?"成功":"失败"));

				inputStream.close();
			} else {
				ELog.i(TAG, "downloadFile " + url + " *** 失败");
			}
		} catch (Exception e) {
			downloadSuccess = false;
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including after an exception, so
			// the client's connections are released.
			if (hc != null)
				hc.getConnectionManager().shutdown();
		}

		return downloadSuccess;
	}

	/**
	 * Rejects a null or missing file and a directory; success means only that ZipUtil returned
	 * without throwing.
	 */
	public static boolean unZip(File file, String unzipPath) {
		boolean unZipSuccess = false;
		if (file == null || !file.exists() || file.isDirectory())
			return unZipSuccess;

		ELog.d(TAG, "unZip, file = "+file.getAbsolutePath()+", to "+unzipPath);
		try {
			ZipUtil.unZipFolder(file.getAbsolutePath(), unzipPath);
			unZipSuccess = true;
		} catch (Exception e) {
			unZipSuccess = false;
			e.printStackTrace();
		}

		return unZipSuccess;
	}

	/**
	 * Reads the archive's root folder names and deletes each of them under cachePath; errors are
	 * printed and swallowed.
	 */
	public static void deleteCache(File file, String cachePath) {
		ELog.d(TAG, "deleteCache, cachePath = "+cachePath);
		if(file == null || !file.exists() || file.isDirectory() || Utils.isNullString(cachePath))
			return;

		try {
			List<String> rootFolderNames = ZipUtil.getFileRootFolderName(file.getAbsolutePath());
			if (rootFolderNames != null && rootFolderNames.size()>0) {
				for (String rootFolderName : rootFolderNames) {
					if (!Utils.isNullString(rootFolderName)) {
						// A separator is inserted only when neither side supplies one, e.g.
						// "/cache" + "app" gives "/cache/app" while "/cache/" + "app" keeps a
						// single slash.
						File filePath = new File(cachePath+ (!rootFolderName.startsWith(File.separator) && !cachePath.endsWith(File.separator) ? File.separator : "") +rootFolderName);
						FileUtils.delFiles(filePath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String fromLocalId(Context context, String localId) {
		String basePath = FileManager.getResourceFileDir(context).getAbsolutePath() + File.separator;
		return scheme2localDir(localId, basePath);
	}

    public static String scheme2localDir(String schemeURI, String bastPath){
        if(Utils.isNullString(schemeURI))
            return null;

        Uri u = Uri.parse(schemeURI);
        return schemeURI.replace(u.getScheme() + "://" + u.getHost() + "/", bastPath);
    }

	/**
	 * Returns null for a blank path, a missing file or a directory; the caller owns the returned
	 * stream and must close it.
	 */
	public static InputStream loadInputStream(String filePath) {
		InputStream is = null;

		if (Utils.isNullString(filePath))
			return is;

		File file = new File(filePath);
		if (!file.exists() || !file.isFile())
			return is;

		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}
}
