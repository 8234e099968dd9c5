/*
 * Holds a single reply code string, which stays null until setCode is called.
 */
package com.norsator.phone.beans;

/**
 * 只读 code 的通用回复。
 */
public class BasicBean {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
