/*
 * Resolves a string resource through the application instance rather than an activity.
 */
package com.rentedex.cmp.common.utils;

import com.rentedex.cmp.common.base.BaseApplication;

public class ResourcesUtile {
    public static String getStringByResourcesId(int id) {
        return BaseApplication.getInstance().getString(id);
    }
}
