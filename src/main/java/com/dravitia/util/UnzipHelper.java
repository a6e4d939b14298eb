/*
 * Copies files bundled in the APK assets into the Cocos2d-x writable directory, and deletes files
 * and directory trees there. init runs once per launch: it compares the installed versionCode with
 * one saved in SharedPreferences. On a first run, an unreadable version or a permitted upgrade, it
 * deletes main/v.o and copies every asset listed under "zip", and it then always refreshes
 * script/Entries.lua. The unzip methods copy bytes unchanged and do no decompression. sActivity,
 * set by init, supplies the AssetManager, so init must run before any copy method.
 */
package com.dravitia.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.dravitia.heroconquest.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UnzipHelper implements Serializable {

	private static final long serialVersionUID = -2150442786270849826L;

	private static Activity sActivity = null;

    /**
     * Works depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory; a plain file or a null argument is ignored.
     */
    private static void deleteFileFolder(File file)
    {
        if (file == null || !file.isDirectory())
            return;

        File[] list = file.listFiles();
        for(File f : list)
        {
            if (f.isDirectory())
                deleteFileFolder(f);
            else
                f.delete();
        }
        file.delete();
    }

	public static void init(Activity activity) {
		sActivity = activity;
		int versionCode = -1;
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			//获取versionCode的方法   
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        // This preference file is named after the class and holds only the last versionCode
        // stored.
        SharedPreferences localVersion = activity.getSharedPreferences("" + UnzipHelper.class.getCanonicalName(), 0);

		// -2 marks a value never written, distinct from -1, which marks a failed lookup.
		int oldVersionCode = localVersion.getInt("versionCode", -2);
        // Boolean.valueOf yields true only for the text "true" in any case; anything else turns
        // off copying on upgrade.
        boolean removePatch = Boolean.valueOf(activity.getResources().getString(R.string.remove_local_patch_on_new_version));
		// First install (old value -2) copies, and a lookup failure (version -1) copies on every
		// launch. An upgrade from 5 to 6 copies only if removePatch is true; otherwise the stored
		// 5 stays, and the same check repeats on the next launch.
		if (versionCode < 0 || oldVersionCode == -2 || ( removePatch && versionCode > oldVersionCode))
		{
			SharedPreferences.Editor editor = localVersion.edit();
			editor.putInt("versionCode", versionCode);
			editor.commit();

            new File(Cocos2dxHelper.getWriteableDir() + "main/v.o").delete();

            unzipFiristV("zip");
		}
        // Runs on every launch, overwriting any Entries.lua already in the writable directory.
        unzipFileFromAssets("script/Entries.lua", "script/Entries.lua");
	}

    /**
     * Deletes the whole writable directory, itself included, through the recursive branch of
     * delete.
     */
    public static final void cleanDirectory() {
        delete(Cocos2dxHelper.getWriteableDir());
    }

    /**
     * Each name is joined to DirName, and the same relative path serves as source and destination:
     * ("a.zip", "zip") copies asset zip/a.zip to zip/a.zip under the writable directory.
     */
    public static final void unzipFirst(String[] zipSrc, String DirName) {
        for (String src : zipSrc)
        {
            String zippath = DirName + "/" + src;
            unzipFileFromAssets(zippath, zippath);
        }

        System.err.println("unzipFirst completed!");
    }

    public static final void unzipFiristV(String DirName) {
        // Each entry from FileUtil is used unchanged as both the asset path and the path under the
        // writable directory.
        Vector<String>  zips = FileUtil.getAssetsFiles(DirName, sActivity);

        for (String src : zips)
        {
            unzipFileFromAssets(src, src);
        }

        System.err.println("unzipFiristV completed!");
    }

    /**
     * deleteOnExit acts at normal VM termination and, like File.delete, removes a directory only
     * if it is empty at that point.
     */
    public static final void removeOld() {
        (new File(Cocos2dxHelper.getWriteableDir())).deleteOnExit();
    }

    /**
     * Copies in 1024-byte chunks and writes only the ret bytes actually read; neither stream is
     * closed here, because the caller owns both.
     */
    private static final void copyFile(InputStream pInputStream, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int ret = -1;
        while ((ret = pInputStream.read(buffer)) != -1) {
            os.write(buffer, 0, ret);
        }
    }

    /**
     * Accepts null, so the finally blocks can call it whether or not open succeeded; a close
     * failure is printed, not rethrown.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns everything before the last slash, so "/data/x/script/Entries.lua" gives
     * "/data/x/script"; with no slash, lastIndexOf gives -1 and substring throws.
     */
    private static final String getDirPath(String fullName) {
        int pos = fullName.lastIndexOf("/");
        return fullName.substring(0, pos);
    }

    public static void unzipFileFromAssets(String pathSrc, String pathDis) {

        pathDis=Cocos2dxHelper.getWriteableDir()+pathDis;
        AssetManager am = sActivity.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open(pathSrc);

            // Parent directories are created first because FileOutputStream does not create them.
            File fileParent = new File(getDirPath(pathDis));
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            System.err.println(String.format("Assets/%s -> %s", pathSrc, pathDis));
            // FileOutputStream truncates an existing file, so this method always overwrites.
            os = new FileOutputStream(pathDis);
            copyFile(is, os);
            is.close();
            os.flush();
            os.close();
        } catch (Exception e) {
            try {
                // A missing asset or any other failure is only logged, and the caller gets no
                // result. getMessage may be null, and the inner catch keeps a failure of the
                // logging call itself from escaping.
                Log.e("tag", e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // Closing again after the explicit closes has no effect; these calls matter when an
            // exception skipped those closes.
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    public static void unzipFileFromAssetsIfNotExisted(String pathSrc, String pathDis) {

        pathDis=Cocos2dxHelper.getWriteableDir()+pathDis;
        File file = new File(pathDis);
        // An existing file is kept whatever its size or content; only absent files are copied.
        if (file.exists()) {
            System.err.println(pathDis + " already existed!");
            return;
        }

        AssetManager am = sActivity.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open(pathSrc);

            File fileParent = new File(getDirPath(pathDis));
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            System.err.println(String.format("Assets/%s -> %s", pathSrc, pathDis));
            os = new FileOutputStream(pathDis);
            copyFile(is, os);
            is.close();
            os.flush();
            os.close();
        } catch (Exception e) {
            try {
                Log.e("tag", e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Returns false for a missing path; otherwise it dispatches on file versus directory.
     */
    public static boolean delete(String Filename) {
        File file = new File(Filename);
        if (!file.exists()) {
            System.out.println("Delete File Falied:" + Filename
                    + " not existed!");
            return false;
        } else if (file.isFile())
            return deleteFile(Filename);
        else
            return deletedirectory(Filename);
    }

    public static boolean deleteFile(String Filename) {
        File file = new File(Filename);
        // Short-circuit order means delete runs only on an existing regular file.
        if (file.isFile() && file.exists() && file.delete()) {
            System.out.println("Delete single file:" + Filename + "succeed!");
            return true;
        } else {
            System.out.println("Delete single file:" + Filename + " failed!");
            return false;
        }
    }

    /**
     * Deletes children before the directory itself: for a tree holding a.txt and sub/b.txt it
     * removes a.txt, recurses to remove b.txt and then sub, and finally removes the directory. On
     * the first failure it stops, leaves the remaining entries and returns false.
     */
    public static boolean deletedirectory(String Filename) {
        boolean flag = false;
        // 如果filepath不以文件分割符号结尾，自动添加文件分割符号
        if (!Filename.endsWith(File.separator))
            Filename += File.separator;
            File dirFile = new File(Filename);

            if (!dirFile.exists() || !dirFile.isDirectory()) {
                System.out.println("Delete Directory Failed!" + Filename + " not existed!");
                return false;
            }

            flag = true;
            File[] files = dirFile.listFiles();
            // 删除子文件和子目录
        for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // flag is overwritten for every child, so the break is what keeps an earlier
                    // failure from being lost.
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                }
                else {
                    flag = deletedirectory(files[i]
                            .getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
                System.out.println("Delete Directory Failed!");
                return false;
            }

            // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("Delete Directory " + Filename + " Succeed!");
            return true;
        } else {
            System.out.println("Delete Directory " + Filename + " Failed!");
            return false;
        }
    }
}
