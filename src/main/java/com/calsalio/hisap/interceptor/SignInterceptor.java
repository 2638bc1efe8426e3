/*
 * Adds the common parameters (timestamp, access token) to each request's sorted parameter map and,
 * when signing is on, a signature computed over them. The TreeMap keeps keys in ascending order,
 * so the signed string is the same for the same parameters. Signing runs after timestamp and
 * accessToken are inserted, so both are covered by the signature.
 */
package com.calsalio.hisap.interceptor;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.MD5;
import com.calsalio.http.interceptor.BaseDynamicInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignInterceptor extends BaseDynamicInterceptor<SignInterceptor> {

    @Override
    public TreeMap<String, String> addCommonParams(TreeMap<String, String> params) {
        if (!isTimestampDisabled()) {
            params.put("timestamp", String.valueOf(TokenManager.getInstance().getTimestamp()));
        }
        if (!isAccessTokenDisabled()) {
            params.put("accessToken", TokenManager.getInstance().getAuthModel().getAccessToken());
        }
        // The sign is generated before the "sign" key is put, so it never covers itself; moving
        // this above the other puts would leave them unsigned.
        if (isSignEnabled()) {
            params.put("sign", generateSign(params));
        }
        return params;

    }

    /**
     * 拼接 POST + 请求地址 + 排序后的参数 + 密钥，解码后取MD5作为签名
     *
     * @param params 参与签名的参数
     * @return 签名
     */
    private String generateSign(TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        String url = getHttpUrl().url().toString();
        builder.append("POST");
        builder.append(url);
        // TreeMap iterates in key order, e.g. {b=2, a=1} with url U gives "POSTUa=1&b=2&" followed
        // by the secret.
        Set<Map.Entry<String, String>> entrySet = params.entrySet();//entrySet就是ParamsMapSet
        for (Map.Entry<String, String> mapEntry : entrySet) {//mapEntry就是ParamsMap
            builder.append(mapEntry.getKey()).append("=").append(mapEntry.getValue())
                    .append("&");
        }
        builder.append("YOUR_APP_SECRET");
        String sourceUrl = builder.toString();
        // Decoding turns percent-encoded values back into plain text before hashing; if decoding
        // throws, the undecoded string is hashed instead.
        try {
            //解码编码，去掉重复压缩
            sourceUrl = URLDecoder.decode(builder.toString(), Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return MD5.encrypt(sourceUrl);
    }


}
