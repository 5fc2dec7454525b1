/*
 * Uploads one file to the content server as a multipart POST on a background task, then reports
 * the parsed JSON reply to a callback. call() checks the path, wraps it in a storage object from
 * StorageFactory, and runs uploadStreamInner off the main thread. The worker and onPostExecute
 * share their results through the response and errDesc fields, not through the task's return
 * value. Image files can first be compressed with Luban. Each upload opens a pooled Apache
 * HttpClient lazily and closes it in a finally block, so the client fields last for one request
 * only.
 */
package com.taltevo.android.volley.vendor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.storage.StorageBase;
import com.taltevo.android.volley.vendor.storage.StorageFactory;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ImageUtils;
import com.taltevo.android.volley.vendor.tools.Logger;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.android.volley.vendor.tools.ProgressEntityWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import top.zibin.luban.Luban;

public class UploadRequest {
    private static final String TAG = UploadRequest.class.getName();
    /**
     * Created together with httpClient in openHttpClient and cleared together with it, which the
     * assert in closeHttpClient depends on.
     */
    private HttpContext httpClientContext;
    private CloseableHttpClient httpClient;
    private Gson gson;

    private Context mContext;

    private UploadRestResponse response;

    /**
     * Defaults to true, so image files are compressed unless the caller turns this off.
     */
    private boolean needCompress = true;
    /**
     * Stays null unless setQuality is called, and is passed as it is to Luban's get.
     */
    private Integer quality;
    /**
     * Starts at UPLOAD_LIMIT_SIZE, 1024000, and can be replaced through setLimitSize.
     */
    private long limitSize = UPLOAD_LIMIT_SIZE;
    private String filePath;
    /**
     * Written by the worker with the last exception message or toString, and passed to
     * onUploadFailed when no response was parsed.
     */
    private String errDesc;

    private UploadRestCallback restCallback;

    /**
     * Caller-assigned identifier, held only for getId and setId.
     */
    private int id;

    public UploadRequest(Context context, String filePath, UploadRestCallback callback) {
        this.mContext = context;
        this.filePath = filePath;
        this.restCallback = callback;

        // Each request holds its own Gson from GsonHelper for parsing the upload reply.
        gson = GsonHelper.newGson();
    }

    private final static long UPLOAD_LIMIT_SIZE = 1024000;

    /**
     * 发起上传
     */
    public void call() {
        // A null or empty path logs a warning and returns before any task starts, so neither
        // callback method is called.
        if(TextUtils.isEmpty(filePath)) {
            Logger.w(TAG, "filePath empty!");
            return;
        } else {
            Logger.d(TAG, "upload preparing... filePath = " + filePath);
        }
        // Resolved before the task starts and may be null, which uploadStreamInner reports as a
        // failure.
        final StorageBase storage = StorageFactory.FromFile(filePath);

        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mContext){

            @Override
            protected void onPreExecute(Object context) {
                super.onPreExecute(context);
            }

            @Override
            protected UploadRestResponse doInBackground(Object context, Object... params) {
                // Runs off the main thread and fills response or errDesc before onPostExecute
                // reads them.
                return uploadStreamInner(storage);
            }

            @Override
            protected void onPostExecute(Object context, Object o) {
                // Success is judged only by whether a response was parsed. Otherwise the callback
                // gets the recorded error description.
                if(restCallback != null){
                    if(response != null) {
                        restCallback.onUploadComplete(UploadRequest.this, response);
                    } else {
                        restCallback.onUploadFailed(UploadRequest.this, errDesc);
                    }
                }
                super.onPostExecute(context, o);
            }

        });

    }

    /**
     * Returns the parsed reply or null, and also records the outcome in the response and errDesc
     * fields that onPostExecute reads.
     */
    private UploadRestResponse uploadStreamInner(StorageBase storage) {
        InputStream is = null;
        if(storage == null){
            errDesc = "storage is null!";
            return null;
        }
        // A blank content server setting stops the upload before any stream is opened.
        if (TextUtils.isEmpty(Preferences.getContentServer(mContext))) {
            Logger.w(TAG, "contentServer null!");
            return null;
        }

        try {
            // Image files with compression on are read from Luban's compressed copy; if Luban
            // returns null, no stream is opened. Other files are read straight from storage.
            if(ImageUtils.isFileImage(filePath) && needCompress) {
                File file = Luban.with(mContext).load(new File(filePath)).get(quality);
                if (file != null) {
                    is = new FileInputStream(file);
                }
            } else {
                is = storage.newInputStream();
            }
        } catch (Exception e) {
            // Any failure while compressing or opening the stream is kept as the error text, and
            // the stream stays null.
            errDesc = e.getMessage();
        }

        // Without an input stream, the upload stops here whenever a callback is set.
        if (is == null && restCallback != null) {
            return null;
        } else {
            Logger.d(TAG, "upload start..");
        }

        String contentServer = Preferences.getContentServer(mContext);
        if(!contentServer.contains("://")) {
            Uri uri = Uri.parse("http://" + contentServer);
            contentServer = ((uri.getPort() == 443) ? "https://" : "http://") + contentServer;
        }
        // The token travels in the query string, and the log line below prints the URL without it.
        String url = contentServer + "/upload/" + storage.getUploadType() + "?token="
                + Preferences.getToken(mContext);
        // Used only for the part's file name, so a compressed image is still sent under the
        // original file's name.
        File file = new File(filePath);

        Logger.d(TAG, "url = " + contentServer + "/upload/" + storage.getUploadType());
        CloseableHttpClient imageUploadClient = openHttpClient();
        HttpPost uploadFile = new HttpPost(url);

        // build http
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(Charset.forName("UTF-8"));
        // The stream is sent under the form field name upload_file.
        builder.addBinaryBody("upload_file", is, ContentType.APPLICATION_OCTET_STREAM, file.getName());

        HttpEntity multipart = builder.build();

        // set entity
        ProgressEntityWrapper.ProgressListener pListener = new ProgressEntityWrapper.ProgressListener() {
            @Override
            public void progress(float percentage) {
            }
        };
        // Progress is measured against storage.getTotalLength().
        uploadFile.setEntity(new ProgressEntityWrapper(multipart, pListener,
                storage.getTotalLength()));

        // execute http request and get http response
        CloseableHttpResponse urlRes = null;
        try {
            urlRes = imageUploadClient.execute(uploadFile);
            // The body is read fully as text; the status code is only logged, so any reply whose
            // body parses as JSON counts as success.
            String resStr = EntityUtils.toString(urlRes.getEntity());

            Logger.i(TAG, "got file upload reponse is:" + resStr + ", statusCode = "
                    + urlRes.getStatusLine().getStatusCode());
            // An empty body makes Gson return null, which onPostExecute treats as a failure.
            response = gson.fromJson(resStr, UploadRestResponse.class);
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.toString());
            errDesc = e.toString();
        } catch (JsonSyntaxException e) {
            Logger.d(TAG, e.toString());
            errDesc = e.toString();
        } catch (IOException e) {
            Logger.d(TAG, e.toString());
            errDesc = e.toString();
        } finally {
            // make sure you close the response
            try {
                // The response, the input stream and the client are each closed in their own
                // guard, so one failing close does not skip the others.
                if (urlRes != null) {
                    urlRes.close();
                }
            } catch (IOException e) {
                Logger.d(TAG, e.toString());
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.d(TAG, e.toString());
            }
            closeHttpClient();
        }

        return response;
    }

    private boolean isHttpClientOpen() {
        return httpClient != null;
    }

    private void closeHttpClient() {
        if (httpClient != null) {
            // Holds because openHttpClient always sets both fields together.
            assert httpClientContext != null;
            try {
                httpClient.close();
                // The fields are cleared only after a successful close; if close throws, they stay
                // set and the next openHttpClient returns that same client.
                httpClient = null;
                httpClientContext = null;
            } catch (IOException e) {
                Logger.w(TAG, "Unalbe to close" + e.toString()) ;
            }
        }
    }

    /**
     * Lazily builds a pooled client. Each upload closes it when done, so the next upload builds
     * a new one.
     */
    private CloseableHttpClient openHttpClient() {
        // Reuses the client while it is still set.
        if ( isHttpClientOpen() ) {
            return httpClient;
        }

        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        httpClient = HttpClients.custom().setConnectionManager(cm).build();
        httpClientContext = HttpClientContext.create();

        if(httpClient == null)
            throw new RuntimeException("Unable to create HttpClient object");

        return httpClient;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }
}
