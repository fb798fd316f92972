/*
 * Acts as the paho callback for one client handle. Each arriving payload is decoded as UTF-8 and
 * passed with its topic to the single PushMessageAction made in the constructor. A lost connection
 * marks that handle's registered Connection as DISCONNECTED. Delivery confirmations are ignored.
 */
package com.lorvario.first.mqtt;

import android.content.Context;

import com.lorvario.first.pushbean.PushMessageAction;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Hands every arriving message to one PushMessageAction, which handles them one at a time, and
 * records a lost connection.
 */
public class MqttCallbackHandler implements MqttCallback {
	private final Context context;
	private final String clientHandle;
	private final PushMessageAction pushMessageAction;

	public MqttCallbackHandler(Context context, String clientHandle) {
		this.context = context;
		this.clientHandle = clientHandle;
		this.pushMessageAction = new PushMessageAction(context);
	}

	@Override
	public void connectionLost(Throwable cause) {
		// The connection is looked up by handle at the moment of loss, so a handle already removed
		// from Connections is skipped rather than failing.
		Connection connection = Connections.getInstance(context).getConnection(clientHandle);
		if (connection != null) {
			connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		pushMessageAction.processReceiveMsg(topic, new String(message.getPayload(), "UTF-8"));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
