/*
 * Parses each answer body once, at conversion time, keeping the raw text, the state and the data
 * text. Retrofit uses the converter only for calls declared to return SDKServerRespone.
 */
package com.branelin.sdk.network.retrofit2.sdk;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: {"state":{"code":..,"msg":..},"data":{..}}. The data and the whole answer are
 * kept as the JSON text the server sent.
 */
public class SDKServerRespone {

    private final String raw;
    private final SDKServerResponeState state;
    private final String data;

    SDKServerRespone(String raw) throws JSONException {
        this.raw = raw;
        JSONObject json = new JSONObject(raw);
        JSONObject stateJson = json.optJSONObject("state");
        // A state without a code reads as -1, so isSuccess never takes it for the success code 0.
        state = stateJson == null ? null : new SDKServerResponeState(stateJson.optInt("code", -1), stateJson.optString("msg"));
        Object dataJson = json.opt("data");
        // An object or array is kept as its JSON text and a string as the bare string; only a
        // missing data key gives null.
        data = dataJson == null ? null : dataJson.toString();
    }

    /**
     * Null when the answer has no state.
     */
    public SDKServerResponeState getState() {
        return state;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return raw;
    }

    /**
     * Converts an answer body into an SDKServerRespone.
     */
    public static class ConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != SDKServerRespone.class) {
                // Returning null lets Retrofit try the next factory, such as the scalars converter
                // for String results.
                return null;
            }
            return new Converter<ResponseBody, SDKServerRespone>() {
                @Override
                public SDKServerRespone convert(ResponseBody body) throws IOException {
                    try {
                        return new SDKServerRespone(body.string());
                    } catch (JSONException e) {
                        // Retrofit reports a converter's exception through onFailure, so a
                        // non-JSON body follows SDKRetrofitHelper's retry path like a transport
                        // failure.
                        throw new IOException("not a server answer", e);
                    } finally {
                        // Closes the body whether or not parsing succeeded, so the connection is
                        // released either way.
                        body.close();
                    }
                }
            };
        }
    }
}
