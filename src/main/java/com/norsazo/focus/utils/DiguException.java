package com.norsazo.focus.utils;

/**
 * 网络请求等失败时抛出的异常
 */
public class DiguException extends Exception {

	private static final long serialVersionUID = 1L;

	public DiguException(String msg) {
		super(msg);
	}

	public DiguException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
