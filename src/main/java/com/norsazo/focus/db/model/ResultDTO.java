package com.norsazo.focus.db.model;

/**
 * 数据读取结果;调用者只读取其中的数据
 */
public class ResultDTO<T> {

	private T obj;

	public ResultDTO(T obj, boolean success, String msg) {
		this.obj = obj;
	}

	public T getObj() {
		return obj;
	}
}
