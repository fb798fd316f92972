/*
 * Wraps one private SharedPreferences file holding the signed-in user's login, profile and store
 * details, two order counters, and the notice and server switches. Each getter reads one key with
 * a fixed default: empty text, zero or false, except the two notice-enable switches, which default
 * to true. Each setter writes one key and commits synchronously before it returns. clearLoginInfo
 * resets every key to its default except the sandbox switch, which survives logout.
 */
package com.lorvario.first.Biz;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 配置文件
 *
 */
public class Configurations {
	
	/**
	 * Name of the preferences file; renaming it leaves every value stored under the old name
	 * unread.
	 */
	private static final String _CONFIG_FILE="myConfig";
	private static final String _KEY_USER_TOKEN="userToken";
	private static final String _KEY_LOGIN_NAME="login_name";
	private static final String _KEY_LOGIN_PASSWORD="login_password";
	private static final String _KEY_USER_ID="userId";
	private static final String _KEY_GUIDE_INFO="guide_info";
	private static final String _KEY_TOKEN_LIFE_START_AT="token_start_at";
	private static final String _KEY_USER_HEAD_CACHE="user_head_cache";
	private static final String _KEY_USER_AUTHORIZED="user_auth";
	private static final String _KEY_USER_REAL_NAME="real_name";
	private static final String _KEY_USER_STORE_NAME="store_name";
	private static final String _KEY_USER_MOBILE="user_mobile";
	private static final String _KEY_USER_STORE_CHANNEL="store_channel";
	private static final String _KEY_ORDER_COUNT_PAID="order.cnt.paid";
	private static final String _KEY_ORDER_COUNT_RETURN_EXCHANGE="order.cnt.return_exchange";
	private static final String _KEY_CFG_ENABLE_NOTICE_ISSUE="enable.notice.issue";
	private static final String _KEY_CFG_ENABLE_NOTICE_TRADE="enable.notice.trade";
	private static final String _KEY_CFG_NOTICE_SILENT_MODE="notice.silent.mode";
	private static final String _KEY_SERVER_SANDBOX="use.server.sandbox";
	
	private SharedPreferences _pref;
	
	/**
	 * Objects built on the same context share this file, so writes committed through one are seen
	 * by the others.
	 */
	public Configurations(Context act){
		this._pref=act.getSharedPreferences(_CONFIG_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * Also deletes the cached avatar file, because setUserHeadCache removes the old file before it
	 * stores the empty name.
	 */
	public void clearLoginInfo(){
		// Each setter commits on its own, so this makes 17 separate writes, and an interruption
		// partway leaves the values partly cleared.
		this.setUserToken("");
		this.setUserId("");
		this.setLoginName("");
		this.setLoginPassword("");
		this.setGuideInfo("");
		this.setTokenLifeStart(0);
		this.setUserHeadCache("");
		this.setUserAuthorized(false);
		this.setUserRealName("");
		this.setUserStoreName("");
		this.setUserMobile("");
		this.setStoreChannel("");
		this.setOrderCountPaid(0);
		this.setOrderCountReturnAndExchange(0);
		// The notice switches return to their defaults: issue and trade notices on, silent mode
		// off.
		this.setEnableNoticeIssue(true);
		this.setEnableNoticeTrade(true);
		this.setNoticeSilentMode(false);
	}
	
	/**
	 * 取 用户登录凭证
	 * @return
	 */
	public String getUserToken(){		
		// Empty text means no token is stored, which is the same value clearLoginInfo writes.
		return this._pref.getString(_KEY_USER_TOKEN, "");
	}
	
	/**
	 * 设置 用户登录凭证
	 * @param userToken
	 */
	public void setUserToken(String userToken){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_TOKEN, userToken);		
		// commit writes on the calling thread; its success result is ignored here and in every
		// other setter.
		editor.commit();
	}
	
	/**
	 * 取 登录名
	 * @return
	 */
	public String getLoginName(){		
		return this._pref.getString(_KEY_LOGIN_NAME, "");
	}
	
	/**
	 * 设置 登录名
	 * @param loginName
	 */
	public void setLoginName(String loginName){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_LOGIN_NAME,loginName);		
		editor.commit();
	}
	
	/**
	 * 取 登录 密码
	 * @return
	 */
	public String getLoginPassword(){		
		return this._pref.getString(_KEY_LOGIN_PASSWORD, "");
	}
	
	/**
	 * 设置 用户登录 密码
	 * @param pwd
	 */
	public void setLoginPassword(String pwd){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_LOGIN_PASSWORD,pwd);		
		editor.commit();
	}
	                                                     
	/**
	 * 取 用户ID
	 * @return
	 */
	public String getUserId(){		
		// Empty text when no user is stored; ChatService reads this once in onCreate and polls
		// with that value.
		return this._pref.getString(_KEY_USER_ID, "");
	}
	
	/**
	 * 设置 用户ID
	 * @param userId
	 */
	public void setUserId(String userId){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_ID,userId);		
		editor.commit();
	}
	
	/**
	 * 取 导购信息 json string
	 * @return
	 */
	public String getGuideInfo(){		
		// Stored as raw JSON text; nothing here parses or checks it.
		return this._pref.getString(_KEY_GUIDE_INFO, "");
	}
	
	/**
	 * 设置 导购信息 json string
	 * @param json
	 */
	public void setGuideInfo(String json){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_GUIDE_INFO,json);		
		editor.commit();
	}
	
	/**
	 * 取 用户登录的有效起始时间戳
	 * @return
	 */
	public long getTokenLifeStart(){		
		// Defaults to 0 when never set, the same value clearLoginInfo writes.
		return this._pref.getLong(_KEY_TOKEN_LIFE_START_AT, 0);
	}
	
	/**
	 * 设置 用户登录的有效起始时间戳
	 * @param startAt
	 */
	public void setTokenLifeStart(long startAt){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putLong(_KEY_TOKEN_LIFE_START_AT,startAt);		
		editor.commit();
	}
	
	/**
	 * 取 用户头像文件名
	 * @return
	 */
	public String getUserHeadCache(){
		return this._pref.getString(_KEY_USER_HEAD_CACHE, "");
	}
	
	/**
	 * 设置 用户头像文件名
	 * @param file
	 */
	public void setUserHeadCache(String file){
		// The previously cached file is deleted before the new name is recorded. An empty old name
		// skips the delete, and any failure there is ignored so the new name is still saved.
		// Passing the same name again deletes that file while keeping its name.
		try{
			String fn=getUserHeadCache();
			if(fn.length()>0){
				File ff=new File(fn);
				if(ff.exists())
					ff.delete();
			}
		}
		catch(Exception eee){
			
		}
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_HEAD_CACHE,file);		
		editor.commit();
	}
	
	/**
	 * 取 用户认证状态
	 * @return
	 */
	public boolean isUserAuthorized(){
		// Defaults to false, so the user counts as unauthorized until this is set.
		return this._pref.getBoolean(_KEY_USER_AUTHORIZED, false);
	}
	
	/**
	 * 设置 用户认证状态
	 * @param authed
	 */
	public void setUserAuthorized(boolean authed){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putBoolean(_KEY_USER_AUTHORIZED,authed);		
		editor.commit();
	}	
	
	/**
	 * 取 用户真实姓名
	 * @return
	 */
	public String getUserRealName(){		
		return this._pref.getString(_KEY_USER_REAL_NAME, "");
	}
	
	/**
	 * 设置 用户真实姓名
	 * @param userName
	 */
	public void setUserRealName(String userName){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_REAL_NAME,userName);		
		editor.commit();
	}
	
	/**
	 * 取 用户所属商店名字
	 * @return
	 */
	public String getUserStoreName(){		
		return this._pref.getString(_KEY_USER_STORE_NAME, "");
	}
	
	/**
	 * 设置 用户所属商店名字
	 * @param storeName
	 */
	public void setUserStoreName(String storeName){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_STORE_NAME,storeName);		
		editor.commit();
	}
	
	/**
	 * 取 用户手机
	 * @return
	 */
	public String getUserMobile(){		
		return this._pref.getString(_KEY_USER_MOBILE, "");
	}
	
	/**
	 * 设置 用户手机
	 * @param mobile
	 */
	public void setUserMobile(String mobile){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_MOBILE,mobile);		
		editor.commit();
	}
	
	/**
	 * 取 用户所属商店渠道
	 * @return
	 */
	public String getStoreChannel(){		
		// Empty text when no channel is stored.
		return this._pref.getString(_KEY_USER_STORE_CHANNEL, "");
	}
	
	/**
	 * 设置 用户所属商店渠道
	 * @param storeChannel
	 */
	public void setStoreChannel(String storeChannel){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putString(_KEY_USER_STORE_CHANNEL,storeChannel);		
		editor.commit();
	}
	
	/**
	 * 是否接收新指令提醒
	 * @return true or false
	 */
	public boolean isEnableNoticeNewIssue(){		
		// Defaults to true, so new-issue notices are on until turned off.
		return this._pref.getBoolean(_KEY_CFG_ENABLE_NOTICE_ISSUE,true);
	}
	
	/**
	 * 设置是否接收新指令提醒
	 * @param enabled
	 */
	public void setEnableNoticeIssue(boolean enabled){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putBoolean(_KEY_CFG_ENABLE_NOTICE_ISSUE,enabled);		
		editor.commit();
	}
	
	/**
	 * 是否接收新交易提醒
	 * @return true or false
	 */
	public boolean isEnableNoticeNewTrade(){		
		// Defaults to true, the same as the issue switch.
		return this._pref.getBoolean(_KEY_CFG_ENABLE_NOTICE_TRADE,true);
	}
	
	/**
	 * 设置是否接收新交易提醒
	 * @param enabled
	 */
	public void setEnableNoticeTrade(boolean enabled){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putBoolean(_KEY_CFG_ENABLE_NOTICE_TRADE,enabled);		
		editor.commit();
	}
	
	/**
	 * 取 待结算的订单数量
	 * @return
	 */
	public int getOrderCountPaid(){
		// Defaults to 0; values are stored as given, with no range check.
		return this._pref.getInt(_KEY_ORDER_COUNT_PAID, 0);
	}
	
	/**
	 * 设置 待结算的订单数量
	 * @param cnt
	 */
	public void setOrderCountPaid(int cnt){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putInt(_KEY_ORDER_COUNT_PAID, cnt);		
		editor.commit();
	}
	
	/**
	 * 取 待退换货的订单数量
	 * @return
	 */
	public int getOrderCountReturnAndExchange(){
		// Defaults to 0, and clearLoginInfo resets it to that value.
		return this._pref.getInt(_KEY_ORDER_COUNT_RETURN_EXCHANGE, 0);
	}
	
	/**
	 * 设置 待退换货的订单数量
	 * @param cnt
	 */
	public void setOrderCountReturnAndExchange(int cnt){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putInt(_KEY_ORDER_COUNT_RETURN_EXCHANGE, cnt);		
		editor.commit();
	}
	
	/**
	 * 是否为静默接收模式
	 * @return
	 */
	public boolean isNoticeSilentMode(){		
		// Defaults to false, so notices are not silent until this is set.
		return this._pref.getBoolean(_KEY_CFG_NOTICE_SILENT_MODE,false);
	}
	
	/**
	 * 设置静默接收模式
	 * @param enabled
	 */
	public void setNoticeSilentMode(boolean enabled){
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putBoolean(_KEY_CFG_NOTICE_SILENT_MODE,enabled);		
		editor.commit();
	}
	
	/**
	 * 是否用沙盒服务器
	 * @return
	 */
	public boolean isServerSandbox(){		
		// Defaults to false; clearLoginInfo never touches it, so the choice persists across
		// logout.
		return this._pref.getBoolean(_KEY_SERVER_SANDBOX,false);
	}
	
	/**
	 * 用沙盒服务器
	 * @param enabled
	 */
	public void setServerSandbox(boolean enabled){		
		// Only stores the switch; this class does not change which server is used.
		SharedPreferences.Editor editor= this._pref.edit();
		editor.putBoolean(_KEY_SERVER_SANDBOX,enabled);		
		editor.commit();
	}

}
