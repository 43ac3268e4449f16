package com.base.util;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResourceUtil {

    public static String getResourceString(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, and that gives "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Reads the id from the app's generated R class, e.g. R.drawable.name; 0 when it is missing.
     */
    public static int getIdByReflection(Context context, String defType, String name) {
        try {
            // The nested R class of the package named by the context; any failure to find the
            // class or field gives 0 and a log line.
            Class<?> clazz = Class.forName(context.getPackageName() + ".R$" + defType);
            return clazz.getField(name).getInt(null);
        } catch (Exception e) {
            LogUtil.e("getIdByReflection not found:" + defType + "/" + name);
            return 0;
        }
    }
}
