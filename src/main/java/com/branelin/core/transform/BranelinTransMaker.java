package com.branelin.core.transform;

import com.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinTransMaker {

    /**
     * Hands the source's JSON data (its toString) to the target. A source whose text is not a JSON
     * object hands on null.
     */
    public static void transform(BranelinTransformTargetAction target, Object source) {
        JSONObject data = null;
        try {
            // String.valueOf turns a null source into "null", which is not a JSON object, so null
            // is handed on.
            data = new JSONObject(String.valueOf(source));
        } catch (JSONException e) {
            LogUtil.e("transform: source is not JSON:" + e);
        }
        // srcData is always null from here.
        target.onGetData(data, null);
    }
}
