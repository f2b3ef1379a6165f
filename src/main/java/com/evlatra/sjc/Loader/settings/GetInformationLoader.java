/*
 * Gathers storage and wireless details from the card into one map keyed by DeviceInfoType.
 * loadInBackground runs GET_SD_INFO first and runs GET_WIRELESS_INFO only if that succeeded,
 * because && stops at the first false. A failed wireless step can therefore leave the SD entries
 * already in mInfoMap. Each step parses its reply only after isSuccess finds "Success" in it.
 */
package com.evlatra.sjc.Loader.settings;

import android.content.Context;
import android.util.Log;

import com.evlatra.sjc.Enumeration.DeviceInfoType;
import com.evlatra.sjc.Utils.MathUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetInformationLoader extends HttpAbstractLoader {

    private static final String TAG = GetInformationLoader.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////////////////////////////

    private HashMap<DeviceInfoType, String> mInfoMap;

    //////////////////////////////////////////////////////////////////////////////////////////////

    public GetInformationLoader(Context context) {
        super(context);
        mInfoMap = new HashMap<>();
    }

    @Override
    public Boolean loadInBackground() {
        return getSdInfo() && getWirelessInfo();
    }

    private boolean getSdInfo() {
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=GET_SD_INFO";
        try {
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                collectSdInfo(result);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void collectSdInfo(String result) {
        // Collects the text after the first colon of each of the first four lines, so the body
        // needs at least four newline-terminated lines, each with a colon before its newline.
        List<String> valueList = new ArrayList<>(4);
        String temp = result;
        do {
            int start = temp.indexOf(":") + 1;
            int end = temp.indexOf("\n");
            String value = temp.substring(start, end);
            valueList.add(value);
            temp = temp.substring(end + 1);
        } while (valueList.size() != 4);

        // The first, third and fourth values are used: block size times block count gives total
        // and free bytes. For block 512, total 1000 and free 250, All is 512000, Free is 128000
        // and usage is (512000 - 128000) / 512000 * 100 = 75.
        float block = MathUtil.getInteger(valueList.get(0), 0);
        float total = MathUtil.getInteger(valueList.get(2), 0);
        float free = MathUtil.getInteger(valueList.get(3), 0);

        float All = block * total;
        float Free = block * free;


        String capGB_all = getCapacity(All);
        String capGB_free = getCapacity(Free);
        String capProgress = String.valueOf((int) ((All - Free) / All * 100));

        mInfoMap.put(DeviceInfoType.Total_Size_Format, capGB_all);
        // Raw byte counts are stored as float text alongside the formatted sizes.
        mInfoMap.put(DeviceInfoType.Total, "" + All);
        mInfoMap.put(DeviceInfoType.Free_Size_Format, capGB_free);
        mInfoMap.put(DeviceInfoType.Free, "" + Free);
        mInfoMap.put(DeviceInfoType.Usage_size, capProgress);

        // Log
        Log.d(TAG, "All:" + capGB_all);
        Log.d(TAG, "Free:" + capGB_free);
        Log.d(TAG, "Used:" + capProgress + "%");
    }

    private String getCapacity(float bytes) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);

        // Divides by 2^30 and formats with exactly two fraction digits in the default locale, so
        // 2147483648 bytes gives "2.00 GB", though the decimal separator depends on the locale.
        float gb = 1073741824.0f;
        return numberFormat.format(bytes / gb) + " GB";
    }

    private boolean getWirelessInfo() {
        String path = "http://" + mIP + "/cgi-bin/tscmd?" + "CMD=GET_WIRELESS_INFO";
        try {
            String result = httpRoutine(path);
            if (isSuccess(result)) {
                collectWirelessInfo(result);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void collectWirelessInfo(String result) {
        String[] info = result.split("\n");
        List<String> infoList = new ArrayList<>(info.length);
        for (String data : info) {
            // Removes every run of word characters followed by '=' and every double quote, so a
            // line like FWVER="1.0" becomes 1.0.
            data = data.replaceAll("(\\w)+=", "");
            data = data.replaceAll("\"", "");
            infoList.add(data);
        }
        // Fields are picked by position: the first line is taken as the MAC address and the ninth
        // as the firmware version, so the reply must have at least nine lines.
        String mac = infoList.get(0);
        String fw = infoList.get(8);

        mInfoMap.put(DeviceInfoType.MAC_Addr, mac);
        mInfoMap.put(DeviceInfoType.Firmware_Ver, fw);

        // Log
        Log.d(TAG, "MAC:" + mac);
        Log.d(TAG, "FW:" + fw);
    }

    public HashMap<DeviceInfoType, String> getInfoMap() {
        return mInfoMap;
    }
}
