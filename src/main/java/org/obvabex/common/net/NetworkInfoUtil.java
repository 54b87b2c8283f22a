/*
 * Reports the device's connectivity state using Android system services and java.net interface
 * enumeration. getConnectionType combines isNetworkConnected, isWifiConnected and
 * getMobileNetworkType into one byte code from the TYPE_ constants. It checks them in that order,
 * so Wi-Fi wins over a mobile radio that is also up. The overload taking an InetAddress can also
 * report TYPE_TETHERED_WIFI from an IPv4 prefix match. isVpn picks one of three strategies by SDK
 * level, and the interface helpers walk NetworkInterface lists. No state is kept between calls, so
 * each call queries the system again.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.obvabex.common.utils.ContextHelper;
import org.obvabex.common.utils.PermissionUtil;

public class NetworkInfoUtil {
    /**
     * Codes returned by getConnectionType. getMobileNetworkType can also return -2, which has no
     * named constant here.
     */
    public static final byte TYPE_WIFI = 9;
    public static final byte TYPE_TETHERED_WIFI = 8;
    public static final byte TYPE_2G = 2;
    public static final byte TYPE_3G = 3;
    public static final byte TYPE_4G = 4;
    public static final byte TYPE_UNKNOWN = 0;
    /**
     * 没有网络
     */
    public static final byte TYPE_NO_NETWORK = -1;

    /**
     * True whenever an active NetworkInfo exists at all; its connected flag is not checked. Any
     * Throwable, for example a null service leading to a NullPointerException, yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
            return cm.getActiveNetworkInfo() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Only the getNetworkInfo call is guarded. A null info, including one left null after a caught
     * exception, counts as not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        NetworkInfo info = null;
        try {
            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception ignored) {
        }

        if (info != null) {
            return info.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Example: with Wi-Fi and LTE both up, the Wi-Fi check returns 9 before the mobile type is
     * read. With no active network it returns -1.
     */
    public static byte getConnectionType(Context context) {
        if (!isNetworkConnected(context)) {
            return TYPE_NO_NETWORK;
        }
        if (isWifiConnected(context)) {
            return TYPE_WIFI;
        }
        return getMobileNetworkType(context);
    }

    /**
     * There is no isNetworkConnected check first, so with no network at all this falls through to
     * getMobileNetworkType rather than returning TYPE_NO_NETWORK.
     */
    public static byte getConnectionType(Context context, InetAddress inetAddress) {
        if (isWifiConnected(context)) {
            if (isHotspotAddress(context, inetAddress)) {
                return TYPE_TETHERED_WIFI;
            }
            return TYPE_WIFI;
        }
        return getMobileNetworkType(context);
    }

    public static boolean isPhoneDataConnected(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        // Starts at -1 so that a throwing getDataState leaves a value different from
        // DATA_DISCONNECTED, which makes the method return true.
        int state = -1;
        try {
            state = tm.getDataState();
        } catch (Throwable ignored) {
        }
        return state != TelephonyManager.DATA_DISCONNECTED;
    }

    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        // Unguarded, so a null service or a thrown exception reaches the caller.
        return tm.isNetworkRoaming();
    }

    public static String getConnectedWiFiName(Context context) {
        // Reads SSID and BSSID only when the decoded permission is granted. Otherwise, or on any
        // Throwable, the decoded fallback string at the end is returned.
        if (PermissionUtil.checkSelfPermission(context, StringDecoder.decode(""))
            == PackageManager.PERMISSION_GRANTED) {
            try {
                WifiManager wm = (WifiManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
                if (wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                        // Joins SSID and BSSID with a decoded separator into one string.
                        return wi.getSSID() + StringDecoder.decode("") + wi.getBSSID();
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        return StringDecoder.decode("");
    }

    /**
     * 判断 InetAddress 是否热点地址，按 IPv4 地址的前缀判定
     */
    private static boolean isHotspotAddress(Context context, InetAddress inetAddress) {
        // A null address or any IPv6 address fails this instanceof test and is never treated as a
        // hotspot.
        if (inetAddress instanceof Inet4Address) {
            String ip = ((Inet4Address) inetAddress).getHostAddress();
            // getHostAddress gives the dotted-quad text, which is matched against two decoded
            // prefixes.
            return ip.startsWith(StringDecoder.decode("")) || ip.startsWith(StringDecoder.decode(""));
        }
        return false;
    }

    /**
     * 获取流量类型，2G、3G、4G三类；无法获取 TelephonyManager 时为未知，其他类型返回 -2
     * <p>
     * 2G:  GPRS、EDGE、CDMA、IDEN、GSM
     * 3G:  UMTS、EVDO_0、EVDO_A、1xRTT、HSDPA、HSUPA、HSPA、EVDO_B、EHRPD、HSPAP、TD_SCDMA、IWLAN
     * 4G:  LTE、19
     */
    private static byte getMobileNetworkType(Context context) {
        // TYPE_UNKNOWN survives only when the service is null, because every switch branch returns
        // directly.
        byte networkType = TYPE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        if (tm != null) {
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return TYPE_2G;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case 17:
                case 18:
                    return TYPE_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                case 19:
                    return TYPE_4G;

                default:
                    // Any type not listed, including NETWORK_TYPE_UNKNOWN, lands here.
                    return -2;
            }
        }
        return networkType;
    }

    public static boolean isProxy() {
        final String host = Proxy.getDefaultHost();
        // True when the system reports a non-empty default proxy host.
        return (!TextUtils.isEmpty(host));
    }

    /**
     * Returns the display name of the first interface, in enumeration order, that has at least one
     * non-loopback address. Returns null if there is none or if enumeration throws.
     */
    public static String getNetworkInterfaceName() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return intf.getDisplayName();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static boolean isVpn(Context context) {
        return isVpn(context, null);
    }

    /**
     * netType is only read on releases below Lollipop; on newer releases it is ignored.
     */
    public static boolean isVpn(Context context, String netType) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) ContextHelper.getSystemService(context, StringDecoder.decode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later only the active network is checked for VPN transport.
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] allNetworks = cm.getAllNetworks();
            if (allNetworks != null) {
                // On Lollipop up to M, every connected network is scanned, and the first one with
                // VPN transport ends the loop.
                for (Network network : allNetworks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (null != networkInfo && networkInfo.isConnected()) {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                        if (caps == null) {
                            continue;
                        }
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Below Lollipop, an empty netType is filled from the active network's type name, but
            // only when the decoded permission is granted.
            if (TextUtils.isEmpty(netType)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    StringDecoder.decode(""));
                if (PermissionUtil.checkSelfPermission(context, StringDecoder.decode(""))
                    == PackageManager.PERMISSION_GRANTED) {
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null) {
                        netType = activeNetInfo.getTypeName();
                    }
                }
            }
            if (!TextUtils.isEmpty(netType)) {
                // Result is true when the type name starts with a decoded prefix; an empty or null
                // name leaves false.
                result = netType.startsWith(StringDecoder.decode(""));
            }
        }

        return result;
    }

    /**
     * Plain holder filled by getNetworkInterfaceHwList.
     */
    public static class NetworkInterfaceInfo {
        public String name;
        public boolean isUp;
        public byte[] macAddr;

        @Override
        public String toString() {
            // Keeps Object's default identity text, unlike NetworkUtil's record, which renders
            // JSON.
            return super.toString();
        }
    }

    /**
     * Keeps only interfaces that are not loopback, virtual or point-to-point, that have a
     * non-empty display name and that have a hardware address. isUp is a snapshot taken at scan
     * time.
     */
    public static ArrayList<NetworkInterfaceInfo> getNetworkInterfaceHwList() {
        ArrayList<NetworkInterfaceInfo> nifList = new ArrayList<NetworkInterfaceInfo>();

        try {
            for (Enumeration<NetworkInterface> networkEnum = NetworkInterface.getNetworkInterfaces(); networkEnum.hasMoreElements(); ) {
                NetworkInterface netIf = networkEnum.nextElement();
                if (netIf.isLoopback() || netIf.isVirtual() || netIf.isPointToPoint()) {
                    continue;
                }
                String displayName = netIf.getDisplayName();
                if (TextUtils.isEmpty(displayName)) {
                    continue;
                }
                byte[] hwAddr = netIf.getHardwareAddress();
                if (hwAddr == null) {
                    continue;
                }
                NetworkInterfaceInfo info = new NetworkInterfaceInfo();
                info.name = displayName;
                info.macAddr = hwAddr;
                info.isUp = netIf.isUp();
                nifList.add(info);
            }
        } catch (SocketException ignore) {
        }

        return nifList;
    }
}
