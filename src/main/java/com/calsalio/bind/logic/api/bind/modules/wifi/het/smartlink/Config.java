/*
 * Mutable static timing settings for each transmit cycle: send duration and pause, both in
 * seconds.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

public class Config {
	
	public static boolean debug = false;

	/**
	 * 每轮发包序列的时间，以秒为单位
	 */
	public static Integer sendSeconds = 20;

	/**
	 * 每轮发包后的停顿时间，以秒为单位
	 */
	public static Integer pauseSeconds = 3;
}
