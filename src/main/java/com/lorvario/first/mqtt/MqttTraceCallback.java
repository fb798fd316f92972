/*
 * Forwards trace output from the Paho Android MQTT service to MyLog: debug traces log at info
 * level, and errors and exceptions log at error level, exceptions with their throwable.
 */
package com.lorvario.first.mqtt;

import com.lorvario.first.Base.MyLog;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * Class for receiving trace callbacks from the mqtt android client
 */
public class MqttTraceCallback implements MqttTraceHandler {

	public MqttTraceCallback() {
	}

	@Override
	public void traceDebug(String tag, String message) {
		MyLog.i(tag, message);
	}

	@Override
	public void traceError(String tag, String message) {
		MyLog.e(tag, message);
	}

	@Override
	public void traceException(String tag, String message, Exception e) {
		MyLog.e(tag, message, e);
	}
}
