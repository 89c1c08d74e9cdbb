package com.crm.rely.backend.core.dto.base;

import java.io.Serializable;

/**
 * Stand-in for the shared library (com.crm.rely.backend) result wrapper of every call between the
 * platform's services: code 200 is success, anything else an error whose msg is the message key.
 */
public class BaseResultDto implements Serializable {

    public static final int SUCCESS = 200;

    public static final int ERROR = 500;

    private int code;

    private String msg;

    private Object data;

    public BaseResultDto() {
    }

    public BaseResultDto(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static BaseResultDto success(Object data) {
        return new BaseResultDto(SUCCESS, "success", data);
    }

    public static BaseResultDto success(String msg, Object data) {
        return new BaseResultDto(SUCCESS, msg, data);
    }

    public static BaseResultDto error() {
        return error("error");
    }

    public static BaseResultDto error(String msg) {
        return new BaseResultDto(ERROR, msg, null);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
