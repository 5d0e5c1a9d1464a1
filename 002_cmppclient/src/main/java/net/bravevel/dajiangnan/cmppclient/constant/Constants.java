/*
 * Values are read once, when the class initializes, and are kept in public static fields that
 * other code reads directly and can reassign. A missing file leaves every key empty; the first
 * getInt then throws NumberFormatException, which fails class initialization.
 */
package net.bravevel.dajiangnan.cmppclient.constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from the classpath file cmppclient.properties; a system property "cmpp.KEY"
 * takes the place of the file's KEY.
 */
public class Constants {
    public static final String FILE = "cmppclient.properties";
    private static final Properties props = new Properties();

    static {
        try (InputStream in = Constants.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in != null)
                props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String get(String key) {
        // Lookup order is the system property cmpp.KEY, then the file's KEY, then the empty
        // string; the result is trimmed.
        String v = System.getProperty("cmpp." + key, props.getProperty(key, ""));
        return v.trim();
    }

    private static int getInt(String key) {
        // Integer.decode accepts decimal, hex with a 0x or # prefix, and octal with a leading 0,
        // so "0x30" gives 48 and "010" gives 8.
        return Integer.decode(get(key));
    }

    public static String serverIp = get("serverIp");
    public static int serverPort = getInt("serverPort");
    public static int receiveAbility = getInt("receiveAbility");
    public static int submit_timeout = getInt("submit_timeout");
    public static int nodeNum = getInt("nodeNum");
    public static int interval_time_for_send_active_test = getInt("interval_time_for_send_active_test");
    public static int submit_max_resend_count = getInt("submit_max_resend_count");
    public static byte versionForCmpp = (byte) getInt("versionForCmpp");
    public static String mtServiceId = get("mtServiceId");
    public static String mtMsgSrc = get("mtMsgSrc");
    public static String spId = get("spId");
    public static String shareSecretint = get("shareSecretint");
    /**
     * Any value other than "true", in any letter case, gives false, including an empty value.
     */
    public static boolean splitSubmit = Boolean.parseBoolean(get("splitSubmit"));
    public static String feeTerminalId = get("feeTerminalId");
    public static int feeTerminalType = getInt("feeTerminalType");
    public static int destTerminalType = getInt("destTerminalType");
    public static String feeCode = get("feeCode");
    public static String feeType = get("feeType");
    public static int feeUserType = getInt("feeUserType");
    public static String wappushUrl = get("wappushUrl");
    public static String linkID = get("linkID");
}
