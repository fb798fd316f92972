package com.lorvario.first.mqtt;

import android.content.Context;

import com.lorvario.first.Base.MyLog;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One MQTT client and the state of its connection.
 */
public class Connection {
	private static final String TAG = "Connection";

	public enum ConnectionStatus {
		CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, NONE
	}

	private final String clientHandle;
	private final MqttAndroidClient client;
	/**
	 * NONE until the first change; read and written under this object's lock.
	 */
	private ConnectionStatus status = ConnectionStatus.NONE;
	private MqttConnectOptions connectOptions;

	/**
	 * clientId, host, port, context and sslConnection are accepted but not stored.
	 */
	public Connection(String clientHandle, String clientId, String host, int port, Context context,
			MqttAndroidClient client, boolean sslConnection) {
		this.clientHandle = clientHandle;
		this.client = client;
	}

	public String handle() {
		return clientHandle;
	}

	public synchronized void changeConnectionStatus(ConnectionStatus connectionStatus) {
		MyLog.d(TAG, clientHandle + " " + status + " -> " + connectionStatus);
		status = connectionStatus;
	}

	public synchronized boolean isConnected() {
		return status == ConnectionStatus.CONNECTED;
	}

	public void addConnectionOptions(MqttConnectOptions connectOptions) {
		this.connectOptions = connectOptions;
	}

	public MqttAndroidClient getClient() {
		return client;
	}

	/**
	 * Disconnects the client; a failure is only logged.
	 */
	public void disconnect() {
		// DISCONNECTED is set after the call even when it throws, so the status does not stay at
		// DISCONNECTING.
		changeConnectionStatus(ConnectionStatus.DISCONNECTING);
		try {
			client.disconnect();
		} catch (Exception e) {
			MyLog.e(TAG, "disconnect failed", e);
		}
		changeConnectionStatus(ConnectionStatus.DISCONNECTED);
	}
}
