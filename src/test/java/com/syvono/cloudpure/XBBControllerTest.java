/*
 * Runs the whole Spring application against a separate stub process standing in for the form API.
 * Each test posts JSON to a /crm route through MockMvc and compares the response with the expected
 * envelope.
 */
package com.syvono.cloudpure;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Fixed corpid and token make the signed requests predictable for the stub.
 */
@SpringBootTest(properties = {"xbb.corpid=stub-corp", "xbb.token=stub-token"})
@AutoConfigureMockMvc
class XBBControllerTest {

    static Process stub;

    @Autowired
    MockMvc mvc;

    // This runs before the context starts, so xbb.host already points at the stub when XBBClient
    // gets its values.
    @DynamicPropertySource
    static void startStub(DynamicPropertyRegistry registry) throws Exception {
        stub = new ProcessBuilder("python3", "stubs/xbb_stub.py", "0").start();
        // The first line the stub prints is taken as its base URL; this read blocks until that
        // line is printed.
        String stubUrl = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        registry.add("xbb.host", () -> stubUrl);
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    void expect(String route, String body, String reply) throws Exception {
        // content().json compares leniently, so the response may hold fields the expected text
        // leaves out.
        mvc.perform(post("/crm/" + route).contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(content().json(reply));
    }

    @Test
    void customerListKeepsTheUsersCustomersOfBothForms() throws Exception {
        expect("list/customer", "{\"name\":\"Acme\",\"userId\":\"u1\"}", "{code: 200, data: [{name: 'Acme East'}, {name: 'Acme TB'}]}");
    }

    @Test
    void contractListGivesCodeAndCash() throws Exception {
        expect("list/contract", "{\"name\":\"Acme\",\"userId\":\"u1\"}",
                "{code: 200, data: [{name: 'Acme deal', value: 'HT-7/1200'}, {name: 'Acme TB deal', value: 'HT-8/300'}]}");
    }

    @Test
    void contractCodeSplitsTheValue() throws Exception {
        expect("code/contract", "{\"code\":\"HT-7/1200\"}", "{code: 200, data: {code: 'HT-7', cash: '1200'}}");
    }

    @Test
    void testGivesTheFieldsOfTheForm() throws Exception {
        expect("test", "", "{code: 200, data: [{attr: text_1, attrName: '客户名称'}]}");
    }

    @Test
    void missingOrEmptyFieldIsNamed() throws Exception {
        // An absent userId and an empty name both yield code 500 with the field named.
        expect("list/customer", "{\"name\":\"Acme\"}", "{code: 500, msg: '缺少参数: userId'}");
        expect("list/customer", "{\"name\":\"\",\"userId\":\"u1\"}", "{code: 500, msg: '缺少参数: name'}");
    }
}
