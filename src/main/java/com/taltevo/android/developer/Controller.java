/*
 * Keeps one process-wide Controller, whose writeOutLog appends a line plus a newline to app.log in
 * that folder under the external storage directory.
 */
package com.taltevo.android.developer;

import android.content.Context;
import android.os.Environment;

import com.taltevo.android.manager.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Developer log output: lines appended to OUT_PATH_BASE_LOG/app.log on the external storage.
 */
public class Controller {
    public static final String OUT_PATH_BASE_LOG = FileManager.PATH_ROOT + "developer/log/";

    private static Controller sInstance;

    public static synchronized Controller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Controller();
        }
        return sInstance;
    }

    /**
     * Synchronized so that lines written through this instance do not interleave. The folder is
     * created on each call, and an IOException loses the line after printing its trace.
     */
    public synchronized void writeOutLog(String line) {
        File dir = new File(Environment.getExternalStorageDirectory(), OUT_PATH_BASE_LOG);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "app.log"), true)) {
            writer.append(line).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
