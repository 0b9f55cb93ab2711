// Stand-in for AndPermission (com.yanzhenjie.permission): only hasPermissions, which checks each
// permission with the context.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndPermission {
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
