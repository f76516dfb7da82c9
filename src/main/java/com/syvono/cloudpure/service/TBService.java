/*
 * Declares handlers that receive fastjson callback payloads, one for tasks and one for projects.
 */
package com.syvono.cloudpure.service;

import com.alibaba.fastjson.JSONObject;

public interface TBService {
    //回调 任务
    void callBackTask(JSONObject callBackData);
    //回调 项目
    void callBackProject(JSONObject callBackData);
}
