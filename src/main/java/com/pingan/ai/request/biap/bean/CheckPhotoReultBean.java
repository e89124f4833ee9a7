package com.pingan.ai.request.biap.bean;

/**
 * The photo check's answer as the server names it (msgCode, msg), and the code that the face
 * screen hands to the host: "001" accepted, "002" refused, "004" left by the user.
 */
public class CheckPhotoReultBean {
    private String msgCode;
    private String msg;
    private String code;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
