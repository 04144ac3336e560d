package com.norvivia.abn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonFetchTest {

    @Test
    public void getJsonDataGivesTheValueUnderTheKeyAsText() {
        assertEquals("1", JsonFetch.getJsonData("message", "{\"message\":\"1\"}"));
        assertEquals("{\"message\":\"0\"}", JsonFetch.getJsonData("result", "{\"result\":{\"message\":\"0\"}}"));
    }

    @Test
    public void getJsonObjectGivesTheWholeObjectWhenTheKeyIsMissing() {
        assertEquals("{\"error\":\"0\"}", JsonFetch.getJsonObject("status", "{\"error\":\"0\"}").toJSONString());
    }
}
