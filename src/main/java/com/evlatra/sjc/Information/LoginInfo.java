/*
 * Holds an in-memory login flag that starts false on every construction, ignores the context, and
 * changes only through login and logout.
 */
package com.evlatra.sjc.Information;

import android.content.Context;

public class LoginInfo {

    private boolean permission;

    public LoginInfo(final Context context) {
        permission = false;
    }

    // Status
    public boolean isLogined() {
        return permission;
    }

    // Action
    public void login() {
        permission = true;
    }

    public void logout() {
        permission = false;
    }

}
