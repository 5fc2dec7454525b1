/*
 * Reads and writes cache files for web resources. Text reads return a whole file as a String, and
 * stream reads hand back an open FileInputStream. Writes create any missing parent directories
 * before replacing a file's contents. Failures are logged or printed and reported as null or false
 * rather than thrown, apart from the exceptions the stream writer lets through. Cache paths join
 * the runtime's cache directory, an identifier and an extension, and the session writes a 200
 * response body to such a path with the stream writer.
 */
package com.taltevo.android.browser.cache.webresource;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebResourceFileUtils {

    private static final String TAG = WebResourceFileUtils.class.getSimpleName();

    /**
     * A path that Utils.isNullString reports as null or empty yields null without touching the
     * file system.
     */
    public static String readFile(String filePath) {
        return Utils.isNullString(filePath) ? null : readFile(new File(filePath));
    }

    public static String readFile(File file) {
        String content = null;

        // A null, missing or unreadable file skips all reading and returns null.
        if (null != file && file.exists() && file.canRead()) {
            BufferedInputStream is = null;
            InputStreamReader isr = null;

            try {
                is = new BufferedInputStream(new FileInputStream(file));
                isr = new InputStreamReader(is);

                // The byte length is used as the char count, and the size test below chooses
                // between a chunked read and a single read into an array of that size.
                int size = (int) file.length();
                int bufsize = 4096;
                int grid = 3;

                // The threshold is 4096 * 3 = 12288, so a 20000-byte file goes through the chunked
                // loop and a 5000-byte file through the single read.
                if (size > bufsize * grid) {
                    int read = -1;
                    char[] buf = new char[bufsize];
                    StringBuilder builder = new StringBuilder(bufsize * grid);

                    // Each pass appends only the count actually returned, so a short final chunk
                    // adds no leftover chars from the reused buffer.
                    while (-1 != (read = isr.read(buf))) {
                        builder.append(buf, 0, read);
                    }
                    content = builder.toString();
                } else {
                    char[] buffer = new char[size];
                    int len = isr.read(buffer);
                    content = new String(buffer, 0, len);
                }
            } catch (Exception e) {
                // Any exception leaves content null, and only the file name is logged, not the
                // full path.
                ELog.e(TAG, "readFile error:(" + file.getName() + ") " + e.getMessage());
            } finally {
                // The buffered stream and the reader are closed in separate try blocks, so a
                // failure closing one still lets the other be attempted.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        ELog.e(TAG, "readFile close error:(" + file.getName() + ") " + e.getMessage());
                    }
                }

                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        ELog.e(TAG, "readFile close error:(" + file.getName() + ") " + e.getMessage());
                    }
                }
            }
        }
        return content;
    }

    public static InputStream readFileInputStream(String filePath) {
        return Utils.isNullString(filePath) ? null : readFileInputStream(new File(filePath));
    }

    public static InputStream readFileInputStream(File file) {
        InputStream inputStream = null;

        // This checks isFile instead of canRead, so a directory returns null. The caller owns the
        // returned stream and must close it.
        if (null != file && file.exists() && file.isFile()) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    public static boolean writeFile(String content, String filePath) {
        boolean result = false;
        // A bare file name has no parent, so getParentFile() returns null; the resulting exception
        // is caught below, logged, and false is returned.
        File file = new File(filePath);
        FileOutputStream fos = null;

        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // An existing file is overwritten from the start, not appended to, and the text is
            // encoded with the platform default charset.
            if (file.exists() || file.createNewFile()) {
                fos = new FileOutputStream(file);
                fos.write(content.getBytes());
                fos.flush();
                result = true;
            }
        } catch (Throwable e) {
            ELog.e(TAG, "writeFile error:(" + filePath + ") " + e.getMessage());
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    ELog.e(TAG, "writeFile close error:(" + filePath + ") " + e.getMessage());
                }
            }
        }
        return result;
    }

    public static boolean writeFile(InputStream inputStream, String filePath) {
        boolean result = false;

        // A null stream returns false at once. The input stream is read to its end but not closed
        // here; the session closes it through WebResourceServer.disconnect.
        if (null != inputStream) {
            File file = new File(filePath);

            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (file.exists() || file.createNewFile()) {
                    FileOutputStream os = new FileOutputStream(file);
                    try {
                        int len = 0;
                        // The copy runs in 2048-byte chunks, and result becomes true only after
                        // the whole stream has been copied and flushed. A read error midway
                        // returns false and can leave a partial file.
                        byte b[] = new byte[2048];

                        while (-1 != (len = inputStream.read(b))) {
                            os.write(b, 0, len);
                        }
                        os.flush();
                        os.close();
                        result = true;
                    } finally {
                        os.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive: "png" counts as an image, but "PNG" and ".png" do not.
     */
    public static boolean isFileExtensionImage(String extension) {
        if (extension != null && (
                extension.equals("png")
                || extension.equals("bmp")
                || extension.equals("jpg")
                || extension.equals("jpeg")
                || extension.equals("gif")
                || extension.equals("webp")
        )) {
            return true;
        }
        return false;
    }

    public static String getResourcePath(String urlIdentifier, String fileExtension) {
        // getCacheDir already ends with a separator, so identifier "ab12" with extension "png"
        // gives <cacheDir>/ab12.png. An empty extension leaves a trailing dot.
        return WebResourceEngine.getInstance().getRuntime().getCacheDir() + urlIdentifier + "." +fileExtension;
    }
}
