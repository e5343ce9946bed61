/*
 * Network connection states: Wi-Fi, 2G, 3G, or no connection.
 */
package com.norsazo.focus.commom.bean;

/**
 * 枚举类型-网络连接状态
 */
public enum NetWorkType {
	     WIFI,
	     Net_2G,
	     Net_3G,
	     NO_CONN;
}
