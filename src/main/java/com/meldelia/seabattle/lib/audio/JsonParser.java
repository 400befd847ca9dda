/*
 * Joins the first candidate word of each ws entry, so
 * {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} gives "ab"; any parse error returns "" rather
 * than partial text.
 */
package com.meldelia.seabattle.lib.audio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音识别结果
 */
public class JsonParser {
    // 拼接 ws[].cw[0].w
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            return "";
        }
        return ret.toString();
    }
}
