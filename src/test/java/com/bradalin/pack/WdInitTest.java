package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1.1 init from the example game's start against the local server. */
public class WdInitTest extends WdTestBase {

    @Test
    public void initSucceedsAndReportsTheDevice() throws Exception {
        api.pagesUrl = "http://127.0.0.1:18008/h5";
        api.kfQQ = "10001";
        start();
        assertTrue(game.log.toString(), await("init").startsWith("init ok"));
        assertEquals("http://127.0.0.1:18008/h5/privacy.html", SdkConfig.getPrivacyUrl());
        assertEquals("10001", SdkConfig.getCustomerHours());
        for (int i = 0; i < 100 && api.reportedDevices().isEmpty(); i++) {
            idle();
        }
        assertEquals(1, api.reportedDevices().size());
    }
}
