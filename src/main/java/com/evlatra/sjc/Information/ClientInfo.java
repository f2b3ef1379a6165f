package com.evlatra.sjc.Information;

/**
 * A device that answered with exactly the seven lines, labels already stripped, in the order
 * interface, ip, netmask, router, mode, essid, apmac.
 */
public class ClientInfo extends DeviceInfo {

    public ClientInfo(final String[] values) {
        super(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
    }

}
