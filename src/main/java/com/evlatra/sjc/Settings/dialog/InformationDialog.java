/*
 * Builds a read-only AlertDialog from a map keyed by DeviceInfoType. Each of the five text rows
 * formats one map value into its own string resource. The single confirm button only closes the
 * dialog. The view is built in full in the constructor, but the dialog appears only when show() is
 * called.
 */
package com.evlatra.sjc.Settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlatra.sjc.Enumeration.DeviceInfoType;
import com.evlatra.sjc.R;

import java.util.HashMap;

/**
 * Shows the card's storage (capacity, free space, used share), MAC address and firmware version,
 * as GetInformationLoader collected them.
 */
public class InformationDialog extends AlertDialog {

    public InformationDialog(Context context, HashMap<DeviceInfoType, String> map) {
        super(context);
        buildDialog(context, map);
    }

    private void buildDialog(Context context, HashMap<DeviceInfoType, String> map) {
        View view = viewSet(context, map);

        setTitle(R.string.information);
        setView(view);
        // AlertDialog dismisses itself after any button click, so the empty listener just closes
        // the dialog.
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
    }

    private View viewSet(Context context, HashMap<DeviceInfoType, String> map) {
        // Inflated with no parent, so the root's layout params are not applied; setView places the
        // view in the dialog's own container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_information, null);

        ((TextView) view.findViewById(R.id.info_capacity)).setText(
                context.getString(R.string.info_capacity, map.get(DeviceInfoType.Total_Size_Format)));
        ((TextView) view.findViewById(R.id.info_free)).setText(
                context.getString(R.string.info_free, map.get(DeviceInfoType.Free_Size_Format)));
        ((TextView) view.findViewById(R.id.info_usage)).setText(
                context.getString(R.string.info_usage, map.get(DeviceInfoType.Usage_size)));
        ((TextView) view.findViewById(R.id.info_mac)).setText(
                context.getString(R.string.info_mac, map.get(DeviceInfoType.MAC_Addr)));
        ((TextView) view.findViewById(R.id.info_firmware)).setText(
                context.getString(R.string.info_firmware, map.get(DeviceInfoType.Firmware_Ver)));

        return view;
    }
}
