/*
 * Checks the values that the game activity's static getters hand to Lua after the first load, and
 * the asset copying done by UnzipHelper. That copying covers single files, keeping files that
 * already exist, deleting folders, and the rule that decides on start-up whether the zip folder is
 * copied again. Tests extend Host, so each one starts with a fresh SDK and the account server
 * running.
 */
package com.dravitia.pet;

import static com.dravitia.pet.pet_android.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dravitia.util.UnzipHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvanix.gleesdk.Interface;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LuaAnswersTest extends Host {
    /**
     * ZIP is a file inside the zip asset folder and LUA a script that comes back on every init;
     * both paths are relative to the assets and to the files dir alike.
     */
    static final String ZIP = "zip/main/placeholder.txt", LUA = "script/Entries.lua";

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    @Test
    public void answersForLua() {
        launchAndLoad();
        // A connected Wi-Fi network is made active so getNetType gives "WIFI" and getNetStatus 1;
        // mTypeName is set directly because getNetType reports that name.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        assertFalse(isLowMemory());
        assertArrayEquals(new Object[]{"http://cdn.game.example/version_english/version_english_Andriod/", "", "",
                        "http://cdn.game.example/errlog", "http://localhost:18080", "dev-server-key", 2, 1, 0, "GooglePlay", "Pet",
                        "1.0", "UserCenter|false|User Center", "android-" + Build.VERSION.RELEASE, Build.MANUFACTURER + "-" + Build.PRODUCT,
                        "gcm://" + FirebaseInstanceId.getInstance().getToken(), "WIFI", 1},
                new Object[]{getCDNVersionUrl(), getCDNVersionUrl2(), getLogUrl(), getErrLogUrl(), getAccountUrl(), getServerKey(),
                        getPlatformID(), getChannelID(), getSdkChannelID(), getChannelName(), getAppName(), getVersionName(),
                        getSdkEntranceInfo(), getOsVersion(), getDeviceName(), getPushToken(), getNetType(), getNetStatus()});
        assertNotNull(getUUID());
        // The same UUID is the SDK's and also answers for the device UID and IMEI.
        assertEquals(Interface.getUUID(), getUUID());
        assertEquals(getUUID(), getDeviceUID());
        assertEquals(getUUID(), getImei());
    }

    @Test
    public void assetHelpers() throws Exception {
        launch();
        UnzipHelper.init(activity);
        String w = app.getFilesDir() + "/";
        // After cleanDirectory the files dir itself is gone, so the copies below must create their
        // own folders.
        UnzipHelper.cleanDirectory();
        assertFalse(new File(w).exists());
        UnzipHelper.unzipFirst(new String[]{"main/placeholder.txt"}, "zip");
        assertEquals(read("src/main/assets/" + ZIP), read(w + ZIP));
        UnzipHelper.unzipFileFromAssets(LUA, "lua/a.lua");
        assertEquals(read("src/main/assets/" + LUA), read(w + "lua/a.lua"));
        Files.write(Paths.get(w + "lua/a.lua"), "mine".getBytes());
        // a.lua keeps the text written over it, and only the missing b.lua is copied.
        UnzipHelper.unzipFileFromAssetsIfNotExisted(LUA, "lua/a.lua");
        UnzipHelper.unzipFileFromAssetsIfNotExisted(LUA, "lua/b.lua");
        assertEquals("mine", read(w + "lua/a.lua"));
        assertEquals(read("src/main/assets/" + LUA), read(w + "lua/b.lua"));
        // delete removes a folder with its contents and returns false once there is nothing to
        // delete.
        assertTrue(UnzipHelper.delete(w + "lua"));
        assertFalse(new File(w + "lua").exists());
        assertFalse(UnzipHelper.delete(w + "lua"));
    }

    // UnzipHelper's version rule: zip/ on the first run and on an upgrade only; Entries.lua every time
    @Test
    public void unzipCopiesZipOnFirstRunAndUpgradeOnly() throws Exception {
        launch();
        File zip = new File(app.getFilesDir(), ZIP), lua = new File(app.getFilesDir(), LUA), vo = new File(app.getFilesDir(), "main/v.o");
        SharedPreferences p = app.getSharedPreferences(UnzipHelper.class.getCanonicalName(), 0);
        UnzipHelper.init(activity);
        assertTrue(zip.exists() && lua.exists());
        // The first init records the app's versionCode, 1, in UnzipHelper's preferences.
        assertEquals(1, p.getInt("versionCode", -2));
        vo.getParentFile().mkdirs();
        for (int v : new int[]{1, 2, 0}) { // stored: same, newer, older than versionCode 1
            zip.delete();
            lua.delete();
            Files.write(vo.toPath(), new byte[1]);
            p.edit().putInt("versionCode", v).commit();
            UnzipHelper.init(activity);
            // Only stored 0, older than the app's 1, brings zip back and removes v.o. With 1 or 2
            // only the script is copied, and the stored value ends at max(v, 1).
            assertEquals("stored " + v, v == 0, zip.exists());
            assertEquals(v != 0, vo.exists());
            assertTrue(lua.exists());
            assertEquals(Math.max(v, 1), p.getInt("versionCode", -2));
        }
    }
}
