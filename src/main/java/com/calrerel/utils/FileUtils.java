package com.calrerel.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the app: the local-book scan, sizes and times for the lists, folders and the chapter
 * files (bookPath/&lt;bookid&gt;/&lt;chapterid&gt;.bb).
 */
public class FileUtils {

    /** Book files found by getFile; the caller clears it before a scan. */
    public static List<File> fileList = new ArrayList<>();

    /**
     * Walks files and their sub-folders and adds every .txt file to fileList. files may be null
     * (an unreadable folder).
     */
    public static void getFile(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getFile(file.listFiles());
            } else if (file.getName().toLowerCase().endsWith(".txt")) {
                fileList.add(file);
            }
        }
    }

    /**
     * A byte count as text, e.g. "512B", "12.50KB", "1.20MB".
     */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Last modification time of file, in milliseconds.
     */
    public static long getModifiedTime(File file) {
        return file.lastModified();
    }

    /**
     * True if a file exists at path.
     */
    public static boolean isFileSave(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the folder at path (and its parents) if it is missing.
     */
    public static void setFileSelf(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Writes content to the file at path, replacing it. The platform default charset is used,
     * because the reader reads these files back with FileReader.
     */
    public static void setChapterContent(String path, String content) {
        Writer writer = null;
        try {
            writer = new FileWriter(path);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
