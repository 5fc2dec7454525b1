/*
 * Moves file writes off the caller's thread. log() posts a message to the handler with the
 * priority as what and the text as obj, and WriteHandler, running on its looper, picks the file
 * and appends the text. Subclasses map each priority to a file name prefix.
 */
package com.taltevo.android.core.log.strategy.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends entries on the handler's thread to "<prefix>_<n>.log" in the folder, the prefix chosen
 * by priority; a file that reached maxBytes is followed by n + 1.
 */
public class ZlDiskLogStrategy {
    private final Handler handler;

    public ZlDiskLogStrategy(WriteHandler handler) {
        this.handler = handler;
    }

    public void log(int priority, String tag, String message) {
        // Messages are queued in order, so entries from one thread reach the file in call order.
        // The tag is dropped.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    public abstract static class WriteHandler extends Handler {
        private final String folder;
        private final int maxBytes;

        public WriteHandler(Looper looper, String folder, int maxBytes) {
            super(looper);
            this.folder = folder;
            this.maxBytes = maxBytes;
        }

        public abstract String getLogFileNamePrefix(int priority);

        @Override
        public void handleMessage(Message msg) {
            // The target file is looked up again for every entry. It is opened in append mode and
            // closed by try-with-resources.
            try (FileWriter writer = new FileWriter(getLogFile(getLogFileNamePrefix(msg.what)), true)) {
                writer.append((String) msg.obj);
            } catch (IOException e) {
                // On an IOException the trace is printed and that entry is lost.
                e.printStackTrace();
            }
        }

        private File getLogFile(String prefix) {
            File dir = new File(folder);
            // If the folder cannot be made, list() returns null and the index stays 0.
            dir.mkdirs();
            int index = 0;
            String[] names = dir.list();
            if (names != null) {
                for (String name : names) {
                    if (name.startsWith(prefix + "_") && name.endsWith(".log")) {
                        try {
                            // Takes the number between "prefix_" and ".log". For example, with
                            // prefix "event", the file "event_3.log" gives 3, and the highest
                            // number found wins.
                            index = Math.max(index, Integer.parseInt(name.substring(prefix.length() + 1, name.length() - 4)));
                        } catch (NumberFormatException e) {
                            // not one of ours
                        }
                    }
                }
            }
            File file = new File(dir, prefix + "_" + index + ".log");
            // Only the highest-numbered file is checked. With maxBytes 1000 and event_3.log at
            // 1000 bytes, the entry goes to event_4.log. A file that does not exist has length 0,
            // so it is used.
            return file.length() >= maxBytes ? new File(dir, prefix + "_" + (index + 1) + ".log") : file;
        }
    }
}
