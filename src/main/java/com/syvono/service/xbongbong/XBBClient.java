/*
 * Posts signed JSON requests to the form API and returns one array from the reply's result. Every
 * public method builds a body map and passes it to post, which adds corpid, signs the serialized
 * text and unwraps the response.
 */
package com.syvono.service.xbongbong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvono.server.common.McException;
import com.syvono.server.xbongbong.XBBConf;
import com.syvono.utils.UtilMap;

import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class XBBClient {

    /**
     * Created here rather than injected, so it uses default settings.
     */
    private final RestTemplate rest = new RestTemplate();
    @Value("${xbb.host}")
    private String host;
    @Value("${xbb.corpid}")
    private String corpid;
    @Value("${xbb.token}")
    private String token;

    public List<Map> getFormList(String name, int saasMark, int businessType) {
        return post("/pro/v2/api/form/list", UtilMap.map("name, saasMark, businessType", name, saasMark, businessType), "formList");
    }

    public List<Map> getFormDefine(long formId, int businessType) {
        return post("/pro/v2/api/form/get", UtilMap.map("formId, businessType", formId, businessType), "explainList");
    }

    /**
     * The body starts at page 1 with 100 rows. Entries in params are added afterwards and replace
     * these defaults; for example {"page": 2} asks for the second page.
     */
    public List<Map> getDataList(String url, long formId, List<Map> conditions, Map<String, Object> params) {
        Map body = UtilMap.map("formId, conditions, page, pageSize", formId, conditions, 1, 100);
        if (params != null) {
            body.putAll(params);
        }
        return post(url, body, "list");
    }

    private List<Map> post(String url, Map body, String key) {
        // This writes into the caller's map and overrides any corpid it already holds.
        body.put("corpid", corpid);
        // The body is serialized once, so the text that is signed is exactly the text that is
        // sent.
        String text = JSON.toJSONString(body);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The signature is the SHA-256 hex of the JSON text followed by the token.
        headers.set("sign", DigestUtils.sha256Hex(text + token));
        // Removing XBBConf.HOST lets callers pass either a path or a full URL on that host; both
        // are sent to the configured host.
        JSONObject rsp = JSON.parseObject(rest.postForObject(host + url.replace(XBBConf.HOST, ""), new HttpEntity<>(text, headers), String.class));
        // Only code 1 counts as success; anything else becomes an McException carrying the reply's
        // msg.
        if (rsp.getIntValue("code") != 1) {
            throw new McException(rsp.getString("msg"));
        }
        return (List) rsp.getJSONObject("result").getJSONArray(key);
    }
}
