/*
 * Carries the request fields for a face-photo check; Biap.post serializes it to JSON, and as a
 * Parcelable it can pass between Android components. Biap fills in the photo string and its format
 * just before sending. The token goes out both as a header and in the body, and the face type
 * selects the endpoint. The Parcel constructor and writeToParcel must keep the same field order,
 * because a Parcel is read back by position.
 */
package com.pingan.ai.request.biap.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckPhotoBean implements Parcelable {
    private String channelNo;   // 渠道编号
    private String aab301;      // 地区编码
    private String aac002;      // 身份证号
    private String aac003;      // 人员名称
    private String signSeq;     // 签发序列号
    private String aac201;      // 照片
    private String aae586;      // 照片格式
    private String aac067;      // 手机号码
    private String responUrl;   // 实人回调地址
    private String signNo;      // 认证流水号
    /**
     * Defaults to 1, which Biap.checkPhoto maps to the sign check endpoint; 3 selects the
     * live-person endpoint, and any other value selects photo validation.
     */
    private int faceType = 1;   // 人脸类型
    /**
     * Sent as the X-TOKEN header by Biap.post and, through its getter, also inside the JSON body.
     */
    private String token;


    public CheckPhotoBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with token and then
     * faceType last; a new field must go at the same position in both methods, or every later
     * value lands in the wrong field.
     */
    protected CheckPhotoBean(Parcel in) {
        channelNo = in.readString();
        aab301 = in.readString();
        aac002 = in.readString();
        aac003 = in.readString();
        signSeq = in.readString();
        aac201 = in.readString();
        aae586 = in.readString();
        aac067 = in.readString();
        responUrl = in.readString();
        signNo = in.readString();
        token = in.readString();
        faceType = in.readInt();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel.
     */
    public static final Creator<CheckPhotoBean> CREATOR = new Creator<CheckPhotoBean>() {
        public CheckPhotoBean createFromParcel(Parcel in) {
            return new CheckPhotoBean(in);
        }

        // Returns an array of nulls for the framework to fill.
        public CheckPhotoBean[] newArray(int size) {
            return new CheckPhotoBean[size];
        }
    };

    /**
     * fastjson emits one JSON key per getter, so adding or renaming a getter changes the request
     * body that Biap sends.
     */
    public String getAab301() {
        return aab301;
    }

    public String getAac002() {
        return aac002;
    }

    public String getAac003() {
        return aac003;
    }

    public String getAac067() {
        return aac067;
    }

    public String getAac201() {
        return aac201;
    }

    public String getAae586() {
        return aae586;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public int getFaceType() {
        return faceType;
    }

    public String getResponUrl() {
        return responUrl;
    }

    public String getSignNo() {
        return signNo;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public String getToken() {
        return token;
    }

    public void setAab301(String aab301) {
        this.aab301 = aab301;
    }

    public void setAac002(String aac002) {
        this.aac002 = aac002;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public void setAac067(String aac067) {
        this.aac067 = aac067;
    }

    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public void setAae586(String aae586) {
        this.aae586 = aae586;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * Biap.checkPhoto reads this to choose the endpoint, so set it before calling checkPhoto.
     */
    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public void setResponUrl(String responUrl) {
        this.responUrl = responUrl;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Writes all twelve fields in the order the Parcel constructor reads them; flags are not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelNo);
        dest.writeString(aab301);
        dest.writeString(aac002);
        dest.writeString(aac003);
        dest.writeString(signSeq);
        dest.writeString(aac201);
        dest.writeString(aae586);
        dest.writeString(aac067);
        dest.writeString(responUrl);
        dest.writeString(signNo);
        dest.writeString(token);
        dest.writeInt(faceType);
    }
}
