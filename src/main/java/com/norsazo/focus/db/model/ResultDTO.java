package com.norsazo.focus.db.model;

/**
 * 数据读取结果:数据、是否成功、说明
 */
public class ResultDTO<T> {

	private T obj;
	private boolean success;
	private String msg;

	public ResultDTO(T obj, boolean success, String msg) {
		this.obj = obj;
		this.success = success;
		this.msg = msg;
	}

	public T getObj() {
		return obj;
	}
}
