/*
 * Generic API reply envelope whose data type each caller picks through T.
 */
package com.gartenix.lib.model;

/**
 * 接口通用返回结构：status, msg, data
 */
public class ZybBaseResponse<T> {
    public String status;
    public String msg;
    public T data;
}
