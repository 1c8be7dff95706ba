/*
 * Splits a decrypted server reply into its status and the raw JSON text of its data part, so each
 * caller can parse data into its own type later. parse reads the top-level keys without regard to
 * case, and every bean it returns has a non-null result.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

/**
 * 服务器应答 {"Result":{...},"data":...}：状态和 data 部分的 JSON 文本。
 * 调用者按接口用 fastjson 把 getData() 解析成需要的类型。
 */
public class ZanDouJiDataBean {

    private ResultBean result;
    private String data;

    public ZanDouJiDataBean() {
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * data 部分（对象或数组）的 JSON 文本；应答中没有 data 时为 null。
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * 解析应答文本。键名不区分大小写；应答中没有 Result 时，结果的 resultCode 为 -1。
     *
     * @param json 应答文本（已解密）
     * @return 解析结果，json 为空时返回 null
     * @throws com.alibaba.fastjson.JSONException json 不是 JSON 对象时
     */
    public static ZanDouJiDataBean parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        // Feature.OrderedField keeps the keys in the order of the text, so data re-serialized
        // below keeps its original field order.
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        if (root == null) {
            return null;
        }
        ZanDouJiDataBean bean = new ZanDouJiDataBean();
        // When the same key appears in two cases, for example "Result" and "result", the entry
        // read last wins.
        for (Map.Entry<String, Object> entry : root.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("result".equalsIgnoreCase(key) && value instanceof JSONObject) {
                bean.result = ((JSONObject) value).toJavaObject(ResultBean.class);
            } else if ("data".equalsIgnoreCase(key) && value != null) {
                // A data value that is already a string is kept as it is, so it is not quoted a
                // second time.
                if (value instanceof String) {
                    bean.data = (String) value;
                } else {
                    // Objects, arrays and plain values become text again; a number 5 becomes "5".
                    // DisableCircularReferenceDetect stops $ref placeholders from replacing
                    // repeated sub-objects, and WriteMapNullValue keeps keys whose value is null.
                    bean.data = JSON.toJSONString(value,
                            SerializerFeature.DisableCircularReferenceDetect,
                            SerializerFeature.WriteMapNullValue);
                }
            }
        }
        // The fallback has resultCode -1, so a reply without a usable Result object never reports
        // success.
        if (bean.result == null) {
            bean.result = new ResultBean();
        }
        return bean;
    }
}
