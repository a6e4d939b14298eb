package com.dravitia.core;

/*
 * 支付回调: data is the store's purchase data and signature as a JSON string.
 */
public interface PayCallback {
	void onPaySuccess(String data);
}
