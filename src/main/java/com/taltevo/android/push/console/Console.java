/*
 * Appends timestamped debug lines to a per-day text file through one background writer thread.
 * writeLog stamps a line, adds it to the shared list under the writer thread's monitor and wakes
 * the thread. The thread sleeps while the list is empty, then opens the day's file in append mode
 * and drains the list from the head. Entries reach the file in the order writeLog queued them. The
 * constructor starts the thread and its loop never ends, so each Console instance keeps one thread
 * running.
 */
package com.taltevo.android.push.console;

import android.content.Context;

import com.taltevo.android.manager.FileManager;
import com.taltevo.android.tools.StaticUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Console {

    private static final String TAG = Console.class.getSimpleName();

    private Context context;

    /**
     * Used only inside the synchronized block of writeLog, so only one thread formats with it at a
     * time.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Used only on the writer thread, to pick the output file name on each drain.
     */
    private SimpleDateFormat fileNameFormat;
    /**
     * Shared queue, guarded by the WriteThread object's monitor: writeLog locks writeThread and
     * the thread locks this, which is the same object.
     */
    private ArrayList<String> logs;
    private WriteThread writeThread;

    public Console(Context context){
        this.context = context;

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        fileNameFormat = new SimpleDateFormat("MM_dd");

        logs = new ArrayList<>();
        writeThread = new WriteThread();
        writeThread.start();
    }

    public void writeLog(String str){

        // Release builds return here before taking the lock, so nothing is queued or written.
        if(!StaticUtils.isDebuggable()){
            return;
        }

        synchronized (writeThread){
            logs.add(simpleDateFormat.format(new Date()) + ": " + str);
            writeThread.notifyAll();
        }
    }

    private class WriteThread extends Thread{
        @Override
        public void run(){

            while (true){

                synchronized (this){
                    // The wait sits inside the empty check and continue re-tests the list, so a
                    // spurious wakeup or an interrupt just loops back to waiting.
                    if(logs.size() == 0){
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // The name is recomputed on every drain, so lines move to a new file when the day
                // changes; the pattern has no year, so the same month and day in different years
                // share one file.
                File outFile = FileManager.getTempFile(context, "pushServer_"+fileNameFormat.format(new Date())+".txt");
                if(!outFile.getParentFile().exists()){
                    outFile.getParentFile().mkdirs();
                }
                try {
                    if(!outFile.exists()){
                        outFile.createNewFile();
                    }
                    // Append mode keeps lines written by earlier drains of the same day's file.
                    try (FileOutputStream os = new FileOutputStream(outFile, true)) {

                        while (true){

                            String log;
                            // The lock is held only while one entry is removed, so writeLog is not
                            // blocked during file I/O.
                            synchronized (this){
                                if(logs.size() == 0){
                                    break;
                                }
                                log = logs.remove(0);
                            }

                            if(log != null){
                                // getBytes uses the platform default charset.
                                os.write(log.getBytes());
                                os.write("\n".getBytes());
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
