/*
 * Reports a purchase outcome: a purchase token on success, or a code and message on failure.
 */
package com.synerel.listener;

/**
 * description: 下单结果
 */
public interface IOrderCallBack {

       void onFailed(int code,String msg);

       void onSuccess(String token);
}
