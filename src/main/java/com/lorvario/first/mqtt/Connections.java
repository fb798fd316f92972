/*
 * Keeps one shared, lazily created registry of Connection objects keyed by each connection's
 * handle, and builds paho Android clients. The map methods all lock the one instance, so threads
 * see a consistent map. createClient touches no state and does not register the client it returns.
 */
package com.lorvario.first.mqtt;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's MQTT connections, kept in memory by client handle.
 */
public class Connections {
	/**
	 * Set on the first getInstance call; AppHost.reset nulls it through reflection, so each test
	 * starts with an empty registry.
	 */
	private static Connections instance;

	private final Map<String, Connection> connections = new HashMap<String, Connection>();

	/**
	 * The context argument is not used; every caller shares one instance.
	 */
	public static synchronized Connections getInstance(Context context) {
		if (instance == null) {
			instance = new Connections();
		}
		return instance;
	}

	/**
	 * Null when no connection has that handle.
	 */
	public synchronized Connection getConnection(String handle) {
		return connections.get(handle);
	}

	public synchronized void addConnection(Connection connection) {
		// A second connection with the same handle replaces the first.
		connections.put(connection.handle(), connection);
	}

	public synchronized void removeConnection(Connection connection) {
		// Removes by handle, so it drops whatever connection now holds that handle, even if it is
		// another object.
		connections.remove(connection.handle());
	}

	public synchronized void clearConnections() {
		connections.clear();
	}

	public MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
		return new MqttAndroidClient(context, serverURI, clientId);
	}
}
