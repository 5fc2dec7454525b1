/*
 * A worker thread that downloads one URL into a local file and reports start, progress, and finish
 * or error to a listener. run calls downLoadFile, which first probes the server with a one-byte
 * range request. If the reply carries Content-Range, the file is fetched in up to 100 consecutive
 * ranged requests appended to one stream; otherwise a plain 200 reply is streamed whole. On
 * failure, run deletes the partial file before the error callback. Every callback is posted to the
 * given Handler, so callbacks run on that handler's thread in the order they were posted.
 */
package com.taltevo.android.vendor.modual.attachment.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevo.android.developer.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {

    private static final String TAG = DownLoadThread.class.getSimpleName();

    private String mDownloadUrl;
    private String mLocalSavePath;
    private Handler mHandler;
    /**
     * May be null; each notify method checks it on the handler thread and skips the callback if
     * so.
     */
    private FileDownloadListener mFileDownloadListener;

    public DownLoadThread(Handler mHandler, String downloadUrl, String localSavePath, FileDownloadListener fileDownloadListener) {
        this.mHandler = mHandler;
        mDownloadUrl = downloadUrl;
        mLocalSavePath = localSavePath;
        mFileDownloadListener = fileDownloadListener;
    }

    @Override
    public void run() {
        // Posted before any network work, so it reaches the handler ahead of any progress post.
        notifyDownloadStart();
        boolean result = downLoadFile(mDownloadUrl, mLocalSavePath);
        if (result) {
            notifyDownloadFinish();
        } else {
            // Removes the empty or partial file that downLoadFile may have created, so a failed
            // download leaves no file behind.
            File file = new File(mLocalSavePath);
            if(file.exists()){
                file.delete();
            }
            notifyDownloadError();
        }
    }

    private void notifyDownloadStart(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadStart();
                }
            }
        });

    }

    private void notifyDownloadFinish(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadFinish();
                }
            }
        });
    }

    private void notifyDownloadError(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadError();
                }
            }
        });
    }

    private void notifyDownloadLength(final int length, final int totalSize){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadListener != null) {
                    mFileDownloadListener.onDownloadSize(length, totalSize);
                }
            }
        });
    }

    public boolean downLoadFile(String downloadUrl, String localSavePath){
        ELog.d(TAG, "downLoadFile "+downloadUrl);
        try {
            // Fails whenever external storage is not mounted, wherever localSavePath points.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                return false ;
            }
            File saveFile = new File(localSavePath);
            saveFile.getParentFile().mkdirs(); // 先创建所需的目录
            // mkdirs also returns false when the directory already exists, so existence is checked
            // instead of its result.
            if(!saveFile.getParentFile().exists()) {
                return false;
            }
            // Creates an empty file up front; the FileOutputStream opened later truncates and
            // rewrites it.
            saveFile.createNewFile();
            URL url = new URL(downloadUrl);

            //创建连接
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // A one-byte probe: a server that honours ranges answers with a Content-Range header
            // holding the total size, and any other reply leads to the single-request branch.
            conn.setRequestProperty("Range", "bytes=0-0");
            conn.connect();
            String contentRange = conn.getHeaderField("Content-Range");
            if(!TextUtils.isEmpty(contentRange)) {
                // Takes the total after the slash, e.g. "bytes 0-0/12345" gives 12345, split as
                // 123 bytes per chunk with 45 left over; an unknown total ("*") fails the download.
                int maxLength = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/")+1, contentRange.length()));
                int perLength = maxLength / 100;
                int lastEnd = maxLength % 100;
                int readLen = 0;
                // The probe is closed here; each chunk opens its own connection.
                conn.disconnect();

                if(maxLength <= 0 || (perLength <= 0 && lastEnd <= 0)) {
                    return false;
                }
                FileOutputStream fos = new FileOutputStream(saveFile);
                byte[] buf = new byte[8192];

                int loadIndex = 0;
                // Counts consecutive non-206 replies for the current chunk and resets after each
                // successful chunk.
                int maxReTryConnCount = 0;

                // Download in 100 ranged chunks; files under 100 bytes are fetched in a single range
                do {
                    int startIndex;
                    int end;
                    // For a 50-byte file perLength is 0 and lastEnd is 50, so the one request is
                    // bytes=0-49.
                    if(perLength == 0) {
                        startIndex = 0;
                        end = lastEnd - 1;
                    } else {
                        startIndex = loadIndex*perLength;
                        end = (loadIndex+1)*perLength - 1;
                        // The last chunk absorbs the remainder: for 12345 bytes, chunk 99 requests
                        // bytes=12177-12344, ending at the file's final byte.
                        if(loadIndex == 99) {
                            end += lastEnd;
                        }
                    }
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestProperty("Range", "bytes="+startIndex+"-"+end);
                    conn.connect();

                    int mReturnCode = conn.getResponseCode();
                    // Only 206 is accepted; any other code, 200 included, counts as a failed
                    // attempt and the same range is requested again.
                    if(mReturnCode == HttpURLConnection.HTTP_PARTIAL) {
                        maxReTryConnCount = 0;
                        InputStream is = conn.getInputStream();
                        int numread = 0;
                        // Chunks are written to one stream in request order, so bytes land in the
                        // file in range order.
                        while ((numread = is.read(buf)) > 0 ) {
                            fos.write(buf, 0, numread);
                            readLen += numread;
                        }
                        is.close();
                        loadIndex++;

                        // readLen is the running total across all chunks, not this chunk's size.
                        notifyDownloadLength(readLen, maxLength);
                        conn.disconnect();
                    } else {
                        // After failures counted 0, 1 and 2 the chunk is retried, and a fourth
                        // consecutive failure ends the download, so each chunk gets at most four
                        // attempts.
                        if(maxReTryConnCount >= 3)
                            return false;
                        conn.disconnect();
                        maxReTryConnCount++;
                    }
                } while(loadIndex < 100 && (perLength != 0 || loadIndex == 0));
                fos.close();
                // Holds the thread half a second, so run's finish post comes that long after the
                // last progress post.
                SystemClock.sleep(500);
            } else {
                // conn is still the probe connection here; without Content-Range the server must
                // answer it with 200 and the whole body.
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {

                    // HttpURLConnection returns -1 when the length is unknown, and that value is
                    // passed on as totalSize.
                    int fileSize = conn.getContentLength();
                    FileOutputStream fos = new FileOutputStream(saveFile);
                    byte[] buf = new byte[8192];
                    int readLen = 0;
                    int downLoadSize = 0;
                    InputStream is = conn.getInputStream();
                    while ((readLen = is.read(buf)) > 0 ) {
                        fos.write(buf, 0, readLen);
                        downLoadSize += readLen;
                        // Posts progress after every buffer read, so at most one post per 8192
                        // bytes.
                        notifyDownloadLength(downLoadSize, fileSize);
                    }
                    is.close();
                    fos.close();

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

    /**
     * onDownloadSize receives the cumulative bytes written and the total size reported by the
     * server.
     */
    public interface FileDownloadListener {
        void onDownloadStart();

        void onDownloadFinish();

        void onDownloadError();

        void onDownloadSize(int loadSize, int totalSize);
    }
}
