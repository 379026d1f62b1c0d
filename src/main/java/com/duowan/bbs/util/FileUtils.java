/*
 * Measures, deletes and formats the size of files and folders on disk; size and delete both walk
 * folders recursively.
 */
package com.duowan.bbs.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * A plain file gives its length, a folder the sum of every file beneath it, and a missing path
     * 0.
     */
    public static long getFileSize(File file){
        long size = 0;
        if(file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size = size + getFileSize(files[i]);
                    } else {
                        size = size + files[i].length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Each subfolder is emptied before its own delete, because File.delete fails on a folder that
     * still holds entries; the top folder goes last.
     */
    public static void deleteFile(String path){
        File file = new File(path);
        if(file.exists()) {
            if (!file.isDirectory()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteFile(files[i].getAbsolutePath());
                    }
                    files[i].delete();
                }

                file.delete();
            }
        }
    }

    /**
     * Sizes under 1024 bytes print "0 K"; larger ones use the biggest unit they reach, with one
     * decimal.
     */
    public static String formatFileSize(long size) {
        float SIZE_BT = 1024L; // 定义KB的计算常量
        float SIZE_MB = SIZE_BT * SIZE_BT; // 定义MB的计算常量
        float SIZE_GB = SIZE_MB * SIZE_BT; // 定义GB的计算常量

        DecimalFormat df = new DecimalFormat("###.0");
        String fileSizeString = "";
        if (size < (long) SIZE_BT) {
            fileSizeString = "0 K";
        } else if (size < (long) SIZE_MB) {
            // 1536 bytes gives 1536 / 1024 = 1.5, printed "1.5 K"; 2097152 bytes reaches the next
            // branch as "2.0 M".
            fileSizeString = df.format(size / SIZE_BT) + " K";
        } else if (size < (long) SIZE_GB) {
            fileSizeString = df.format(size / SIZE_MB) + " M";
        } else {
            fileSizeString = df.format(size / SIZE_GB) + " G";
        }
        return fileSizeString;
    }
}
