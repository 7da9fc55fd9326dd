// A small working replacement of the XXPermissions library (com.hjq.permissions), written from its callers.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment without a view that asks the system for the permissions and hands the result to
 * the caller's {@link OnPermission}, then removes itself.
 */
public final class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x2b;

    private String[] permissions;
    private OnPermission call;

    void setRequest(String[] permissions, OnPermission call) {
        this.permissions = permissions;
        this.call = call;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (call == null) {
            // Recreated by the system without its caller: nobody waits for an answer.
            remove();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || call == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < this.permissions.length; i++) {
            String permission = this.permissions[i];
            int index = indexOf(permissions, permission);
            if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        OnPermission call = this.call;
        this.call = null;
        if (denied.isEmpty()) {
            call.hasPermission(granted, true);
        } else {
            boolean quick = false;
            for (String permission : denied) {
                // After a denial the system shows no rationale only when it will not ask again.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    quick = true;
                    break;
                }
            }
            call.noPermission(denied, quick);
            if (!granted.isEmpty()) {
                call.hasPermission(granted, false);
            }
        }
        remove();
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
