package com.lorvario.first.Biz;

import android.content.Context;

import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.Utils.UtilSys;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class DefaultMqttConfiguration {

	public static final String TCP_PROTOCAL = "tcp://";
	
	/**
	 * {0} is filled with the configured user id and {1} with the client ID.
	 */
	public static final String[] TOPICS_GUIDE = new String[] {
		"guides/{0}/devices/{1}/issues/ctrl",
		"guides/{0}/devices/{1}/issues/im",
		"guides/{0}/devices/{1}/trades/ctrl",
	};
	/**
	 * {0} takes a user id and {1} an issue or order id.
	 */
	public static final String[] TOPICS_USER = new String[] {
		"users/{0}/issues/{1}/im",
		"users/{0}/trades/{1}/im",
	};

	/**
	 * With clean session off, the broker keeps subscriptions and queued QoS 1 messages across
	 * reconnects for the same client ID.
	 */
	public static final boolean CLEAN_SESSION = false;
	//detect the client has been disconnected from the server  in seconds.
	public static final int HEART_BEAT_INTERVAL = 5 * 60;
	/**
	 * In seconds, so a connect attempt may wait up to 600 s.
	 */
	public static final int TIMEOUT = 10 * 60;

	public static final int QOS_LEVEL_0 = 0;
	public static final int QOS_LEVEL_1 = 1;
	public static final int QOS_LEVEL_2 = 2;
	public static final int QOS_PUBLISH = QOS_LEVEL_1;
	public static final int QOS_SUBSCRIBE = QOS_LEVEL_1;
	
	public static final boolean USE_SSL = false;

	private static MqttConnectOptions options = new MqttConnectOptions();

	public static String getServerURI(Context ctx) {
		String uri = TCP_PROTOCAL + getServerName(ctx) + ":"
				+ getServerPort(ctx);
		return uri;
	}

	public static String getServerName(Context ctx) {
		return UtilSys.getPushServerUri(ctx);
	}

	public static int getServerPort(Context ctx) {
		return UtilSys.getPushServerPort(ctx);
	}

	public static String getClientID(Context ctx) {
		return UtilCommon.getMyUID(ctx);
	}

	public static String getClientHandle(Context ctx) {
		return getServerURI(ctx) + getClientID(ctx);
	}

	/**
	 * Each call returns the same instance and resets only these three fields, so other fields a
	 * caller sets stay on it for every later connect.
	 */
	public static MqttConnectOptions getConnectOption() {
		options.setCleanSession(CLEAN_SESSION);
		options.setConnectionTimeout(TIMEOUT);
		options.setKeepAliveInterval(HEART_BEAT_INTERVAL);
		return options;
	}

	//guide订阅自己相关的主题
	public static List<String> getSubscribeTopics(Context ctx) {
		List<String> topics = new ArrayList<String>();
		Configurations cfg = new Configurations(ctx);
		// Only the first two guide templates (issues/ctrl and issues/im) are subscribed here;
		// trades/ctrl is not included.
		int len = 2;
		for (int i =0;i<len;++i) {
			String tp = TOPICS_GUIDE[i];
			// replace swaps every occurrence of the literal "{0}", not a regex.
			tp = tp.replace("{0}", cfg.getUserId());
			tp = tp.replace("{1}", getClientID(ctx));
			topics.add(tp);
		}
		return topics;
	}

	//user发布的topi，订阅其他的
	//用户还有交易相关信息
	public static String getPublishTopicIssueChat(String userId, String issueId) {
		String tpc = TOPICS_USER[0];
		tpc = tpc.replace("{0}", userId);
		tpc = tpc.replace("{1}", issueId);
		return tpc;
	}
	public static String getPublishTopicOrderChat(String userId, String orderId) {
		String tpc = TOPICS_USER[1];
		tpc = tpc.replace("{0}", userId);
		tpc = tpc.replace("{1}", orderId);
		return tpc;
	}
}
