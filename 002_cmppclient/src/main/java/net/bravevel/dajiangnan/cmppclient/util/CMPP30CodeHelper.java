/*
 * Turns numeric result codes from CMPP 3.0 CONNECT_RESP and SUBMIT_RESP into Chinese descriptions.
 * Two static maps, one per response type, are filled once in the static initializer, and each
 * getter looks a code up in its own map only. The same number can mean different things in the two
 * maps, so callers must use the getter that matches the response the code came from.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.util.HashMap;
import java.util.Map;

public class CMPP30CodeHelper {
    /**
     * Filled only during class initialization; after that the getters only read the maps.
     */
    private static final Map<Integer, String> CMPP_CONNECT_Code_Map = new HashMap<Integer, String>();
    private static final Map<Integer, String> CMPP_SUBMIT_Code_Map = new HashMap<Integer, String>();

    public static final int CONNECT_RESP_MESSAGE = 1;
    public static final int CONNECT_RESP_ADRESS = 2;
    public static final int CONNECT_RESP_IDENTIFY = 3;
    public static final int CONNECT_RESP_VERSION = 4;
    public static final int CONNECT_RESP_EMPP_MAX = 10001;
    public static final int CONNECT_RESP_EMPP_CONNMAX = 10002;
    public static final int CONNECT_RESP_EMPP_UNLOGIN_SAMEACCOUNT = 20000;

    public static final int SUBMIT_RESP_MESSAGE = 1;
    public static final int SUBMIT_RESP_COMMAND = 2;
    public static final int SUBMIT_RESP_SEQREPEAT = 3;
    public static final int SUBMIT_RESP_MESSAGELENGTH = 4;
    public static final int SUBMIT_RESP_FEECODE = 5;
    public static final int SUBMIT_RESP_MAXLENGTH = 6;
    public static final int SUBMIT_RESP_SERVICEID = 7;
    public static final int SUBMIT_RESP_FLOWCONTROL = 8;
    /**
     * There is no constant or entry for 9, so getSubmitDescription(9) returns null.
     */
    public static final int SUBMIT_RESP_SRCID = 10;
    public static final int SUBMIT_RESP_MSGSRC = 11;
    public static final int SUBMIT_RESP_FEETERMINALID = 12;
    public static final int SUBMIT_RESP_DESTTERMINALID = 13;
    public static final int SUBMIT_RESP_EMPP_IDENTIFY = 14;
    /**
     * Shares the value 10001 with CONNECT_RESP_EMPP_MAX, yet getConnectDescription(10001) and
     * getSubmitDescription(10001) return different texts.
     */
    public static final int SUBMIT_RESP_EMPP_BLACK = 10001;

    static {
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_MESSAGE, "消息结构错误");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_ADRESS, "非法源地址");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_IDENTIFY, "登录认证错误");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_VERSION, "版本错误");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_EMPP_MAX, "已经达到该企业登录的最大登录数，目前只允许每家企业同时用10个帐号登录");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_EMPP_CONNMAX, "系统已经达到最大并发连接");
        CMPP_CONNECT_Code_Map.put(CONNECT_RESP_EMPP_UNLOGIN_SAMEACCOUNT, "成功登录，但有一个用相同帐号在线登录的客户端被注销");

        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_MESSAGE, "消息结构错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_COMMAND, "命令字错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_SEQREPEAT, "消息序号重复");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_MESSAGELENGTH, "消息长度错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_FEECODE, "资费代码错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_MAXLENGTH, "超过最大信息长");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_SERVICEID, "业务代码错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_FLOWCONTROL, "超过流控");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_SRCID, "SRCID错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_MSGSRC, "MSGSRC错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_FEETERMINALID, "FEETERMINALID错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_DESTTERMINALID, "DESTTERMINALID错误");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_EMPP_IDENTIFY, "双重认证错");
        CMPP_SUBMIT_Code_Map.put(SUBMIT_RESP_EMPP_BLACK, "收信方号码为黑名单用户");
    }

    /**
     * Returns the description for a CONNECT_RESP status, or null for any code not in the map,
     * including 0, which has no entry.
     */
    public static String getConnectDescription(int errorCode) {
        return CMPP_CONNECT_Code_Map.get(errorCode);
    }

    /**
     * Returns the description for a SUBMIT_RESP result; for example 8 gives the flow-control text,
     * while any code not listed, including 0, gives null.
     */
    public static String getSubmitDescription(int errorCode) {
        return CMPP_SUBMIT_Code_Map.get(errorCode);
    }
}
