// A small working replacement of the XXPermissions library (com.hjq.permissions), written from its callers.
package com.hjq.permissions;

import java.util.List;

/**
 * The answer to a permission request.
 */
public interface OnPermission {

    /**
     * Reports the granted permissions; isAll is true when every requested permission was granted.
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * Reports the denied permissions; quick is true when one of them was denied for good (the
     * system will not ask again), so only the settings page can grant it.
     */
    void noPermission(List<String> denied, boolean quick);
}
