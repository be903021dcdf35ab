/*
 * Holds a decoded response envelope: a status code and a message, each under two field spellings,
 * the payload as a Gson JsonElement, and any exception raised while handling the request.
 */
package com.renvivel.netlib.base;

import com.google.gson.JsonElement;
import com.renvivel.netlib.json.JsonInterface;

import java.io.Serializable;

public class FzHttpResponseObject implements JsonInterface,Serializable{
	
    public int err_code = 0;
    public String err_msg;
    public int code = 0;
    public String msg;
    public JsonElement data;
    public Exception exception;

    public void setErrorCode(int code) {
        this.err_code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String msg) {
        this.err_msg = msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        // Zero counts as unset, so code=0 with err_code=500 returns 500, while a nonzero code
        // always wins.
        return code != 0 ? code : err_code;
    }

    public String getMsg() {
        return msg != null ? msg : err_msg;
    }

    public Exception getException() {
        return exception;
    }

    public FzHttpResponseObject setException(Exception e) {
        exception = e;
        return this;
    }
}
