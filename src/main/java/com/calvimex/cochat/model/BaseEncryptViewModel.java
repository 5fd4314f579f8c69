/*
 * Helpers for request parameters: flatParameters turns a copy of the params into JSON with
 * timestamp set to a fixed placeholder, and genTimestampMap supplies the current time in seconds.
 */
package com.calvimex.cochat.model;

import com.calvimex.appbase.network.BaseViewModel;
import com.calvimex.appbase.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BaseEncryptViewModel extends BaseViewModel {

    /**
     * 把map转换成Json, 并把timestamp的值替换成"__replace__"
     */
    public String flatParameters(Map<String, String> params) {
        // The TreeMap sorts the keys alphabetically and leaves the caller's map unchanged.
        TreeMap<String, String> map = new TreeMap<>(params);
        map.put("timestamp", "__replace__");
        return JsonUtil.toJson(map);
    }

    public Map<String, String> genTimestampMap() {
        Map<String, String> map = new HashMap<>();
        // Seconds rather than milliseconds, for example 1700000000123 ms becomes "1700000000".
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return map;
    }

}
