/*
 * Central list of the app's storage folders, all relative to PATH_ROOT, with helpers that resolve
 * them to File objects through FileUtils.getDir. ClearCache wipes those folders plus the app's
 * internal and external cache directories, and resets the stored JS cache version and disclaimer
 * flag. The recursive deletion is done by clearCacheFolder, which compares each file's
 * modification time with a cutoff. createImagePath builds a time-stamped picture path under
 * external storage.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Relative to a storage root; each folder constant appends to it, e.g. PATH_AVATAR is
     * "taltevo/Android_CShiDai/avatar/". PATH_FILES has no trailing slash, unlike the others.
     */
    public static final String PATH_ROOT = "taltevo/Android_CShiDai/";
    private static final String PATH_AVATAR = PATH_ROOT + "avatar/";
    private static final String PATH_TEMP_FILE = PATH_ROOT + "temp/";
    public static final String PATH_CRASH_FILE = PATH_ROOT + "crash/";
    private static final String PATH_VOICE_FILE = PATH_ROOT + "voice/";
    private static final String PATH_DEVELOPER_FILE = PATH_ROOT + "developer/";
    private static final String PATH_CACHE_PICTURE = PATH_ROOT + "cache_pictures/";
    private static final String PATH_WEB_FILE = PATH_ROOT + "web/";
    private static final String PATH_LOG = PATH_ROOT + "log/";
    private static final String PATH_RESOURCES = PATH_ROOT + "resources/";
    public static final String PATH_FILES = PATH_ROOT + "files";

    /**
     * 创建根目录文件夹
     **/
    public static void createRootFile() {
        // Folders are only created when external storage is mounted; otherwise nothing happens.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            FileUtils.mkdirs(root, PATH_ROOT);
            FileUtils.mkdirs(root, PATH_FILES);
        }
    }

    public static File getAvatarFile(Context context, String fileName) {
        return new File(FileUtils.getDir(context, PATH_AVATAR), fileName);
    }

    public static File getCachePicFile(Context context, String url) {
        // The URL's String hashCode becomes the file name, e.g. "abc" gives "96354"; a negative
        // hash gives a name such as "-12345".
        String fileName = String.valueOf(url.hashCode());
        return new File(FileUtils.getDir(context, PATH_CACHE_PICTURE), fileName);
    }

    public static File getTempFile(Context context, String fileName) {
        return new File(getTempFileDir(context), fileName);
    }

    public static File getTempFileDir(Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }

    public static File getCrashFileDir(Context context) {
        return FileUtils.getDir(context, PATH_CRASH_FILE);
    }

    public static File getVoiceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }

    public static File getFilesDir(Context context) {
        return FileUtils.getDir(context, PATH_FILES);
    }

    public static File getDeveloperFileDir(Context context) {
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

    public static File getWebFileDir(Context context) {
        return FileUtils.getDir(context, PATH_WEB_FILE);
    }

    public static File getResourceFile(Context context, String fileName) {
        return new File(getResourceFileDir(context), fileName);
    }

    public static File getResourceFileDir(Context context) {
        return FileUtils.getDir(context, PATH_RESOURCES);
    }

    public static String getLogFolder(Context context) {
        return FileUtils.getDir(context, PATH_LOG).getAbsolutePath();
    }

    /**
     * Returns true only when every step completes; the first exception skips the remaining steps
     * and the method returns false.
     */
    public static boolean ClearCache(Context context) {
        boolean flag = false;
        try {
            FileUtils.clearChildFile(PATH_AVATAR);
            FileUtils.clearChildFile(PATH_TEMP_FILE);
            FileUtils.clearChildFile(PATH_CACHE_PICTURE);
            FileUtils.clearChildFile(PATH_CRASH_FILE);
            FileUtils.clearChildFile(PATH_VOICE_FILE);
            FileUtils.clearChildFile(PATH_DEVELOPER_FILE);
            FileUtils.clearChildFile(PATH_RESOURCES);
            FileUtils.clearChildFile(PATH_FILES);
            SharedPreferenceManager.saveJsCacheVersion(context,"");
            clearAppCache(context);
            FileUtils.delFiles(context.getExternalCacheDir());
            // 一键清除app缓存时要将免责声明接受的状态清掉
            LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");
            flag = true;
        } catch (Exception e) {}
        return flag;
    }

    private static void clearAppCache(Context context){
        // The current time is the cutoff, so every file last modified before this moment is
        // deleted; each folder gets its own fresh timestamp.
        clearCacheFolder(context.getFilesDir(),System.currentTimeMillis());
        clearCacheFolder(context.getCacheDir(),System.currentTimeMillis());
        // FROYO is API 8, where getExternalCacheDir was added; it can still return null, and
        // clearCacheFolder skips a null directory.
        if(FileManager.isMethodsCompat(Build.VERSION_CODES.FROYO)){
            clearCacheFolder(context.getExternalCacheDir(),System.currentTimeMillis());
        }
    }

    /**
     * numDays is compared directly with lastModified, so it works as a millisecond cutoff.
     * Subdirectories are emptied first so that their own delete can succeed, because File.delete
     * removes only empty directories. Deleted directories count toward the returned total.
     */
    private static int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                // listFiles returns null for an unreadable directory. The resulting exception is
                // caught, and the count gathered so far is returned.
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * Produces a time-stamped name such as ".../cache_pictures/picture_<millis>.jpg". Only the
     * parent folders are created; the file is left for the caller to write. Two calls in the same
     * millisecond return the same path.
     */
    public static String createImagePath(Context context) {
        String picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PATH_CACHE_PICTURE + "picture_" + System.currentTimeMillis() +".jpg";
        File fileImg= new File(picturePath);
        if(!fileImg.exists()){
            File fileParent = fileImg.getParentFile();
            fileParent.mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + picturePath);
        return picturePath;
    }

}
