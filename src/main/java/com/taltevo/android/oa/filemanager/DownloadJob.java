/*
 * Downloads a URL into a local file on a thread-pool worker and reports start, progress, finish or
 * error to a listener through Runnables posted to the given Handler. run calls downLoadFile and,
 * when it returns false, deletes the file at the save path before reporting the error.
 * downLoadFile first sends a one-byte Range probe. If the server answers with Content-Range, it
 * fetches the file as up to 100 consecutive ranges written to one stream; otherwise it streams a
 * plain 200 response. Each callback runs on the Handler's thread and is skipped when the listener
 * is null.
 */
package com.taltevo.android.oa.filemanager;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.vendor.modual.attachment.utils.DownLoadThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件Job
 *
 */
public class DownloadJob implements ThreadPool.Job<Object> {

	private static final String TAG = DownloadJob.class.getSimpleName();

	/**
	 * Every notify method posts to this Handler without a null check.
	 */
	private Handler mHandler;
	private String mDownloadUrl;
	private String mLocalSavePath;
	private DownLoadThread.FileDownloadListener mFileDownloadListener;

	@Override public Object run(ThreadPool.JobContext jc) {
		notifyDownloadStart();
		if (downLoadFile(mDownloadUrl, mLocalSavePath)) {
			notifyDownloadFinish();
		} else {
			// Removes the empty or truncated file that downLoadFile created, so a failed download
			// leaves no partial file behind.
			File file = new File(mLocalSavePath);
			if (file.exists()) {
				file.delete();
			}
			notifyDownloadError();
		}

		return null;
	}

	public DownloadJob(Handler handler, String downloadUrl, String localSavePath, DownLoadThread.FileDownloadListener listener) {
		mHandler = handler;
		mDownloadUrl = downloadUrl;
		mLocalSavePath = localSavePath;
		mFileDownloadListener = listener;
	}

	private void notifyDownloadStart() {
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (mFileDownloadListener != null) {
					mFileDownloadListener.onDownloadStart();
				}
			}
		});
	}

	private void notifyDownloadFinish() {
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (mFileDownloadListener != null) {
					mFileDownloadListener.onDownloadFinish();
				}
			}
		});
	}

	private void notifyDownloadError() {
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (mFileDownloadListener != null) {
					mFileDownloadListener.onDownloadError();
				}
			}
		});
	}

	/**
	 * length counts the bytes written so far. On the non-range path, contentLength comes from
	 * getContentLength and may be -1 when the server sends no length.
	 */
	private void notifyDownloadLength(final int length, final int contentLength) {
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (mFileDownloadListener != null) {
					mFileDownloadListener.onDownloadSize(length, contentLength);
				}
			}
		});
	}

	public boolean downLoadFile(String url, String localPath) {
		ELog.d(TAG, "downLoadFile " + url);
		try {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				return false;
			}
			File file = new File(localPath);
			// The mkdirs result is ignored and existence is checked next, so a directory that
			// already exists still passes.
			file.getParentFile().mkdirs();
			if (!file.getParentFile().exists()) {
				return false;
			}
			file.createNewFile();
			URL URL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) URL.openConnection();
			// A server that supports ranges replies "bytes 0-0/total", and total is parsed from
			// the text after the last slash.
			conn.setRequestProperty("Range", "bytes=0-0");
			conn.connect();

			String rang = conn.getHeaderField("Content-Range");
			int length = 0;
			int startPos = 0;
			int endPos = 0;

			if (!TextUtils.isEmpty(rang)) {
				// Range requests supported: download the file in 100 ranges
				int total = Integer.parseInt(rang.substring(rang.lastIndexOf("/") + 1, rang.length()));
				// For example, total 1050 gives patchSize 10 and leftSize 50, so the ranges are
				// 0-9, 10-19 and so on, and the 100th range (i == 99) is 990-1049, which takes in
				// the remainder.
				int patchSize = total / 100;
				int leftSize = total % 100;
				conn.disconnect();
				if (total <= 0 || (patchSize <= 0 && leftSize <= 0)) {
					return false;
				}

				byte[] buf = new byte[8192];
				int i = 0;
				int failureCount = 0;

				try (FileOutputStream fos = new FileOutputStream(file)) {
					// Runs 100 ranges when patchSize > 0, or a single range when the file is under
					// 100 bytes. Ranges are appended in order to one stream, so i advances only
					// after a 206 reply.
					do {
						// Files under 100 bytes have patchSize 0, so one range 0..leftSize-1 is
						// requested and the loop condition ends once that range succeeds.
						if (patchSize == 0) {
							startPos = 0;
							endPos = leftSize - 1;
						} else {
							startPos = patchSize * i;
							endPos = patchSize * (i + 1) - 1;
							if (i == 99) {
								endPos += leftSize;
							}
						}

						conn = (HttpURLConnection) URL.openConnection();
						conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
						conn.connect();
						int code = conn.getResponseCode();

						// Only 206 Partial Content counts as success for a range.
						if (code == 206) {
							failureCount = 0;
							try (InputStream is = conn.getInputStream()) {
								while (true) {
									int numread = is.read(buf);
									if (numread <= 0) {
										break;
									}
									fos.write(buf, 0, numread);
									length += numread;
								}
							}

							i++;
							notifyDownloadLength(length, total);
							conn.disconnect();
						} else {
							// The same range is requested again on the next pass
							if (failureCount >= 3) {
								return false;
							}
							conn.disconnect();
							failureCount++;
						}
					} while (i < 100 && (patchSize != 0 || i == 0));
				}
				SystemClock.sleep(500);

			} else {
				int code = conn.getResponseCode();
				// The server ignored the probe, so a 200 reply on this same connection carries the
				// whole body.
				if (code == HttpURLConnection.HTTP_OK) {
					int total = conn.getContentLength();
					byte[] buffer = new byte[8192];
					try (FileOutputStream fos = new FileOutputStream(file);
						 InputStream is = conn.getInputStream()) {
						while (true) {
							int numread = is.read(buffer);
							if (numread <= 0) {
								break;
							}
							fos.write(buffer, 0, numread);
							length += numread;
							notifyDownloadLength(length, total);
						}
					}
					conn.disconnect();
					SystemClock.sleep(500);
				} else {
					return false;
				}
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public interface FileDownloadListener {
		void onDownloadStart();
		void onDownloadSize(int downloadSize, int totalSize);
		void onDownloadFinish();
		void onDownloadError();
	}

}
