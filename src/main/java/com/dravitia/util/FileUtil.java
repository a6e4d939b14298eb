package com.dravitia.util;

import android.app.Activity;

import java.io.IOException;
import java.util.Vector;

public class FileUtil {
    /**
     * The asset path of every file under dir, sub-folders included: "zip" holding a/b.txt gives
     * "zip/a/b.txt". A name that lists no children is a file.
     */
    public static Vector<String> getAssetsFiles(String dir, Activity activity) {
        Vector<String> files = new Vector<>();
        try {
            String[] names = activity.getAssets().list(dir);
            if (names == null || names.length == 0) {
                files.add(dir);
            } else {
                for (String name : names) {
                    files.addAll(getAssetsFiles(dir + "/" + name, activity));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }
}
