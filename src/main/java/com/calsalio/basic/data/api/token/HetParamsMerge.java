/*
 * Builds the parameter map for a request. Caller entries, appId, accessToken and timestamp go into
 * one key-sorted TreeMap, and when signing is on, sign() hashes the method, full request address,
 * every entry and the app secret into a sign entry. Setters return this so a request is described
 * in one chain, with getParams or buildParts called last. File fields from addFile are kept apart
 * and appended only by buildParts, so they never enter the signature.
 */
package com.calsalio.basic.data.api.token;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.MD5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 合并请求参数：调用者的参数加上appId，按需加accessToken、timestamp和签名sign。
 * 签名为 md5(解码后的 "POST"(或signget时"GET") + 请求地址 + 按key排序的"key=value&" + appSecret)。
 * addPart/addFile的参数用buildParts按表单分段交出
 */
public class HetParamsMerge {
    /**
     * A TreeMap keeps keys in sorted order, which is the order sign() writes them in.
     */
    private final TreeMap<String, String> params = new TreeMap<>();
    private String url;
    private String path = "";
    private boolean isHttps = true;
    private boolean isSign;
    private boolean isAccessToken;
    private boolean isTimeStamp;
    private boolean isForceHttp;
    private boolean isNeedAppId = true;
    private String signMethod = "POST";
    private final List<MultipartBody.Part> fileParts = new ArrayList<>();

    public HetParamsMerge() {
    }

    /**
     * @param url 完整地址，签名时用它代替域名加路径
     */
    public HetParamsMerge(String url) {
        this.url = url;
    }

    public HetParamsMerge add(String key, String value) {
        // Null keys or values are skipped silently, and a repeated key keeps the last value.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public HetParamsMerge addMap(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * 表单分段请求的文字字段
     */
    public HetParamsMerge addPart(String key, String value) {
        return add(key, value);
    }

    /**
     * 表单分段请求的文件字段
     *
     * @param mediaType 文件类型，null时为application/octet-stream
     */
    public HetParamsMerge addFile(String key, File file, String mediaType) {
        MediaType type = MediaType.get(mediaType == null ? "application/octet-stream" : mediaType);
        fileParts.add(MultipartBody.Part.createFormData(key, file.getName(), RequestBody.create(type, file)));
        return this;
    }

    public HetParamsMerge setPath(String path) {
        this.path = path;
        return this;
    }

    public HetParamsMerge isHttps(boolean isHttps) {
        this.isHttps = isHttps;
        return this;
    }

    public HetParamsMerge sign(boolean isSign) {
        this.isSign = isSign;
        // sign and signget each reset the method, so the later of the two calls decides it.
        this.signMethod = "POST";
        return this;
    }

    /**
     * GET请求的签名
     */
    public HetParamsMerge signget(boolean isSign) {
        this.isSign = isSign;
        this.signMethod = "GET";
        return this;
    }

    /**
     * 签名地址用http，不论isHttps
     */
    public HetParamsMerge forceHttp() {
        this.isForceHttp = true;
        return this;
    }

    public HetParamsMerge needAppId(boolean isNeedAppId) {
        this.isNeedAppId = isNeedAppId;
        return this;
    }

    public HetParamsMerge accessToken(boolean isAccessToken) {
        this.isAccessToken = isAccessToken;
        return this;
    }

    public HetParamsMerge timeStamp(boolean isTimeStamp) {
        this.isTimeStamp = isTimeStamp;
        return this;
    }

    /**
     * 合并后的参数，签名最后计算，覆盖所有其它参数
     */
    public TreeMap<String, String> getParams() {
        // Order matters: appId, accessToken and timestamp are put before sign() runs, so the
        // signature covers them. The entries stay in this object, so a second call puts them again
        // and recomputes sign, skipping the old sign entry; the caller gets a copy.
        if (isNeedAppId) {
            params.put("appId", AppConstant.APPID);
        }
        if (isAccessToken) {
            // Without a saved login the token is sent as an empty value rather than left out.
            params.put("accessToken", TokenManager.getInstance().getAuthModel() == null ? "" :
                    TokenManager.getInstance().getAuthModel().getAccessToken());
        }
        if (isTimeStamp) {
            params.put("timestamp", "" + TokenManager.getInstance().getTimestamp());
        }
        if (isSign) {
            params.put("sign", sign());
        }
        return new TreeMap<>(params);
    }

    /**
     * 合并后的参数(同getParams)和addFile的文件，按表单分段
     */
    public List<MultipartBody.Part> buildParts() {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            // Form fields come first, then the file parts, which are not part of the signature.
            parts.add(MultipartBody.Part.createFormData(entry.getKey(), entry.getValue()));
        }
        parts.addAll(fileParts);
        return parts;
    }

    /**
     * 按当前参数(不含sign)计算签名
     */
    public String sign() {
        StringBuilder builder = new StringBuilder(signMethod);
        if (url != null && url.startsWith("http")) {
            builder.append(url);
        } else {
            String host = AppGlobalHost.getHost();
            int i = host.indexOf("://");
            builder.append(isHttps && !isForceHttp ? "https://" : "http://").append(i >= 0 ? host.substring(i + 3) : host);
            builder.append(path == null ? "" : path);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        builder.append(AppConstant.APP_SECRET);
        String source = builder.toString();
        try {
            // Percent escapes such as %20 are decoded before hashing; if decoding fails, the
            // undecoded text is hashed.
            source = URLDecoder.decode(source, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return MD5.encrypt(source);
    }
}
