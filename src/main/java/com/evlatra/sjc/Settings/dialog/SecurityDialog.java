/*
 * Collects a username and a new password in an alert dialog and hands them to the subclass's
 * onApply when the user confirms. The constructor inflates the layout, fills in the saved username
 * and attaches three text watchers. Each watcher reruns the same length and match checks, recolors
 * the fields, and enables or disables the confirm button. The button starts disabled in onCreate,
 * so confirming needs at least one edit after the dialog appears.
 */
package com.evlatra.sjc.Settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.R;

public abstract class SecurityDialog extends AlertDialog {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText confirmPwEdit;

    protected SecurityDialog(Context context) {
        super(context);
        buildDialog(context);
    }

    private void buildDialog(Context context) {
        View view = viewSet(context);

        setTitle(R.string.security_settings);
        setView(view);
        // Only the username and password reach onApply; the confirmation field is used only for
        // validation. AlertDialog dismisses the dialog after this listener runs.
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onApply(usernameEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        // The empty listener still gives the button its label, and clicking it just dismisses the
        // dialog.
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.framework_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields start unchecked, so confirm waits for an edit that passes validate().
        getButton(BUTTON_POSITIVE).setEnabled(false);
    }

    private View viewSet(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_security, null);

        usernameEdit = (EditText) view.findViewById(R.id.name_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        confirmPwEdit = (EditText) view.findViewById(R.id.confirm_edit);


        // The saved name is set before the watchers are attached, so this setText does not run
        // validation. At this point getButton would still return null, because AlertDialog creates
        // its buttons only in onCreate.
        usernameEdit.setText(AppPref.getLoginUserName(context));
        usernameEdit.addTextChangedListener(etUsernameWatcher);
        passwordEdit.addTextChangedListener(etPasswrodWatcher);
        confirmPwEdit.addTextChangedListener(etConfirmWatcher);

        return view;
    }

    /**
     * The three watchers are identical. An edit in any field revalidates all three, because the
     * confirm match depends on both password fields.
     */
    private TextWatcher etUsernameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            boolean result = validate();

            getButton(BUTTON_POSITIVE).setEnabled(result);

            // The confirm text color follows the enabled state: c_06 when valid and c_04 when not.
            if(result)
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_06));
            else
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_04));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    private TextWatcher etPasswrodWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            boolean result = validate();

            getButton(BUTTON_POSITIVE).setEnabled(result);

            if(result)
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_06));
            else
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_04));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    private TextWatcher etConfirmWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            boolean result = validate();

            getButton(BUTTON_POSITIVE).setEnabled(result);

            if(result)
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_06));
            else
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.c_04));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    private boolean validate() {
        return within();
    }

    private boolean within() {
        boolean result = true;

        // Lengths are counted in bytes of the platform default charset, not in characters, so a
        // character that encodes to two bytes counts twice.
        int LengthName = usernameEdit.getText().toString().getBytes().length;
        int LengthPw = passwordEdit.getText().toString().getBytes().length;

        // The name must be 5 to 12 bytes and the password 3 to 12, with both ends inclusive. For
        // example, "user1" (5) passes, while "user" (4) and a 13-byte name fail. An empty
        // confirmation matches only an empty password, which already fails the 3-byte minimum.
        boolean LengthNameCheck = LengthName >= 5 && LengthName <= 12;
        boolean LengthPwCheck = LengthPw >= 3 && LengthPw <= 12;
        boolean confirmCheck = confirmPwEdit.getText().toString().equals(passwordEdit.getText().toString());

        // Each field is colored by its own check, so the user sees which check failed, while the
        // button reflects all three together.
        usernameEdit.setTextColor(LengthNameCheck ? Color.BLACK : Color.RED);
        passwordEdit.setTextColor(LengthPwCheck ? Color.BLACK : Color.RED);
        confirmPwEdit.setTextColor(confirmCheck ? Color.BLACK : Color.RED);

        if(!LengthNameCheck || !LengthPwCheck || !confirmCheck)
            result = false;

        return result;
    }

    public abstract void onApply(String name, String pw);
}
