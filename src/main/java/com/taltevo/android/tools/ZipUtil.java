/*
 * Extracts a zip archive into a folder and lists the top-level names of its entries. Extraction
 * resolves each entry against the output folder and throws on any whose canonical path leaves that
 * folder. It then creates folders or copies the file bytes. try-with-resources closes the archive
 * even when an entry fails, but files written before the failure remain.
 */
package com.taltevo.android.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Unpacks the zip into the folder.
     */
    public static void unZipFolder(String zipPath, String outPath) throws IOException {
        File outDir = new File(outPath);
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                String base = outDir.getCanonicalPath();
                String canonical = target.getCanonicalPath();
                // Canonical paths resolve "..", so an entry named "../x" resolves outside base and
                // aborts the whole unpack with an IOException.
                if (!canonical.equals(base) && !canonical.startsWith(base + File.separator)) {
                    throw new IOException("Entry is outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may list a file before its folder
                // entry, or with no folder entry at all.
                target.getParentFile().mkdirs();
                // An existing file at the target is overwritten; both streams close after each
                // entry.
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Distinct first path parts of the zip's entries.
     */
    public static List<String> getFileRootFolderName(String zipPath) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Zip entry names use '/' as the separator, so "a/b/c.txt" gives "a" and a
                // top-level "x.txt" gives itself.
                String root = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
                // The list keeps first-seen order and drops repeats, and each check scans the
                // names found so far.
                if (!names.contains(root)) {
                    names.add(root);
                }
            }
        }
        return names;
    }
}
