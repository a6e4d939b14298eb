/*
 * Game-server role details parsed from the enterGameServer reply.
 */
package com.lorvanix.gleesdk;

import com.alibaba.fastjson.JSONObject;

public class RoleInfo {
    public int Id;
    public int ServerId;
    public String ServerCode;
    public String Token;
    public String AccessToken;
    public String Host;
    public int Port;

    private RoleInfo(){

    }

    /**
     * getIntValue gives 0 for missing keys and getString gives null; Id is read from the
     * "RoleInfo" key.
     */
    public static RoleInfo parse(JSONObject o)
    {
        RoleInfo u = new RoleInfo();
        u.Id = o.getIntValue("RoleInfo");
        u.ServerId = o.getIntValue("ServerId");
        u.ServerCode = o.getString("ServerCode");
        u.Token = o.getString("Token");
        u.AccessToken = o.getString("AccessToken");
        u.Host = o.getString("Host");
        u.Port = o.getIntValue("Port");
        return u;
    }


}
