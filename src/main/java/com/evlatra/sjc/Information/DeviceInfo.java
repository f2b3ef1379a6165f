/*
 * An immutable record of one network interface's settings, with public final fields set once in
 * the constructor. toString joins only interface, IP, mode and SSID with "|", leaving out netmask,
 * router and AP MAC.
 */
package com.evlatra.sjc.Information;

public class DeviceInfo {

    public final String iface, ip, netmask, router, mode, ssid, apmac;

    public DeviceInfo(final String sInterface, final String sIpAddr, final String sNetmask, final String sRouter, final String stMode, final String sSSID, final String sApmac) {
        iface = sInterface;
        ip = sIpAddr;
        netmask = sNetmask;
        router = sRouter;
        mode = stMode;
        ssid = sSSID;
        apmac = sApmac;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(iface);
        sb.append("|");
        sb.append(ip);
        sb.append("|");
        sb.append(mode);
        sb.append("|");
        sb.append(ssid);
        return sb.toString();
    }
}
