package com.rallevia.wifihotspot2.util;

/*
 * 请求结果监听器
 */
public interface RequestListener{
    //请求成功
    public void requestSuccess(String key);

    //请求出错
    public void requestFail();
}
