// Stand-in for the TedPermission library (no served version has these calls): checks each
// permission through Android; all granted: onPermissionGranted(); else onPermissionDenied() with
// those not granted, and the denied message in a dialog, with a button to the app's settings.
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = {};
    private boolean gotoSettingButton;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean gotoSettingButton) {
        this.gotoSettingButton = gotoSettingButton;
        return this;
    }

    /**
     * Only reads the current grant state and never asks the user, unlike TedPermission, which
     * requests each missing permission at runtime before calling the listener.
     */
    public void check() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        listener.onPermissionDenied(denied);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(deniedMessage)
                .setNegativeButton("FECHAR", null);
        if (gotoSettingButton) {
            builder.setPositiveButton("CONFIGURAÇÕES", (dialog, which) -> context.startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null))));
        }
        builder.show();
    }
}
