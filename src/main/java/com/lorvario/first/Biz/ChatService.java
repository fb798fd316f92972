/*
 * Runs a background thread that keeps posting a pull request for the stored user id and parses
 * each reply as push data. It rebroadcasts the raw reply text as separate intents for new issues,
 * the user's own issues and chat messages. Before the chat broadcast, incoming image and audio
 * media are downloaded into the app's files directory and audio durations are measured. Polling
 * starts on the first start command, which also registers the command receiver, and ends on
 * onDestroy or a stop-push command.
 */
package com.lorvario.first.Biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.PushResponseBean;
import com.lorvario.first.R;
import com.lorvario.first.Utils.AudioPlayerUtil;
import com.lorvario.first.Utils.UploadUtil;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ChatService extends Service{
	
	private static final String TAG="ChatService";
	
	public String userID;
	
	private CommandReceiver _receiver;
	
	/**
	 * Written on the main thread by onDestroy and the receiver, and read by the polling thread. It
	 * is volatile so the loop sees the stop.
	 */
	private volatile boolean _stopPush;
	
	@Override
	public void onCreate(){
		this.userID=new Configurations(this).getUserId();
		this._stopPush=false;
		_notification=new Notification();
		MyLog.d(TAG, "Create");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The receiver doubles as a started flag, so a repeated start command neither registers a
		// second receiver nor starts a second polling thread.
		if(this._receiver==null){
			this._receiver=new CommandReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction(Constants.KEY_SERVICE_ACTION_COMMAND);
			this.registerReceiver(this._receiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
			startNewJob();
		}
		MyLog.d(TAG, "StartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy(){
		// The polling thread stops at its next loop check; a request already under way still
		// finishes.
		_stopPush=true;
		unregisterReceiver(this._receiver);
		super.onDestroy();
		
	}
	
	public class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "Service Receive Command");
			// A missing command extra gives -1 and is ignored like any unknown command.
			int cmd=intent.getIntExtra(Constants.KEY_SERVICE_COMMAND, -1);
			switch(cmd){
			case Constants.SERVICE_COMMAND_STOP_PUSH:
				MyLog.d(TAG, "Stop Push");
				_stopPush=true;
				stopSelf();
				break;
			default:
				break;
			}
		}
	}
	
	private Notification _notification;
	private NotificationManager _notificationManager;
	private PendingIntent _pendingIntent;
	
	/**
	 * One Notification object and one id are reused, so each call replaces the previous
	 * notification instead of adding another.
	 */
	public void sendNotification(String tickerText, String contentTitle, String contentText) {
		Intent intentToOpenChat=new Intent(this,MainActivity.class);
		_notification.icon = R.drawable.chat_icon;
		_notification.tickerText = tickerText;
		_notification.defaults = Notification.DEFAULT_VIBRATE;
		_pendingIntent = PendingIntent.getActivity(this, 0, intentToOpenChat, 0);
		_notification.setLatestEventInfo(this, contentTitle, contentText, _pendingIntent);
		_notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		_notificationManager.notify(Constants.NOTIFICATION_NEW_QUESTION_ID, _notification);
	}
	
	private void startNewJob(){
		
		Thread t=new Thread(){
			
			public void run(){
				
				// Each pass posts, parses, broadcasts and then sleeps 500 ms. An exception is
				// printed and skips the sleep, so the next attempt starts at once.
				while(!_stopPush){
					try{
						Map<String, String> param=ServiceNet.getParamPulling(userID);
						String strResult=UploadUtil.post("http://api.server.example/api", param, null);
						PushResponseBean prb=new PushResponseBean();
						boolean parsed = prb.parseJson(strResult);
						if(parsed){
							if(prb.newIssueCount>0)
								sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_QUESTION,Constants.KEY_SERVICE_DATA_NEW_QUESTION,strResult);
							if(prb.myIssueCount>0){
								sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION,Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION,strResult);
							}
							if(prb.messageCount>0){
								for(ChatMessageItem cmi:prb.messageList){
									// image and audio messages carry a media file that is cached locally
									if(cmi.isComing && (cmi.messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE || cmi.messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO)){
										if(cmi.mediaFile!=null && cmi.mediaFile.length()>0){
											try{
												// The local name is the media URL from its last
												// slash on; e.g. a URL ending in /a1.jpg becomes the
												// files directory plus /a1.jpg. With no slash,
												// substring(-1) throws and the message keeps its
												// remote path.
												int idx=cmi.mediaFile.lastIndexOf('/');
												String fn=getFilesDir()+cmi.mediaFile.substring(idx);
												File fm=new File(fn);
												// A name that resolves outside the files directory,
												// such as one that is just .., is skipped without
												// downloading.
												if(!isInsideDir(getFilesDir(), fm))
													continue;
												if(!fm.exists())
													UtilCommon.downloadFile(cmi.mediaFile, fn);
												cmi.mediaFile=fn;
												if(cmi.messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO){
													AudioPlayerUtil player=new AudioPlayerUtil(cmi.mediaFile);
													cmi.audioDuration=player.getDuration();
													player.stopPlay();
												}
											}
											catch(Exception eeee){
												
											}
										}		
									}
								}
								sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG,Constants.KEY_SERVICE_DATA_NEW_CHAT_MESSAGE,strResult);
							}
						}
						
						Thread.sleep(500);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			
		};
		t.start();
	}
	
	/**
	 * Compares canonical paths, so .. and symlinks are resolved first. The appended separator
	 * keeps a sibling such as files2 from passing as inside files; the directory itself does not
	 * count as inside.
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException{
		String base=dir.getCanonicalPath();
		return f.getCanonicalPath().startsWith(base+File.separator);
	}
	
	private void sendNewPushNotify(String intentKey,String pushBundleKey,String pushBundleBody){
		MyLog.d(TAG, "send : " + intentKey+" / "+pushBundleKey);
		Intent int_send=new Intent();
		Bundle bundle=new Bundle();
		// Receivers get the whole reply text, not the parsed bean, so the local paths and
		// durations set above are not part of the broadcast.
		bundle.putSerializable(pushBundleKey, pushBundleBody);
		int_send.setAction(intentKey);
		int_send.putExtras(bundle);
		sendBroadcast(int_send);
	}
	
}
