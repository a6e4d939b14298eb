// Stand-in for the cocos2d-x engine's Cocos2dxLuaJavaBridge: there is no Lua here, so a call is
// only logged (tag "Cocos2dxLuaJavaBridge", message "name(value)").
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        return 0;
    }
}
