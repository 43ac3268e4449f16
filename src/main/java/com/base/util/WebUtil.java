package com.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs request and answer JSON with SHA-256. The sign covers every field except "sign" itself, at
 * any depth, with keys in sorted order, so the same content gives the same sign whatever the key
 * order of the text.
 */
public class WebUtil {

    static final String SIGN_KEY = "sign";
    static final String SECRET_NAME = "secret";
    static final String SECRET_VALUE = "YOUR_SIGN_SECRET";

    /**
     * Adds the sign of the object to it under "sign".
     */
    public static void encryptSHA256(JSONObject json) {
        // The sign is worked out before it is put, and any old "sign" is left out of the content,
        // so signing again gives the sign of the current fields.
        try {
            json.put(SIGN_KEY, encryptSHA256ReturnSign(json, SECRET_NAME, SECRET_VALUE));
        } catch (JSONException e) {
            LogUtil.e("encryptSHA256 error:" + e);
        }
    }

    /**
     * Returns the sign of the object, with the secret appended as secretName=secretValue.
     */
    public static String encryptSHA256ReturnSign(JSONObject json, String secretName, String secretValue) {
        StringBuilder content = new StringBuilder();
        appendCanonical(content, json);
        // The secret comes after the canonical content, joined by '&'.
        content.append('&').append(secretName).append('=').append(secretValue);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(content.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // 32 bytes give 64 lowercase hex characters; & 0xff keeps a negative byte as two
                // digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("encryptSHA256ReturnSign error:" + e);
            // The sign is "" when hashing fails.
            return "";
        }
    }

    /**
     * For example {"b":1,"a":[2,"x"]} gives "{a=[2;x;];b=1;}": keys sorted, '=' after each key,
     * ';' after each entry.
     */
    private static void appendCanonical(StringBuilder out, Object value) {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // "sign" is skipped at every depth, not just at the top.
                if (!SIGN_KEY.equals(key)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            out.append('{');
            for (String key : keys) {
                out.append(key).append('=');
                appendCanonical(out, obj.opt(key));
                out.append(';');
            }
            out.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            out.append('[');
            for (int i = 0; i < array.length(); i++) {
                appendCanonical(out, array.opt(i));
                out.append(';');
            }
            out.append(']');
        } else {
            // Other values are written with their toString, strings without quotes; a missing
            // value writes "null".
            out.append(value);
        }
    }
}
