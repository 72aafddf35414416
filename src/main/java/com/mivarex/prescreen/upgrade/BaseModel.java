package com.mivarex.prescreen.upgrade;

/**
 * The OTA server's reply: a result code (0 is success) and its data.
 */
public class BaseModel<T> {
    public int code;
    public T data;
}
