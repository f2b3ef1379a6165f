package com.evlatra.sjc.Information;

/**
 * A device whose reply did not have exactly seven lines. Labels were stripped by position only,
 * so each field is taken from the line that still carries its label, else from its position.
 * Missing fields are "", and the mode is always "server".
 */
public class ServerInfo extends DeviceInfo {

    private static final String[] LABELS = {"interface=", "ip=", "netmask=", "router=", "mode=", "essid=", "apmac="};

    public ServerInfo(final String[] values) {
        super(find(values, 0), find(values, 1), find(values, 2), find(values, 3), "server", find(values, 5), find(values, 6));
    }

    private static String find(final String[] values, final int index) {
        for (String value : values) {
            if (value.startsWith(LABELS[index])) {
                return value.substring(LABELS[index].length());
            }
        }
        // At its own position the label was already removed; a line still carrying any label
        // belongs to another field.
        if (index < values.length && !hasLabel(values[index])) {
            return values[index];
        }
        return "";
    }

    private static boolean hasLabel(final String value) {
        for (String label : LABELS) {
            if (value.startsWith(label)) {
                return true;
            }
        }
        return false;
    }

}
