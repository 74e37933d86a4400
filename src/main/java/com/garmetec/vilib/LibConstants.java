/*
 * Holds fixed values shared across the library as public static constants: sysfs paths under DRM
 * card0, the CPU frequency governor and GPIO values, shell command lines run through su -c, serial
 * device nodes, files under one data directory, labels of a common XXnn/TSn pattern, and the
 * action, extra keys and defaults of a network intent. Most file paths are built from DATA_DIR by
 * concatenation, so changing it moves them all. Nothing here reads, writes or runs any of these
 * values itself.
 */
package com.garmetec.vilib;

public class LibConstants {
    /**
     * Absolute sysfs files under the TV-1 and HDMI-A-1 connectors of card0.
     */
    public static final String TVOUT = "/sys/devices/platform/display-subsystem/drm/card0/card0-TV-1/status";
    public static final String HDMIOUT = "/sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status";
    public static final String TVMODE = "/sys/devices/platform/display-subsystem/drm/card0/card0-TV-1/mode";
    /**
     * NTSC and PAL carry a fractional or two-decimal rate and a trailing -index; the _RD forms
     * drop both, so the two sets never match each other as strings.
     */
    public static final String NTSC = "720x480i59.94-1";
    public static final String PAL = "720x576i50.00-0";
    public static final String NTSC_RD = "720x480i60";
    public static final String PAL_RD = "720x576i50";
    public static final String SMMODE = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
    public static final String WIFIBT = "/sys/class/gpio/gpio32/value";
    /**
     * Complete command lines prefixed with su -c, so they run only where su is present and grants
     * root.
     */
    public static final String SCREEN_ON_OFF = "su -c input keyevent 26";
    public static final String WIFI_DRV_DOWN = "su -c ifconfig wlan0 down";
    public static final String WIFI_DRV_UP = "su -c ifconfig wlan0 up";
    public static final String LNA = "/sys/class/gpio/gpio34/value";
    public static final String LNB = "/sys/class/gpio/gpio37/value";
    public static final int MPREQCODE = 1000;
    public static final String TV_MODE = "tvmode";
    /**
     * Serial device nodes numbered 2, 3 and 0; ATPORT is ttyUSB2 although its name carries no
     * digit.
     */
    public static final String ATPORT = "/dev/ttyUSB2";
    public static final String ATPORT3 = "/dev/ttyUSB3";
    public static final String ATPORT0 = "/dev/ttyUSB0";
    /**
     * Base directory for the file constants below; MNS_0, for example, resolves to DATA_DIR
     * followed by /mns0.
     */
    public static final String DATA_DIR = "/data/garmetec";
    public static final String MNS_0 = DATA_DIR + "/mns0";
    public static final String MNS_1 = DATA_DIR + "/mns1";
    public static final String BTCL1HCD = DATA_DIR + "/BCM4359C0_CL1.hcd";
    public static final String BTCL2HCD = DATA_DIR + "/BCM4359C0_CL2.hcd";
    public static final String BTHCD = DATA_DIR + "/BCM4359C0.hcd";
    public static final String PIP_0 = DATA_DIR + "/pip35";
    public static final String PIP_1 = DATA_DIR + "/pip50";
    public static final String WD1_0 = DATA_DIR + "/wd10";
    public static final String WD1_1 = DATA_DIR + "/wd11";
    public static final String BLANK_FILE = DATA_DIR + "/bbl";
    public static final String WD = "Watchdog";
    public static final String WD1 = "Watchdog1";
    /**
     * Both are 32-character hex strings, the length of an MD5 digest written in hex.
     */
    public static final String MD5BTCL1 = "2a2ab639dfc54c8faf188da21819078c";
    public final static String MD5BTCL2 = "55b5e280e7f118cf130f2b58cb3a1ccd";

    /**
     * Each label is two letters, a two-digit number, a slash and TS with a digit; the BS groups
     * have two or three TS entries, the ND ones only TS0.
     */
    public static final String BS01TS0 = "BS01/TS0";
    public static final String BS01TS1 = "BS01/TS1";
    public static final String BS01TS2 = "BS01/TS2";

    public static final String BS03TS0 = "BS03/TS0";
    public static final String BS03TS1 = "BS03/TS1";
    public static final String BS03TS2 = "BS03/TS2";

    public static final String BS05TS0 = "BS05/TS0";
    public static final String BS05TS1 = "BS05/TS1";

    public static final String BS09TS0 = "BS09/TS0";
    public static final String BS09TS1 = "BS09/TS1";
    public static final String BS09TS2 = "BS09/TS2";

    public static final String BS11TS0 = "BS11/TS0";
    public static final String BS11TS1 = "BS11/TS1";
    public static final String BS11TS2 = "BS11/TS2";

    public static final String BS13TS0 = "BS13/TS0";
    public static final String BS13TS1 = "BS13/TS1";
    public static final String BS13TS2 = "BS13/TS2";

    public static final String BS15TS0 = "BS15/TS0";
    public static final String BS15TS1 = "BS15/TS1";

    public static final String BS19TS0 = "BS19/TS0";
    public static final String BS19TS1 = "BS19/TS1";
    public static final String BS19TS2 = "BS19/TS2";

    public static final String BS21TS0 = "BS21/TS0";
    public static final String BS21TS1 = "BS21/TS1";
    public static final String BS21TS2 = "BS21/TS2";

    public static final String BS23TS0 = "BS23/TS0";
    public static final String BS23TS1 = "BS23/TS1";
    public static final String BS23TS2 = "BS23/TS2";

    public static final String ND02TS0 = "ND02/TS0";
    public static final String ND04TS0 = "ND04/TS0";
    public static final String ND06TS0 = "ND06/TS0";
    public static final String ND08TS0 = "ND08/TS0";
    public static final String ND10TS0 = "ND10/TS0";
    public static final String ND12TS0 = "ND12/TS0";
    public static final String ND14TS0 = "ND14/TS0";
    public static final String ND16TS0 = "ND16/TS0";
    public static final String ND18TS0 = "ND18/TS0";
    public static final String ND20TS0 = "ND20/TS0";
    public static final String ND22TS0 = "ND22/TS0";
    public static final String ND24TS0 = "ND24/TS0";

    /**
     * Action and extra keys of one intent; NETWORK_MODE pairs with the static and dhcp values
     * below.
     */
    public static final String INTENT_NETWORK = "custom.action.network";
    public static final String NETWORK_IP_ADDR = "ipaddr";
    public static final String NETWORK_PREFIX = "prefix";
    public static final String NETWORK_GATEWAY = "gateway";
    public static final String NETWORK_DNS1 = "dns1";
    public static final String NETWORK_DNS2 = "dns2";
    public static final String NETWORK_MODE = "mode";

    public static final String NETWORK_MODE_STATIC = "static";
    public static final String NETWORK_MODE_DHCP = "dhcp";
    public static final String DEFAULT_IP_ADDR = "192.168.1.128";
    public static final String DEFAULT_PREFIX = "24";
    public static final String DEFAULT_GATEWAY = "192.168.1.1";
    public static final String DEFAULT_DNS1 = "8.8.8.8";
    public static final String DEFAULT_DNS2 = "8.8.4.4";

    public static final String REBOOT = "su -c am start -a android.intent.action.REBOOT";

    public static final String SP_MNS = "MNState";

    public static final String UHD_STILLMODE_FILE = DATA_DIR + "/uhdstill";
    public static final String UHD_STILLMODE0_FILE = DATA_DIR + "/uhdstill0";
    public static final String UHD_STILLMODE1_FILE = DATA_DIR + "/uhdstill1";

    /**
     * Three distinct files named wd1, wd0 and wd2, separate from WD1_0 and WD1_1.
     */
    public static final String WD_AUTO = DATA_DIR + "/wd1";
    public static final String WD_OFF = DATA_DIR + "/wd0";
    public static final String WD_USER = DATA_DIR + "/wd2";

    /**
     * All members are static, so an instance carries no state.
     */
    public LibConstants() {

    }

}
