/*
 * Collects device descriptors into a flat map for reporting: brand, model, a fixed "android"
 * system name, OS release and locale, plus the "idfa" value from FingerInfo when it has one.
 * toJson wraps the same map, so both outputs carry identical keys. One lazily created instance is
 * shared through getInstance.
 */
package com.branelin.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.base.device.FingerInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备信息管理类
 */
public class DeviceConfigManager {

    /**
     * The JVM initializes this holder class only on the first getInstance call, which creates the
     * single instance without explicit locking.
     */
    static class DeviceConfigHolder {
        static DeviceConfigManager instance = new DeviceConfigManager();
    }

    private DeviceConfigManager() {
    }

    public static DeviceConfigManager getInstance() {
        return DeviceConfigHolder.instance;
    }

    /**
     * 生成设备通用信息
     *
     * @return 设备信息JSONObject
     */
    public JSONObject toJson(Context context) {
        return new JSONObject(getDeviceInfo(context));
    }


    public Map<String, Object> getDeviceInfo(Context context) {
        FingerInfo info = FingerInfo.getFinger(context);
        Map<String, Object> buildInfo = new HashMap<>();
        // Each Build field falls back to the literal "NULL" when it is empty or reading it throws,
        // so the brand, model and system_ver keys are always present.
        String brand = "NULL";
        try {
            brand = android.os.Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
        }

        String model = "NULL";
        try {
            model = android.os.Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
        }

        String system = "android";
        String sysver = "NULL";
        try {
            sysver = android.os.Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(sysver)) {
                sysver = "NULL";
            }
        } catch (Exception e) {
        }

        String language = "NULL";
        try {
            // Joins language and country with a hyphen, e.g. "en" and "US" give "en-US"; an empty
            // country leaves "en-".
            language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildInfo.put("brand", brand);
        buildInfo.put("model", model);
        buildInfo.put("system", system);
        buildInfo.put("system_ver", sysver);
        buildInfo.put("locale", language);

        // The "idfa" key is left out entirely when the value is null or the "NULL" placeholder, so
        // consumers must treat it as optional.
        if (info.getIdfa() != null && !info.getIdfa().equals("NULL")) {
            buildInfo.put("idfa", info.getIdfa());
        }
        return buildInfo;
    }
}
