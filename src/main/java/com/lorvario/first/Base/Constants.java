/*
 * Compile-time settings shared across the app: feature switches, server endpoints and ports, HTTP
 * method names, timeouts, length limits, dialog result codes, and the keys and command codes used
 * for service and notification intents. WebServiceTask reads AUTH_KEY both as the name of the
 * request header that carries the stored user token and as the name of the response header whose
 * value replaces that token.
 */
package com.lorvario.first.Base;

/**
 * Holds only static final fields initialised with literals, so they are compile-time constants
 * that get copied into every class that reads them. Changing a value therefore needs a rebuild of
 * those classes, not just of this one.
 */
public class Constants {

	
	/**
	 * 应用程序分发渠道编号
	 */
	public static final String APP_DISTRIBUTION_CHANNEL = "sampleChannel";
	
	/**
	 * 是否启用注册功能
	 */
	public static final boolean SWITCH_LOGIN_ENABLE_REGISTER = false;
	
	/**
	 * 是否可以修改客户资料
	 */
	public static final boolean SWITCH_GUIDE_INFO_ENABLE_MODIFY = false;
	
	/**
	 * 收支查询报表是否使用本地sqlite数据库
	 */
	public static final boolean SWITCH_INCOME_USE_LOCAL_DB = false;
	
	/**
	 * 是否启用订单功能
	 */
	public static final boolean SWITCH_ENABLE_ORDER_FEATURE = false;
	
	public static final boolean SWITCH_CHAT_DISABLE_CHAT_ON_CLOSED = true;
	
	/**
	 * 是否启用2.0版本功能
	 */
	public static final boolean SWITCH_VERSION_2_0_0 = true;
	
	/**
	 * 应用程序相关URL常量
	 */
	public static final String URL_APPLICATION_ABOUT = "http://www.baidu.com",
							   URL_USER_AGREEMENT_REGIST = "http://www.baidu.com";
	
	/**
	 * The method strings are meant for TaskParams.setRequestMethod, which WebServiceTask passes
	 * unchanged to HttpClientX in POST mode. AUTH_KEY is a header name, not a value; the token
	 * itself comes from Configurations.
	 */
	public static final String HTTP_REQ_METHOD_POST = "POST",
							   HTTP_REQ_METHOD_GET = "GET",
							   HTTP_REQ_METHOD_PUT = "PUT",
							   HTTP_REQ_METHOD_DELETE = "DELETE",
							   
							   AUTH_KEY = "Authorization";
	
	public static final String PRODUCT_URI_API_SERVER = "http://api.example", //线上地址
							   SANDBOX_URI_API_SERVER = "http://api.test.example";//测试地址

	public static final String PRODUCT_URI_PUSH_SERVER = "203.0.113.1", //线上地址
							SANDBOX_URI_PUSH_SERVER = "203.0.113.2";//测试地址
	
	/**
	 * 推送服务器监听端口
	 */
	public static final int PRODUCT_PUSH_SERVER_PORT = 5112,
							SANDBOX_PUSH_SERVER_PORT = 5112;
	
	/**
	 * HTTP请求默认连接超时时间(毫秒)
	 */
	public static final int NET_CONNECTION_TIMEOUT = 15000;
	
	/**
	 * 对话框执行结果
	 */
	public static final int DIALOG_RESULT_NONE = 0,
							DIALOG_RESULT_OK = 1,
							DIALOG_RESULT_CANCEL = 2;
	
	/**
	 * 最大对话消息字符长度
	 */
	public static final int MAX_CHAT_MESSAGE_LENGTH = 200;
	
	/**
	 * 登录密码校验常量
	 */
	public static final int PASSWORD_MAX_LENGTH = 16,//密码最大长度
							PASSWORD_MIN_LENGTH = 6;//密码最小长度
	/**
	 * The app's own broadcasts reach its receivers only from senders holding this signature
	 * permission, so another app cannot send them.
	 */
	public static final String PERMISSION_APP_BROADCAST = "com.lorvario.first.permission.APP_BROADCAST";
	/**
	 * Service相关参数KEY定义
	 */
	public static final String KEY_SERVICE_COMMAND = "service_command",
							   KEY_SERVICE_ACTION_COMMAND = "com.second.service.action.command",
							   KEY_SERVICE_ACTION_PUSH_NEW_QUESTION = "com.second.service.action.push.new.question",
							   KEY_SERVICE_DATA_NEW_QUESTION = "new.question",
							   KEY_SERVICE_ACTION_PUSH_NEW_TRADE = "com.second.service.action.push.new.trade",
							   KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION = "com.second.service.action.push.new.my.question",
							   KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG = "com.second.service.action.push.new.chat.msg",
							   KEY_SERVICE_DATA_CHAT_MESSAGE_SENDED = "sended.chat.msg",
							   KEY_SERVICE_DATA_NEW_CHAT_MESSAGE = "new.chat.msg",
							   KEY_SERVICE_DATA_NEW_TRADE = "new.trade",
							   KEY_SERVICE_DATA_NEW_MY_QUESTION = "new.my.question";
	/**
	 * 推送Service指令
	 */
	public static final int SERVICE_COMMAND_START_PUSH = 1,
							SERVICE_COMMAND_STOP_PUSH = 2,
							SERVICE_COMMAND_RESET = 3;
	/**
	 * 通知栏更新界面
	 */
	public static final String KEY_NOTIFICATION_ACTIVITY = "notify_activity",
							   KEY_NOTIFICATION_CHAT_BEAN = "notify_chat_bean";
	/**
	 * 点击新消息通知栏，需要打开的Activity
	 */
	public static final int NOTIFY_TARGET_ACTIVITY_ISSUE_LIST = 1,
							NOTIFY_TARGET_ACTIVITY_TRADE_LIST = 2,
							NOTIFY_TARGET_ACTIVITY_ORDER_LIST = 3,
							NOTIFY_TARGET_ACTIVITY_MY_ISSUE_LIST = 5,
							NOTIFY_TARGET_ACTIVITY_MY_ORDER_LIST = 6,
							NOTIFY_TARGET_ACTIVITY_CHAT = 9;
	
	public static final int NOTIFICATION_NEW_QUESTION_ID = 1990;
	
	public static final String BAIDU_STATISTICS_REPORT_ID = "YOUR_BAIDU_STATISTICS_REPORT_ID";
	
	public static final int BAIDU_SESSION_TIMEOUT = 50;
}
