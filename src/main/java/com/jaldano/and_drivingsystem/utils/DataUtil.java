/*
 * Pulls single fields out of a JSON response string shaped like {"ret":…, "message":…, "data":…},
 * parsing the text again on every call. Any parse error or missing key is printed and turned into
 * a default: -1, "", "" or null.
 */
package com.jaldano.and_drivingsystem.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    public static int getCode(String obj) {
        int code = -1;
        System.out.println(obj);
        try {
            JSONObject json = new JSONObject(obj);
            code = json.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getErrorCMsg(String obj) {
        String msg = "";
        try {
            JSONObject json = new JSONObject(obj);
            msg = json.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static String getdata(String obj) {
        String data = "";
        try {
            JSONObject json = new JSONObject(obj);
            data = json.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Returns null both on failure and when data lacks the key; for {"data":{"id":5}} and key "id"
     * it returns Integer 5.
     */
    public static Object getDataParams(String obj, String key) {
        Object data = null;
        try {
            JSONObject json = new JSONObject(obj);
            JSONObject jsonobj = json.getJSONObject("data");
            data = jsonobj.opt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }
}
