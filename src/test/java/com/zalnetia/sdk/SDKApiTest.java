/*
 * Checks SDKApi's bridge: it answers with an empty string while no channel SDK is set, and with
 * the SDK's own reply once one is. The static field is reset in finally, so other tests see none.
 */
package com.zalnetia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDKApiTest {
    @Test
    public void answersWithTheChannelSdksReplyAndEmptyWithoutOne() {
        SDKApi.sdkapi = null;
        assertEquals("", SDKApi.OnGameMessageReturn(null, "{\"method\":\"ping\"}"));
        SDKApi.sdkapi = (context, msg) -> "reply to " + msg;
        try {
            assertEquals("reply to {\"method\":\"ping\"}", SDKApi.OnGameMessageReturn(null, "{\"method\":\"ping\"}"));
        } finally {
            SDKApi.sdkapi = null;
        }
    }
}
