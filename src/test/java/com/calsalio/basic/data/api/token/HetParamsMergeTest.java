/*
 * Checks how HetParamsMerge builds a signed parameter map: the added params plus appId,
 * accessToken and timestamp, sorted by key, with an MD5 sign over the HTTP method, host, path,
 * joined params and app secret. The global host, app id, secret and token state are set first
 * because the sign is built from them.
 */
package com.calsalio.basic.data.api.token;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HetParamsMergeTest {

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // The %032x format pads with leading zeros that BigInteger drops, so the hex is always 32
        // characters, which is how the sign is compared.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signCoversMethodAddressSortedParamsAndSecret() throws Exception {
        AppGlobalHost.setHost("https://api.example.test");
        AppConstant.APPID = "10001";
        AppConstant.APP_SECRET = "s3";
        // With no auth model the access token is empty, so the expected sign text carries
        // accessToken= with no value.
        TokenManager.getInstance().setAuthModel(null);
        // A fixed timestamp makes the expected sign reproducible.
        TokenManager.getInstance().setTimestamp(1234L);

        TreeMap<String, String> post = new HetParamsMerge().add("b", "2").add("a", "x%20y").setPath("/v1/x")
                .sign(true).accessToken(true).timeStamp(true).getParams();
        assertEquals(Arrays.asList("a", "accessToken", "appId", "b", "sign", "timestamp"), Arrays.asList(post.keySet().toArray()));
        // The expected text has a=x y, so the value is decoded before signing, and the sign entry
        // itself is left out of the text it covers.
        assertEquals(md5("POSThttps://api.example.test/v1/xa=x y&accessToken=&appId=10001&b=2&timestamp=1234&s3"), post.get("sign"));

        TreeMap<String, String> get = new HetParamsMerge().add("b", "2").setPath("/v1/x").isHttps(false)
                .signget(true).getParams();
        // With isHttps(false) and signget the text starts with GET and http, and only appId joins
        // the added param.
        assertEquals(md5("GEThttp://api.example.test/v1/xappId=10001&b=2&s3"), get.get("sign"));
    }
}
