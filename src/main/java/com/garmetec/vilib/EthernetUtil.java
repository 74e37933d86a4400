/*
 * Reads and changes the device's Ethernet IP settings through static helpers that share no state
 * beyond one constant. Setting works by reflection: IpConfiguration and StaticIpConfiguration
 * objects are built, their enum fields are filled from a name map, and the result is passed to
 * setConfiguration on the object from the "ethernet" system service. Reading prefers the active
 * network's LinkProperties and falls back to that service's getConfiguration, and both return one
 * five-string list of address, prefix, gateway, DNS1 and DNS2. getMask and getPrefixLength convert
 * between prefixes and dotted masks, which lets both setStaticIP overloads share one path.
 */
package com.garmetec.vilib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EthernetUtil {
    /**
     * Number of octets in a dotted IPv4 mask; getMask fills exactly this many parts.
     */
    private static final int MASK_CNT = 4;

    /**
     * 自动配置IP
     */
    public static boolean setDynamicIP(Context context) {
        // Any failure in the reflective steps, such as a class, method or field not found, lands
        // in the catch and yields false instead of propagating.
        try {
            Class ethernetManagerClazz = Class.forName("android.net.EthernetManager");
            Object ethernetManager = context.getSystemService("ethernet");
            Class ipConfigurationClazz = Class.forName("android.net.IpConfiguration");
            Object ipConfiguration = ipConfigurationClazz.newInstance();
            Map<String, Object> converts = getIpConfigurationEnum(ipConfigurationClazz);

            // Values come from the map keyed by nested-class simple name and constant, e.g.
            // IpAssignment.DHCP; a key not in the map gives null, which is then written into the
            // field.
            ipConfigurationClazz.getField("ipAssignment").set(ipConfiguration, converts.get("IpAssignment.DHCP"));
            ipConfigurationClazz.getField("proxySettings").set(ipConfiguration, converts.get("ProxySettings.NONE"));
            // getDeclaredMethod finds setConfiguration only if EthernetManager itself declares it
            // with exactly one IpConfiguration parameter.
            Method setConfigurationMtd = ethernetManagerClazz.getDeclaredMethod("setConfiguration", ipConfigurationClazz);
            setConfigurationMtd.invoke(ethernetManager, ipConfiguration);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 静态配置IP的所有属性
     */
    public static boolean setStaticIP(Context context, String ip, String mask, String gateway, String dns1, String dns2) {
        // The mask is a dotted string. It becomes a prefix through getPrefixLength, which counts
        // its set bits.
        try {
            Class ethernetManagerClazz = Class.forName("android.net.EthernetManager");
            Object ethernetManager = context.getSystemService("ethernet");
            Class ipConfigurationClazz = Class.forName("android.net.IpConfiguration");
            // An address, mask, gateway or DNS string that cannot be parsed throws here, so the
            // method returns false before setConfiguration is called.
            Object staticIpConfiguration = newStaticIpConfiguration(ip, gateway, mask, dns1, dns2);
            Object ipConfiguration = newIpConfiguration(staticIpConfiguration);

            Method setConfigurationMtd = ethernetManagerClazz.getDeclaredMethod("setConfiguration",
                    ipConfigurationClazz);
            setConfigurationMtd.invoke(ethernetManager, ipConfiguration);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the static part of the Ethernet service's stored configuration into the layout
     * getStaticIP uses: index 0 address, 1 prefix, 2 gateway, 3 and 4 the first two DNS servers,
     * with empty strings for absent values. Returns null on any exception, including the null
     * pointer thrown when no static configuration or address is stored.
     */
    private static ArrayList<String> getInternalStaticIP(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            Class ethernetManagerClazz = Class.forName("android.net.EthernetManager");
            Object ethernetManager = context.getSystemService("ethernet");
            Class ipConfigurationClazz = Class.forName("android.net.IpConfiguration");
            ipConfigurationClazz.newInstance();
            Method getConfigurationMtd = ethernetManagerClazz.getDeclaredMethod("getConfiguration");
            Object ipConfiguration = getConfigurationMtd.invoke(ethernetManager);
            Field staticIpConfigurationFld = ipConfigurationClazz.getField("staticIpConfiguration");
            Class staticIpConfigurationClazz = Class.forName("android.net.StaticIpConfiguration");
            staticIpConfigurationClazz.newInstance();
            Object staticIpConfiguration = staticIpConfigurationFld.get(ipConfiguration);

            Field ipAddress_FLD = staticIpConfigurationClazz.getField("ipAddress");
            Field gateway_FLD = staticIpConfigurationClazz.getField("gateway");
            Field domain_FLD = staticIpConfigurationClazz.getField("domains");
            Field dns_FLD = staticIpConfigurationClazz.getField("dnsServers");


            LinkAddress ipAddress = (LinkAddress) ipAddress_FLD.get(staticIpConfiguration);
            // An indexed add on a list growing from empty appends, so the adds must run in index
            // order 0 to 4.
            arrayList.add(0, ipAddress.getAddress().getHostAddress().toString());
            arrayList.add(1, Integer.toString(ipAddress.getPrefixLength()));

            InetAddress gateway = (InetAddress) gateway_FLD.get(staticIpConfiguration);

            if (gateway == null) {
                arrayList.add(2, "");
            } else if (gateway.getHostAddress().isEmpty()) {
                arrayList.add(2, "");
            } else {
                arrayList.add(2, gateway.getHostAddress());
            }

            List<InetAddress> dns = (ArrayList<InetAddress>) dns_FLD.get(staticIpConfiguration);

            // Only the first two DNS servers are kept; with one, slot 4 is empty; with none, both
            // slots are empty.
            int dnsCount = dns.size();
            if (dnsCount == 0) {
                arrayList.add(3, "");
                arrayList.add(4, "");
            } else if (dnsCount == 1) {
                arrayList.add(3, dns.get(0).getHostAddress());
                arrayList.add(4, "");
            } else {
                arrayList.add(3, dns.get(0).getHostAddress());
                arrayList.add(4, dns.get(1).getHostAddress());
            }

            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the five-string list from the active network's live link properties. When
     * getLinkProperties gives null, it returns the Ethernet service's stored static configuration
     * instead, which can itself be null.
     */
    public static ArrayList<String> getStaticIP(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties linkP = conManager.getLinkProperties(conManager.getActiveNetwork());

        if (linkP != null) {
            // The gateway is that of the default route, if there is one.
            RouteInfo route = null;
            for (RouteInfo r : linkP.getRoutes()) {
                if (r.isDefaultRoute()) route = r;
            }

            arrayList.add(0, linkP.getLinkAddresses().get(0).getAddress().getHostAddress().toString());
            arrayList.add(1, Integer.toString(linkP.getLinkAddresses().get(0).getPrefixLength()));
            InetAddress gateway = route == null ? null : route.getGateway();

            if (gateway == null) {
                arrayList.add(2, "");
            } else if (gateway.getHostAddress().isEmpty()) {
                arrayList.add(2, "");
            } else if (gateway.getHostAddress().equals("0.0.0.0")) {
                arrayList.add(2, "");
            } else {
                arrayList.add(2, gateway.getHostAddress());
            }

            int dnsCount = linkP.getDnsServers().size();
            if (dnsCount == 0) {
                arrayList.add(3, "");
                arrayList.add(4, "");
            } else if (dnsCount == 1) {
                arrayList.add(3, linkP.getDnsServers().get(0).getHostAddress());
                arrayList.add(4, "");
            } else {
                arrayList.add(3, linkP.getDnsServers().get(0).getHostAddress());
                arrayList.add(4, linkP.getDnsServers().get(1).getHostAddress());
            }

        } else {
            arrayList = getInternalStaticIP(context);
        }
        return arrayList;

    }

    public static boolean setStaticIP(Context context, String ip, int prefix, String gateway, String dns1,
                                      String dns2) {
        return setStaticIP(context, ip, getMask(prefix), gateway, dns1, dns2);
    }

    /**
     * True only when an active network exists and reports itself connected, whatever its
     * transport.
     */
    public static boolean getConnectedState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * Returns the octets of the last non-loopback IPv4 address on the named interface as 0..255 values.
     * Stays {0,0,0,0} if the interface is unknown, has no such address, or lookup throws.
     */
    public static int[] getLocalIpAddress(String eth) {
        int[] ifconfig = {0, 0, 0, 0};
        try {
            NetworkInterface intf = NetworkInterface.getByName(eth);
            if (intf != null)
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (inetAddress.getAddress()[0] < 0) {
                            ifconfig[0] = inetAddress.getAddress()[0] + 256;
                        } else {
                            ifconfig[0] = inetAddress.getAddress()[0];
                        }
                        if (inetAddress.getAddress()[1] < 0) {
                            ifconfig[1] = inetAddress.getAddress()[1] + 256;
                        } else {
                            ifconfig[1] = inetAddress.getAddress()[1];
                        }
                        if (inetAddress.getAddress()[2] < 0) {
                            ifconfig[2] = inetAddress.getAddress()[2] + 256;
                        } else {
                            ifconfig[2] = inetAddress.getAddress()[2];
                        }
                        if (inetAddress.getAddress()[3] < 0) {
                            ifconfig[3] = inetAddress.getAddress()[3] + 256;
                        } else {
                            ifconfig[3] = inetAddress.getAddress()[3];
                        }
                    }
                }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress exception : ", ex.toString());
        }
        return ifconfig;
    }

    /**
     * 构造用于静态设置IP的对象
     */
    private static Object newStaticIpConfiguration(String ip, String gateway, String mask, String dns1, String dns2)
            throws Exception {
        // Exceptions from InetAddress.getByName or the reflection calls propagate to setStaticIP,
        // which then returns false.
        Class staticIpConfigurationClazz = Class.forName("android.net.StaticIpConfiguration");
        Object staticIpConfiguration = staticIpConfigurationClazz.newInstance();
        Field ipAddress_FLD = staticIpConfigurationClazz.getField("ipAddress");
        Field gateway_FLD = staticIpConfigurationClazz.getField("gateway");
        Field domain_FLD = staticIpConfigurationClazz.getField("domains");

        Field dns_FLD = staticIpConfigurationClazz.getField("dnsServers");

        Object linkAddress = newLinkAddress(ip, mask);
        ipAddress_FLD.set(staticIpConfiguration, linkAddress);

        // A null or empty gateway leaves the field as the new object holds it; null or empty DNS
        // strings are skipped too, so zero, one or two servers may be set.
        if (gateway != null && !gateway.isEmpty()) {
            gateway_FLD.set(staticIpConfiguration, InetAddress.getByName(gateway));
        }
        domain_FLD.set(staticIpConfiguration, null);
        // Servers are added, dns1 first, to the list the new object's field already holds; no new
        // list is assigned.
        @SuppressWarnings("unchecked")
        ArrayList<InetAddress> dnsServers = (ArrayList<InetAddress>) dns_FLD.get(staticIpConfiguration);
        if (dns1 != null && !dns1.isEmpty()) {
            dnsServers.add(InetAddress.getByName(dns1));
        }
        if (dns2 != null && !dns2.isEmpty()) {
            dnsServers.add(InetAddress.getByName(dns2));
        }
        return staticIpConfiguration;
    }

    /**
     * Calls the LinkAddress(InetAddress, int) constructor by reflection; getDeclaredConstructor
     * also finds it when it is not public.
     */
    private static Object newLinkAddress(String ip, String mask) throws Exception {
        Class linkAddressClazz = Class.forName("android.net.LinkAddress");
        Constructor constructor = linkAddressClazz.getDeclaredConstructor(InetAddress.class, int.class);
        Object linkAddress = constructor.newInstance(InetAddress.getByName(ip), getPrefixLength(mask));
        return linkAddress;
    }

    /**
     * 构造用于设置IP的类
     */
    private static Object newIpConfiguration(Object staticIpConfiguration) throws Exception {
        Class ipConfigurationClazz = Class.forName("android.net.IpConfiguration");
        Object ipConfiguration = ipConfigurationClazz.newInstance();

        ipConfigurationClazz.getField("staticIpConfiguration").set(ipConfiguration, staticIpConfiguration);
        Map<String, Object> converts = getIpConfigurationEnum(ipConfigurationClazz);
        ipConfigurationClazz.getField("ipAssignment").set(ipConfiguration, converts.get("IpAssignment.STATIC"));
        ipConfigurationClazz.getField("proxySettings").set(ipConfiguration, converts.get("ProxySettings.NONE"));
        return ipConfiguration;
    }

    /**
     * Collects the enum constants of every nested class of IpConfiguration into a map keyed
     * SimpleName.constant, so callers pick values such as IpAssignment.STATIC without naming those
     * types. Nested classes that are not enums give null from getEnumConstants and are skipped;
     * the map is rebuilt on each call.
     */
    private static Map<String, Object> getIpConfigurationEnum(Class ipConfigurationClazz) {
        Map<String, Object> map = new HashMap<String, Object>();

        Class[] peers = ipConfigurationClazz.getDeclaredClasses();

        for (Class peer : peers) {
            Object[] values = peer.getEnumConstants();

            if (values == null)
                continue;
            for (Object value : values) {
                map.put(peer.getSimpleName() + "." + value.toString(), value);
            }
        }
        return map;
    }

    /**
     * Save the ip information to global settings
     */
    private static void saveIpSettings(Context context, String ipAddr, String mask, String gateway, String dns1) {
        // Stores the values as strings under four fixed keys in Settings.Global; there is no key
        // for a second DNS server.
        Settings.Global.putString(context.getContentResolver(), "ethernet_static_ip", ipAddr);
        Settings.Global.putString(context.getContentResolver(), "ethernet_static_mask", mask);
        Settings.Global.putString(context.getContentResolver(), "ethernet_static_gateway", gateway);
        Settings.Global.putString(context.getContentResolver(), "ethernet_static_dns1", dns1);

    }

    private static int getPrefixLength(String mask) {
        String tmp[] = mask.split("\\.");
        int cnt = 0;
        for (String s : tmp) {
            cnt += Integer.bitCount(Integer.parseInt(s));
        }
        return cnt;
    }

    public static String getMask(int prefix) {
        String tmp[] = {"0", "0", "0", "0"};
        int step = prefix;

        for (int i = 0; i < MASK_CNT; i++) {
            if (step >= 8) {
                tmp[i] = "255";
                step = step - 8;
            } else {
                int val = 0;
                // With no bits left the octet stays "0", and the break leaves the remaining octets
                // at their initial "0".
                if (step == 0) {

                } else {
                    for (int j = 1; j <= step; j++) {
                        val = val + (int) Math.pow(2, 8 - j);
                    }
                    tmp[i] = Integer.toString(val);
                }
                break;
            }
        }
        return tmp[0] + "." + tmp[1] + "." + tmp[2] + "." + tmp[3];
    }

    /**
     * True whenever the stored ipAssignment is anything but STATIC; any reflection failure returns
     * false.
     */
    public static boolean isHDCP(Context context) {

        boolean hdcp = false;
        try {
            Class ethernetManagerClazz = Class.forName("android.net.EthernetManager");
            Object ethernetManager = context.getSystemService("ethernet");
            Class ipConfigurationClazz = Class.forName("android.net.IpConfiguration");
            ipConfigurationClazz.newInstance();
            Method getConfigurationMtd = ethernetManagerClazz.getDeclaredMethod("getConfiguration");
            Object ipConfiguration = getConfigurationMtd.invoke(ethernetManager);

            Field ipAssignment_FLD = ipConfigurationClazz.getField("ipAssignment");

            // toString of the enum constant gives its name, e.g. STATIC; a null field throws and
            // falls into the catch.
            String ipAssignment = ipAssignment_FLD.get(ipConfiguration).toString();
            if (ipAssignment.equals("STATIC")) {
                hdcp = false;
            } else {
                hdcp = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return hdcp;
    }

    /**
     * Writes ipconfig.txt under the data directory with DataOutputStream: the int 2, then key
     * strings each followed by their values, ending with eos. Any exception, including a bad mask
     * in getPrefixLength, returns false.
     */
    public static boolean saveNetConfig(String sip, String smk, String sgw) {
        boolean res = true;
        try {

            String filePath = Environment.getDataDirectory() + "/misc/ethernet/ipconfig.txt";
            File file = new File(filePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            DataOutputStream out = new DataOutputStream(outputStream);
            out.writeInt(2);
            out.writeUTF("ipAssignment");
            out.writeUTF("STATIC");

            out.writeUTF("linkAddress");
            out.writeUTF(sip);
            out.writeInt(getPrefixLength(smk));

            out.writeUTF("gateway");
            // Two ints precede the gateway string; the order of every write fixes the layout a
            // reader sees.
            out.writeInt(0);
            out.writeInt(1);
            out.writeUTF(sgw);

            out.writeUTF("dns");
            out.writeUTF(sgw);

            out.writeUTF("dns");
            out.writeUTF("8.8.8.8");

            out.writeUTF("proxySettings");
            out.writeUTF("NONE");

            // The entries end with id 0 and the eos marker, so any new key must be written before
            // eos.
            out.writeUTF("id");
            out.writeInt(0);

            out.writeUTF("eos");
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }
}
