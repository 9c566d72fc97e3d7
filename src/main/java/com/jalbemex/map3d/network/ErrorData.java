/*
 * Holds an integer error code read through getCode; setMessage keeps nothing.
 */
package com.jalbemex.map3d.network;

public class ErrorData {
	int code;

	public void setMessage(String message) {
	}

	/**
	 * 获取错误code
	 */
	public int getCode() {
		return code;
	}
}
