/*
 * Serves POST endpoints under "crm" that search customer and contract records by name and keep
 * only those the given user owns or co-owns. Each list endpoint runs its helper once for form type
 * "钉钉" and once for "Teambition", then joins both results in that order. A helper finds the first
 * form of the type, reads that form's field definitions to map Chinese labels to attribute keys,
 * then runs a "like" query on the name field through XBBClient. Contract results pack code and
 * amount as "code/cash", which the code/contract endpoint splits back apart.
 */
package com.syvono.cloudpure.controller;

import com.alibaba.fastjson.JSON;
import com.syvono.server.common.McException;
import com.syvono.server.common.McR;
import com.syvono.server.xbongbong.XBBConf;
import com.syvono.service.xbongbong.XBBClient;
import com.syvono.utils.UtilMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("crm")
public class XBBController {
    
    private static final Logger log = LoggerFactory.getLogger(XBBController.class);
    
    @Autowired
    private XBBClient xbbClient;
    
    @PostMapping("list/customer")
    McR customerList(@RequestBody Map<String, String> data) {
        log.info("客户列表, {}", data);
        McException.assertParamException_Null(data, "name, userId");
        // 列出 (钉钉 Teambition) 表单列表
        List<Map> customers = new ArrayList<>();

        // Both calls use the same list URL; only the type argument picks a different form, so a
        // name can match in both.
        customers.addAll(_likeCustomerList("https://proapi.xbongbong.com/pro/v2/api/customer/list", "钉钉", data.get("name"), data.get("userId")));
        customers.addAll(_likeCustomerList("https://proapi.xbongbong.com/pro/v2/api/customer/list", "Teambition", data.get("name"), data.get("userId")));

        log.info("客户响应, {}", customers);
        return McR.success(customers);
    }
    
    /**
     * Only the first form returned by getFormList(type, 1, 100) is searched. If no form comes
     * back, rsp.get(0) throws. If no field is labelled "客户名称", findAny().get() throws
     * NoSuchElementException. Each result is a map holding only "name".
     */
    private List<Map> _likeCustomerList(String url, String type, String name, String userId) {
        List<Map> rsp = xbbClient.getFormList(type, 1, 100);
        long formId = UtilMap.getLong(rsp.get(0), "formId");
        rsp = xbbClient.getFormDefine(formId, 0);
        String nameField = rsp.stream().filter(item -> item.get("attrName").equals("客户名称")).findAny().get().get("attr").toString();
        rsp = xbbClient.getDataList(url, formId, Arrays.asList(XBBConf.getConditionMap(nameField, "like", new String[]{name})), null);
        return rsp.stream().filter(item -> {  // 匹配当前根据，负责人
            // A record with no ownerId or coUserId falls back to "[]", which parses to an empty
            // list. Example: ownerId ["u1"], coUserId [] and userId "u2" means the record is
            // dropped.
            List<String> ownerId = (List<String>) JSON.parse(Objects.toString(((Map) item.get("data")).get("ownerId"), "[]"));
            List<String> coUserId = (List<String>) JSON.parse(Objects.toString(((Map) item.get("data")).get("coUserId"), "[]"));
            return (ownerId.contains(userId) || coUserId.contains(userId));
        }).map(item ->
                UtilMap.map("name", String.valueOf(((Map) item.get("data")).get(nameField)))
        ).collect(Collectors.toList());
    }
    
    /**
     * Works like the customer helper, but asks getFormList for 201 and resolves three fields. Each
     * of the three lookups throws if its label is missing from the form definition.
     */
    private List<Map> _likeContractList(String url, String type, String name, String userId) {
        List<Map> rsp = xbbClient.getFormList(type, 1, 201);
        long formId = UtilMap.getLong(rsp.get(0), "formId");
        rsp = xbbClient.getFormDefine(formId, 0);
        String nameField = rsp.stream().filter(item -> item.get("attrName").equals("合同名称")).findAny().get().get("attr").toString();
        String codeField = rsp.stream().filter(item -> item.get("attrName").equals("合同编号")).findAny().get().get("attr").toString();
        String cashField = rsp.stream().filter(item -> item.get("attrName").equals("合同金额")).findAny().get().get("attr").toString();
        
        rsp = xbbClient.getDataList(url, formId, Arrays.asList(XBBConf.getConditionMap(nameField, "like", new String[]{name})), null);
        
        return rsp.stream().filter(item -> {  // 匹配当前根据，负责人
            List<String> ownerId = (List<String>) JSON.parse(Objects.toString(((Map) item.get("data")).get("ownerId"), "[]"));
            List<String> coUserId = (List<String>) JSON.parse(Objects.toString(((Map) item.get("data")).get("coUserId"), "[]"));
            return (ownerId.contains(userId) || coUserId.contains(userId));
        }).map(item -> {
            Map data = (Map) item.get("data");
            // The value is the code and the amount joined by "/". Code "HT001" with amount 5000
            // gives "HT001/5000"; a missing field shows up as "null".
            return UtilMap.map("name, value", new Object[]{data.get(nameField), data.get(codeField) + "/" + data.get(cashField)});
        }).collect(Collectors.toList());
    }
    
    @PostMapping("list/contract")
    McR contractList(@RequestBody Map<String, String> data) {
        log.info("合同列表, {}", data);
        McException.assertParamException_Null(data, "name, userId");
        // 列出 (钉钉 Teambition) 表单列表
        List<Map> contracts = new ArrayList<>();
        contracts.addAll(_likeContractList("https://proapi.xbongbong.com/pro/v2/api/contract/list", "钉钉", data.get("name"), data.get("userId")));
        contracts.addAll(_likeContractList("https://proapi.xbongbong.com/pro/v2/api/contract/list", "Teambition", data.get("name"), data.get("userId")));

        log.info("合同响应, {}", contracts);
        return McR.success(contracts);
    }
    
    @PostMapping("code/contract")
    McR contractCode(@RequestBody Map<String, String> data) {
        // The code is split on "/". A string with no "/" gives a single element, so content[1]
        // throws. Any parts after the second are ignored.
        String[] content = data.get("code").split("/");
        log.info("自动填充, {}, {}", content);
        return McR.success(UtilMap.map("code, cash", new Object[]{content[0], content[1]}));
    }
    
    @PostMapping("test")
    McR test() {
        // Returns the raw field definitions for one fixed form id, with no input.
        return McR.success(xbbClient.getFormDefine(864843L, 0));
    }
    

}
