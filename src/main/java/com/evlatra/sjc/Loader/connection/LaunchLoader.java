/*
 * Finds devices on the local network at launch by running the broadcast handshake of
 * ConnectionAbstractLoader. The hooks supply the broadcast address on port AppConst.PORT_UDP and
 * turn each greeting reply into a ClientInfo or ServerInfo, which is kept in devList unless it is
 * a duplicate. On success the result is chosen: a single server becomes mDeviceInfo, and otherwise
 * only client devices stay in devList. getDeviceInfo is read after the load and stays null unless
 * that single-server case occurred.
 */
package com.evlatra.sjc.Loader.connection;

import android.content.Context;

import com.evlatra.sjc.App.AppApplication;
import com.evlatra.sjc.App.AppConst;
import com.evlatra.sjc.Data.Tuple;
import com.evlatra.sjc.Information.ClientInfo;
import com.evlatra.sjc.Information.DeviceInfo;
import com.evlatra.sjc.Information.ServerInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchLoader extends ConnectionAbstractLoader {

    /* Constant */
    private static final String TAG = "LaunchLoader";

    /* Variable */
    private InetAddress mInetAddr;
    private boolean mWiFi;
    private boolean mHotSpot;

    DeviceInfo mDeviceInfo = null;
    private List<DeviceInfo> devList = new ArrayList<DeviceInfo>();


    /********************************************
     *                CORE METHOD
     ********************************************/

    public LaunchLoader(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        return doLogin();
    }


    /********************************************
     *           ABSTRACT or VIRTUAL METHOD
     ********************************************/
    @Override
    protected Tuple<InetAddress, Integer> onChecking() {
        // The checks run in order, so a failed network check skips the broadcast address lookup
        // and returns null, which makes the base class fail without sending.
        return (checkIfConnectToWifiOrHotSpot() && existBroadcastAddress())
                ? newParams() : null;
    }

    @Override
    protected boolean onParsing(String str) {
        return checkIfLaunchOnDevice(str);
    }

    @Override
    protected void onFinished(boolean result) {
        if (result) {
            parseDeviceUnderMode();
        }
    }


    /********************************************
     *           CHECK NETWORK TYPE
     ********************************************/
    // Only support WiFi or HotSpot
    private boolean checkIfConnectToWifiOrHotSpot() {
        mWiFi = AppApplication.getInstance().getNwkInfo().isWiFi();
        // mHotSpot is always false here, so only WiFi or a dual connection passes; the dual case
        // switches to WiFi and passes even when isWiFi is false.
        mHotSpot = false;

        if (AppApplication.getInstance().getNwkInfo().isConnectedBoth()) {
            AppApplication.getInstance().getNwkInfo().switchToWifiNetwork();
            return true;
        }

        return mWiFi || mHotSpot;
    }

    private boolean existBroadcastAddress() {
        mInetAddr = AppApplication.getInstance().getNwkInfo().getBroadcast();
        return mInetAddr != null;
    }

    private Tuple<InetAddress, Integer> newParams() {
        return new Tuple<>(mInetAddr, AppConst.PORT_UDP);
    }


    /********************************************
     *                 LAUNCH
     ********************************************/
    // Check "return message" to make sure it launch on a device
    private boolean checkIfLaunchOnDevice(String str) {
        List<String> labelList = Arrays.asList("interface=", "ip=", "netmask=", "router=", "mode=", "essid=", "apmac=");

        // Replies without the fixed greeting prefix add nothing, but the method still returns
        // whether earlier replies found a device.
        if (str.startsWith("Transcend WiFiSD - ")) {
            String rcnStr = str.replace("Transcend WiFiSD - ", "");
            String[] valueArr = rcnStr.split("\n");

            // Remove label from array
            int arrSize = labelList.size(); // must set ahead for the later usage
            int valueSize = valueArr.length;
            // Labels are removed by position, and only from the first min(7, line count) lines, so
            // a second line "ip=x" becomes "x".
            int size = Math.min(arrSize, valueSize);
            for (int i=0; i<size; i++) {
                String label = labelList.get(i);
                valueArr[i] = valueArr[i].replace(label, "");
            }

            // Convert to device list
            DeviceInfo deviceInfo = newDeviceInfo(valueArr, arrSize);

            // Filter duplicated listener
            if (!isDuplicate(deviceInfo)) {
                devList.add(deviceInfo);
            }
        }

        // Returning whether any device is listed keeps mIsRx true through later non-matching
        // replies once one device has been found.
        return !devList.isEmpty();
    }

    private DeviceInfo newDeviceInfo(String[] valueArr, int arrSize) {
        // Exactly seven lines make a ClientInfo; any other count, such as six, makes a ServerInfo.
        if (valueArr.length == arrSize) {
            return new ClientInfo(valueArr);
        } else {
            return new ServerInfo(valueArr);
        }
    }

    private boolean isDuplicate(DeviceInfo deviceInfo) {
        for (DeviceInfo device : devList) {
            // A match needs the same ssid and ip, and a stored apmac that ends with the new one.
            if (device.ssid.equals(deviceInfo.ssid) &&
                    device.ip.equals(deviceInfo.ip) &&
                    device.apmac.endsWith(deviceInfo.apmac)) {
                return true;
            }
        }
        return false;
    }

    private void parseDeviceUnderMode() {
        // Direct mode means exactly one device whose mode is "server"; any other list goes through
        // the client filter.
        if (isDirectMode()) {
            parseDeviceUnderServer();
        } else {
            parseDeviceUnderClient();
        }
    }

    private boolean isDirectMode() {
        return (devList.size() == 1
                && devList.get(0).mode.equals("server"));
    }

    private void parseDeviceUnderServer() {
        DeviceInfo deviceInfo = devList.get(0);
        if ("server".equals(deviceInfo.mode)) {
            mDeviceInfo = deviceInfo;
        }
    }

    private void parseDeviceUnderClient() {
        // Walking backwards lets entries be removed without skipping the one that follows.
        for (int i=devList.size()-1; i>=0; i--) {
            DeviceInfo deviceInfo = devList.get(i);
            if (!"client".equals(deviceInfo.mode)) {
                devList.remove(deviceInfo);
            }
        }
    }


    /********************************************
     *                  GETTER
     ********************************************/
    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

}
