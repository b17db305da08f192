/*
 * Models one analytics event as a type, a timestamp, a sent flag and string parameters kept in a
 * Bundle. toJson writes these under the keys type, time, sent and params. The JSONObject
 * constructor reads the same keys back, so an event can be stored as JSON and rebuilt later.
 */
package net.valsarex.onlinegamewithbillingml;

import android.os.Bundle;

import com.util.log.DebugLogger;

import net.valsarex.onlinegame.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsEvent {
    
    public AnalyticsEvent(String type) {
        time = Util.getCurrentTime();
        sent = false;
        this.type = type;
        params = new Bundle();
    }
    /**
     * Defaults are set first, so a failed parse still leaves a usable object. A missing time
     * becomes 0. If params is absent, data is null and names() throws, so the event keeps the
     * fields already read and has empty params.
     */
    public AnalyticsEvent(JSONObject object) {
        time = Util.getCurrentTime();
        sent = false;
        type = "";
        params = new Bundle();
        try {
            
            type = object.optString("type");
            time = object.optLong("time");
            sent = object.optBoolean("sent");
            
            JSONObject data = object.optJSONObject("params");
            
            JSONArray jsonArray = data.names();
            
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String key = jsonArray.getString(i);
                    String value = data.optString(key);
                    params.putString(key, value);
                }
            }

        } catch (Exception ex) {
            DebugLogger.logError("ValsarexEvent", "{ValsarexEvent} Problem parsing event JSON!", ex);
        }
        
    }
    public long time;
    public boolean sent;
    public String type;
    public Bundle params;
        
    /**
     * A null key is ignored and a null value is stored as "". It returns this, so calls can be
     * chained.
     */
    public AnalyticsEvent addParam(String key, String value) {
        if (null != key) {
            if (null == value) {
                value = "";
            }
            params.putString(key, value);
        }
        return this;
    }

    public JSONObject toJson() {
        try {
            JSONObject data = new JSONObject();
            for (String key: params.keySet()) {
                data.put(key, params.get(key));
            }
            
            JSONObject json = new JSONObject();

            json.put("type", type);
            json.put("time", time);
            json.put("sent", sent);
            json.put("params", data);

            return json;
            
        } catch (Exception e) {
            DebugLogger.logError("ValsarexEvent", "Problem preparing event JSON!", e);
        }
        return null;
    }
    
}
