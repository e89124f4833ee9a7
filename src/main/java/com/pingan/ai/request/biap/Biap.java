/*
 * Builds portal page URLs from one configured base URL and posts face-photo checks to the portal's
 * forward service. setConfig must run before any getter or checkPhoto, because each result is the
 * stored base plus a fixed path, and a null base gives a string starting with "null". checkPhoto
 * picks an endpoint from the bean's face type and fills the photo fields through initBodyCheck. It
 * then hands the bean to post, which serializes it as JSON and sends it on the shared client from
 * OkHttpUtils, so OkHttpUtils.init must have run first.
 */
package com.pingan.ai.request.biap;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.net.LogUtils;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Biap {
    /**
     * Created lazily by getInstance, so every caller shares the one base URL it holds.
     */
    private static Biap instance;
    private String mUrl;// 基本加载URL
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Biap getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer one from each making an
        // instance.
        if (instance == null)
            synchronized (Biap.class) {
                if (instance == null)
                    instance = new Biap();
            }
        return instance;
    }

    public String getIndexUrl() {
        return mUrl + "/portal/#/base/info";
    }

    public String getLoginUrl() {
        return mUrl + "/portal/#/login";
    }

    public String getImpowerLogin() {
        return mUrl + "/portal/#/auth/login";
    }

    public String getResetOpt() {
        return mUrl + "/portal/#/reset/otp";
    }

    public String getOwnCard() {
        return mUrl + "/portal/#/Independentcard";
    }

    public String getQr() {
        return mUrl + "/portal/#/qr";
    }

    public String getQrCode() {
        return mUrl + "/portal/#/qrcode";
    }

    public String getSetPwd() {
        return mUrl + "/portal/#/step/setpwd";
    }

    public String getChangePwd() {
        return mUrl + "/portal/#/changepwd";
    }

    public String getValidateOpt() {
        return mUrl + "/portal/#/otp/validate";
    }

    public String getLogoutValidatePwd() {
        return mUrl + "/portal/#/pwd/validate";
    }

    public String getFaceValidate() {
        return mUrl + "/portal/#/face/validate";
    }

    public String getCheckCard() {
        return mUrl + "/portal/#/sign/checkcard";
    }

    public String getRealPerson() {
        return mUrl + "/portal/#/auth/face";
    }

    /**
     * Replaces the base for every getter and for later checks; each path starts with a slash, so a
     * base ending in "/" yields a double slash.
     */
    public void setConfig(String baseUrl) {
        this.mUrl = baseUrl;
    }

    /**
     * 人脸校验
     *
     * @param bodyBean
     * @param datas    byte[]
     */
    public String checkPhoto(CheckPhotoBean bodyBean, byte[] datas) {
        String url;
        String type;
        // Face type 1, the bean's default, goes to the sign check endpoint, 3 goes to the
        // live-person endpoint, and any other value goes to photo validation; url is the forward
        // address and type is the same service path, sent as the SERVICE header.
        if (bodyBean.getFaceType() == 1) {
            url = mUrl + "/portal/forward?service=ecard/v1/sign/check/photo";
            type = "/ecard/v1/sign/check/photo";
        } else if (bodyBean.getFaceType() == 3) {
            url = mUrl + "/portal/forward?service=ecard/v1/auth/face";
            type = "/ecard/v1/auth/face";
            LogUtils.e("face", "实人活体");
        } else {
            url = mUrl + "/portal/forward?service=ecard/v1/photo/valid";
            type = "/ecard/v1/photo/valid";
        }
        // Mutates the caller's bean in place, so the encoded photo and format stay on it after the
        // call returns.
        initBodyCheck(bodyBean, datas);
        try {
            return post(url, type, bodyBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if post throws; post catches its own exceptions and returns null, so a
        // failed request yields null from this method, not "{}".
        return "{}";
    }

    private CheckPhotoBean initBodyCheck(CheckPhotoBean bodyBean, byte[] bytes) {
        // Base64.DEFAULT inserts line breaks into long output, and this encoded text is what gets
        // serialized as the aac201 value.
        bodyBean.setAac201(Base64.encodeToString(bytes, Base64.DEFAULT));
        bodyBean.setAae586("JPEG");
        return bodyBean;
    }


    private String get(String baseUrl, Map<String, String> params) {
        // The helper folds params into the URL; the body is returned as text whatever the HTTP
        // status, or null if building or executing the call throws.
        baseUrl = BiapHealper.generateAsEncodeRequestUrl(baseUrl, params);
        String responseBody = null;
        try {
            Request request = new Request.Builder()
                    .url(baseUrl)
                    .get()
                    .build();
            Response response = OkHttpUtils.getInstance().newCall(request).execute();
            responseBody = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

    private String post(String baseUrl, String type, CheckPhotoBean bodyBean) {
        String responseBody = null;
        try {
            // Logs only the service path, not the full URL.
            LogUtils.e("url", type);
            // fastjson serializes the bean through its getters, so every field with a getter,
            // photo and token included, goes into the JSON body.
            RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(bodyBean));
            Request request = new Request.Builder()
                    .addHeader("X-TOKEN", bodyBean.getToken())
                    .addHeader("SERVICE", type)
                    .url(baseUrl)
                    .post(body)
                    .build();
            // execute blocks until the response arrives, so this must not run on the Android main
            // thread; the body is read whatever the status code.
            Response response = OkHttpUtils.getInstance().newCall(request).execute();
            responseBody = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBody;
    }

}
