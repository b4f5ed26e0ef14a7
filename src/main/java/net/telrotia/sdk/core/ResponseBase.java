/*
 * Base for result objects: pairs the Echo to notify with the JSON string that subclasses build.
 */
package net.telrotia.sdk.core;

import android.content.Context;

import net.telrotia.sdk.Echo;
import net.telrotia.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseBase {
    final Echo echo;
    protected String json;

    ResponseBase(Echo callback) {
        this.echo = callback;
    }

    /**
     * Replaces the JSON with code 429 and the localized forbidden text; if parsing fails, json
     * keeps its earlier value.
     */
    protected void setForbidden(Context context) {
        try {
            json = new JSONObject(String.format("{\"code\":%s, \"msg\":\"%s\"}",
                    ResultCode.TOO_MANY_REQUESTS.code,
                    context.getString(R.string.wonsdk_forbidden))).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
