/*
 * Takes the outcome of one SFWClient server call, together with the name of the method that was
 * called.
 */
package com.obrobex.bzjgt;

/**
 * SFWClient.CallServer的结果回调，在调用线程上执行
 */
public interface IServerCallback {

    void onReceiveData(Object retVal, String method);

    void onError(String error, String method);
}
