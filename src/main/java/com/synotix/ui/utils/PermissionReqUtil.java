/*
 * Checks runtime permissions and asks the user for any that are not yet granted.
 */
package com.synotix.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class PermissionReqUtil {
    /**
     * Returns true only when every listed permission is already granted, when the device is below
     * API 23, or when the list is null or empty. Otherwise it requests only the missing
     * permissions and returns false at once; the user's answer arrives later through the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean hasPermisssion(Context context, String[] permissions, int requestCode) {
        boolean hasPermisssion = true;
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return hasPermisssion;
        }
        if (permissions == null || permissions.length == 0) {
            return hasPermisssion;
        }

        ArrayList<String> list = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        hasPermisssion = list.size() == 0;
        if (!hasPermisssion) {//没有权限
            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }
            // A request is made only when context is an Activity; any other context gets false
            // with no prompt.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions ((Activity) context,strings,requestCode);
            } else if (context instanceof FragmentActivity) {
                ActivityCompat.requestPermissions ((FragmentActivity) context,strings,requestCode);
            } else if (context instanceof AppCompatActivity) {
                ActivityCompat.requestPermissions ((AppCompatActivity) context,strings,requestCode);
            }
        }

        return hasPermisssion;
    }
}
