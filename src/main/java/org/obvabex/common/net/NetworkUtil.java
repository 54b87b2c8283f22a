/*
 * Keeps an older API alive by forwarding each connectivity call to NetworkInfoUtil. Its TYPE_
 * constants repeat NetworkInfoUtil's values but omit TYPE_NO_NETWORK, so getConnectionType can
 * hand callers -1 or -2, which have no name here. NetworkInterfaceInfo and
 * getNetworkInterfaceHwList are separate copies with the same filtering. Here the record renders
 * itself as JSON.
 */
package org.obvabex.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.ixlefen.flashlight.StringDecoder;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.obvabex.common.utils.Hex;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WARNING Class is DEPRECATED, use {@link NetworkInfoUtil} instead.
 */
@Deprecated
public class NetworkUtil {
    public static final byte TYPE_WIFI = 9;
    public static final byte TYPE_2G = 2;
    public static final byte TYPE_3G = 3;
    public static final byte TYPE_4G = 4;
    public static final byte TYPE_UNKNOWN = 0;

    /**
     * Same answer as isNetworkConnected: any active network info counts.
     */
    public static boolean isValidConnection(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkInfoUtil.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkInfoUtil.isWifiConnected(context);
    }

    public static byte getConnectionType(Context context) {
        return NetworkInfoUtil.getConnectionType(context);
    }

    public static boolean isPhoneDataConnected(Context context) {
        return NetworkInfoUtil.isPhoneDataConnected(context);
    }

    public static String getNetworkInterfaceName() {
        return NetworkInfoUtil.getNetworkInterfaceName();
    }

    /**
     * A null netType makes the delegate read the type from the active network on releases below
     * Lollipop.
     */
    public static boolean isVpn(Context context) {
        return isVpn(context, null);
    }

    public static boolean isVpn(Context context, String netType) {
        return NetworkInfoUtil.isVpn(context, netType);
    }

    public static String getConnectedWiFiName(Context context) {
        return NetworkInfoUtil.getConnectedWiFiName(context);
    }

    public static class NetworkInterfaceInfo {
        public String name;
        public boolean isUp;
        public byte[] macAddr;

        /**
         * Builds a JSON object with three decoded keys for the name, the hex form of macAddr and
         * isUp. A JSONException yields an empty string.
         */
        @Override
        public String toString() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(StringDecoder.decode(""), name);
                jsonObject.put(StringDecoder.decode(""), Hex.encodeHexString(macAddr));
                jsonObject.put(StringDecoder.decode(""), isUp);
                return jsonObject.toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }

    /**
     * Same filter rules as NetworkInfoUtil's version. It returns this class's records so that
     * toString gives JSON.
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
