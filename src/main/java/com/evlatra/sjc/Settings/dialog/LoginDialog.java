/*
 * Asks for a username, a password and the auto-login choice, and hands all three to the subclass
 * when confirm is pressed. The username and the auto-login box are prefilled from AppPref. The
 * password field is not filled in here. This class only reads AppPref and never writes to it.
 */
package com.evlatra.sjc.Settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evlatra.sjc.App.AppPref;
import com.evlatra.sjc.R;

/**
 * Asks for the card's login. Subclasses supply onApply(), which runs the login.
 */
public abstract class LoginDialog extends AlertDialog {
    /**
     * These fields are set in viewSet while the constructor runs, before any button listener can
     * read them.
     */
    private EditText usernameEdit;
    private EditText passwordEdit;
    private CheckBox autoLoginCheck;

    protected LoginDialog(Context context) {
        super(context);
        buildDialog(context);
    }

    private void buildDialog(Context context) {
        View view = viewSet(context);

        setTitle(R.string.login);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are passed exactly as typed: not trimmed and possibly empty. Checking
                // and saving them is left to onApply.
                onApply(usernameEdit.getText().toString(), passwordEdit.getText().toString(), autoLoginCheck.isChecked());
            }
        });
        // The dialog dismisses itself after this empty listener runs, so cancel sends nothing.
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.framework_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
    }

    private View viewSet(Context context) {
        // Inflated with no parent; setView supplies the container in the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);

        usernameEdit = (EditText) view.findViewById(R.id.name_edit);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        autoLoginCheck = (CheckBox) view.findViewById(R.id.auto_login_check);

        // Prefilled from the last stored values, so a returning user usually only has to type the
        // password.
        usernameEdit.setText(AppPref.getLoginUserName(context));
        autoLoginCheck.setChecked(AppPref.getAutoLogin(context));

        return view;
    }

    /**
     * Called when the confirm button is pressed; isChecked is the auto login box. Cancel does
     * nothing.
     */
    public abstract void onApply(String username, String password, boolean isChecked);
}
