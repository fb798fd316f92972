/*
 * Handles the result of an asynchronous MQTT action for the connection registered under
 * clientHandle in Connections. Each outcome is logged, and only a CONNECT result changes state. A
 * successful connect moves the connection to CONNECTED and subscribes to every topic from
 * DefaultMqttConfiguration at a single QoS. It passes a new SUBSCRIBE listener so the subscribe
 * result is logged as well.
 */
package com.lorvario.first.mqtt;

import android.content.Context;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Biz.DefaultMqttConfiguration;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import java.util.Arrays;
import java.util.List;

/**
 * Hears how an MQTT action ended. A connect that succeeds marks the connection connected and
 * subscribes to the guide's topics; one that fails marks it in error.
 */
public class ActionListener implements IMqttActionListener {
	private static final String TAG = "ActionListener";

	public enum Action {
		CONNECT, SUBSCRIBE
	}

	private final Context context;
	private final Action action;
	private final String clientHandle;

	/**
	 * Extra args are accepted but not kept.
	 */
	public ActionListener(Context context, Action action, String clientHandle, String... args) {
		this.context = context;
		this.action = action;
		this.clientHandle = clientHandle;
	}

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		MyLog.d(TAG, action + " succeeded for " + clientHandle);
		// The connection is looked up when the callback runs; if none is registered, only the log
		// line happens.
		Connection connection = Connections.getInstance(context).getConnection(clientHandle);
		if (action == Action.CONNECT && connection != null) {
			connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
			List<String> topics = DefaultMqttConfiguration.getSubscribeTopics(context);
			// subscribe takes one QoS per topic, so the array matches the topic count and holds
			// the same level throughout.
			int[] qos = new int[topics.size()];
			Arrays.fill(qos, DefaultMqttConfiguration.QOS_SUBSCRIBE);
			try {
				connection.getClient().subscribe(topics.toArray(new String[0]), qos, null,
						new ActionListener(context, Action.SUBSCRIBE, clientHandle));
			} catch (Exception e) {
				MyLog.e(TAG, "subscribe failed", e);
			}
		}
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
		MyLog.e(TAG, action + " failed for " + clientHandle, exception);
		Connection connection = Connections.getInstance(context).getConnection(clientHandle);
		if (action == Action.CONNECT && connection != null) {
			connection.changeConnectionStatus(Connection.ConnectionStatus.ERROR);
		}
	}
}
