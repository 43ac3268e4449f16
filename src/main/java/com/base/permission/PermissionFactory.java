package com.base.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.base.permission.inteface.IPermRequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for an activity that does not handle the answers itself: a
 * headless fragment asks and hears the answer.
 */
public class PermissionFactory {

    private final int requestCode;
    private final String[] permissions;

    private PermissionFactory(int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public static PermissionFactory create(Activity activity, int requestCode, String[] permissions) {
        return new PermissionFactory(requestCode, permissions);
    }

    /**
     * Asks for the permissions not granted yet; the callback runs when the asking is over, at
     * once when all are granted.
     */
    public void askPermission(Activity activity, IPermRequestCallBack callBack) {
        List<String> missing = new ArrayList<>();
        // Below API 23 permissions come with the install, so missing stays empty and the callback
        // runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callBack.onFinishPermissionAsk();
            return;
        }
        AskFragment fragment = new AskFragment();
        fragment.requestCode = requestCode;
        // Only the permissions not yet granted are asked.
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callBack = callBack;
        // Allows state loss so the ask can still be added after the activity saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "branelin_permission_ask").commitAllowingStateLoss();
    }

    /**
     * Asks when it is added and removes itself when the answer comes.
     */
    public static class AskFragment extends Fragment {
        /**
         * These fields are not saved, so a recreated fragment comes back with callBack null and
         * removes itself.
         */
        int requestCode;
        String[] permissions;
        IPermRequestCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callBack == null) {
                // recreated without its request: nothing to ask
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Asked from the fragment, so the answer comes to its onRequestPermissionsResult.
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] results) {
            // Removes itself before the callback, and calls back whatever was granted; the code is
            // not compared with requestCode.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callBack.onFinishPermissionAsk();
        }
    }
}
