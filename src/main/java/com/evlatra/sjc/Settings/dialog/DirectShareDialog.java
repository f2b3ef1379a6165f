package com.evlatra.sjc.Settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evlatra.sjc.R;

/**
 * Shows and edits the card's own Wi-Fi network (SSID and WPA key), filled with what the card
 * reported. Subclasses supply onApply(), which sends the new values.
 */
public abstract class DirectShareDialog extends AlertDialog {
    private EditText ssidEdit;
    private EditText keyEdit;

    protected DirectShareDialog(Context context, String ssid, String key) {
        super(context);
        buildDialog(context, ssid, key);
    }

    private void buildDialog(Context context, String ssid, String key) {
        View view = viewSet(context, ssid, key);

        setTitle(R.string.pref_title_direct_share);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty key leaves the network open: SetDirectShareLoader turns WPA off for null.
                String newKey = keyEdit.getText().toString();
                onApply(ssidEdit.getText().toString(), newKey.isEmpty() ? null : newKey);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.framework_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
    }

    private View viewSet(Context context, String ssid, String key) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_direct_share, null);

        ssidEdit = (EditText) view.findViewById(R.id.ssid_edit);
        keyEdit = (EditText) view.findViewById(R.id.key_edit);

        // Text is set before the watcher is attached, because getButton() returns null until the
        // dialog has been shown.
        ssidEdit.setText(ssid);
        keyEdit.setText(key);
        ssidEdit.addTextChangedListener(etWatcher);
        keyEdit.addTextChangedListener(etWatcher);

        return view;
    }

    /**
     * An edit in either field revalidates and recolours both fields and the confirm button.
     */
    private TextWatcher etWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            boolean result = within();

            getButton(BUTTON_POSITIVE).setEnabled(result);

            if(result)
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_06));
            else
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_04));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    private boolean within() {
        // Wi-Fi limits, in bytes: an SSID has 1 to 32, a WPA passphrase 8 to 63 (or none, for an
        // open network).
        int LengthSsid = ssidEdit.getText().toString().getBytes().length;
        int LengthKey = keyEdit.getText().toString().getBytes().length;

        boolean LengthSsidCheck = LengthSsid >= 1 && LengthSsid <= 32;
        boolean LengthKeyCheck = LengthKey == 0 || (LengthKey >= 8 && LengthKey <= 63);

        ssidEdit.setTextColor(LengthSsidCheck ? Color.BLACK : Color.RED);
        keyEdit.setTextColor(LengthKeyCheck ? Color.BLACK : Color.RED);

        return LengthSsidCheck && LengthKeyCheck;
    }

    /**
     * Called when the confirm button is pressed, with a null key for an open network; cancel does
     * nothing.
     */
    public abstract void onApply(String ssid, String key);
}
