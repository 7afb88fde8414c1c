package com.dalvibex.international.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.utils.JsonUtils;

import org.junit.Test;

public class WanRequestTest extends SdkTestBase {

    @Test
    public void initAndTokenReachTheServer() {
        Recorder init = new Recorder();
        WanRequestHelper.init(activity, init);
        assertEquals("game1", JsonUtils.getStringValue(init.await(), "package_id"));
        assertEquals(32, keepToken().length());
    }
}
