package com.branelin.core.transform;

import java.util.Map;

import org.json.JSONObject;

/**
 * An object filled from another object's JSON data.
 */
public interface BranelinTransformTargetAction {

    /**
     * Both arguments may be null; BranelinTransMaker always passes null srcData.
     */
    void onGetData(JSONObject data, Map<String, Object> srcData);
}
