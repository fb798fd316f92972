/*
 * Android service that keeps an MQTT connection to the push server alive. onCreate registers
 * CommandReceiver for permission-guarded command broadcasts. onStartCommand and the START_PUSH
 * command both call reconnectServer, which runs connectToServer on a background thread while the
 * volatile _isConnecting flag is set. connectToServer tears down any connection stored under the
 * client handle, builds a new client and Connection, makes it the only entry in Connections, and
 * retries connect with a growing delay. STOP_PUSH stops the service, and onDestroy disconnects and
 * unregisters.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.R;
import com.lorvario.first.activity.MainActivity;
import com.lorvario.first.mqtt.ActionListener;
import com.lorvario.first.mqtt.Connection;
import com.lorvario.first.mqtt.Connections;
import com.lorvario.first.mqtt.MqttCallbackHandler;
import com.lorvario.first.mqtt.MqttTraceCallback;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MqttPushService extends Service {
    
   private static final String TAG = "MqttPushService";

   public String userID;

   /**
    * Set by STOP_PUSH; the loop in pushDummyData stops when it turns true.
    */
   private boolean _stopPush;

   // Notification相关
   private NotificationManager _notificationManager;
   private Notification _notification;
   private PendingIntent  _pendingIntent;
   
   // Service & Cmd
   private CommandReceiver _receiver = null;
   private NetStatusChangeReceiver _netReceiver=null;
   
   private MqttAndroidClient mqttAndroidClient;
   
   /**
    * volatile so the worker thread's reset to false is seen by later calls from the main thread.
    */
   private volatile boolean _isConnecting = false;
   
   @Override
   public void onCreate() {
      // Read once, so a user change after the service starts is not picked up here.
      userID = new Configurations(this).getUserId();
      _stopPush = false;
      _notification = new Notification();
      _receiver = new CommandReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction(Constants.KEY_SERVICE_ACTION_COMMAND);
      // Only senders holding this permission can deliver commands to the receiver.
      registerReceiver( _receiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
      super.onCreate();
   } 

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
	   MyLog.d(TAG, "StartCommand");
	   reconnectServer();
	   // START_STICKY makes the system recreate the service after it is killed and call this
	   // again, which reconnects.
	   return START_STICKY;
   }
   
   @Override
   public void onDestroy() {
      // Uses the same handle that connectToServer registered the connection under.
      Connection connection = Connections.getInstance(this).getConnection(DefaultMqttConfiguration.getClientHandle(this));
      if (connection != null) {
         connection.disconnect();
         // Releases the MqttAndroidClient's binding to the paho Android service.
         connection.getClient().unregisterResources();
      }
      unregisterReceiver(_receiver);
      super.onDestroy();
   } 

   public void sendNotification( String sendText, String title, String text ) {
     Intent iNotifyIntent = new Intent(this, MainActivity.class);
     
     _notification.icon = R.drawable.chat_icon; 
     _notification.tickerText = sendText;
     _notification.defaults = Notification.DEFAULT_VIBRATE;
     
     // With request code 0 and flags 0, repeated calls reuse the existing PendingIntent for the
     // same intent.
     _pendingIntent = PendingIntent.getActivity(this, 0, iNotifyIntent, 0);
     _notification.setLatestEventInfo(this, title, text, _pendingIntent);

    _notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    // A fixed ID means each new notification replaces the previous one instead of stacking.
    _notificationManager.notify(Constants.NOTIFICATION_NEW_QUESTION_ID, _notification);	   
   }

   private void pushDummyData() {
      Thread thd = new Thread() {
         @Override
         public void run() {
            int tradeID = 1000;
            while (!_stopPush) {
               try {
                  Context ctx = MqttPushService.this;
                  String client = DefaultMqttConfiguration.getClientHandle(ctx);
                  Connections.getInstance(ctx).getConnection(client);
                  
                  ++tradeID;
                  
                  Thread.sleep(1000);
                  
                  if ( tradeID > 1010 ) {
                     break;
                  }
               } catch (Exception e) {
               }
            }
         }
      };
      thd.start();
   }
   
   private void startNewJob() {
   }
   
   private void sendNewPushNotify(String action, String dataKey, String data) {
       MyLog.d(TAG, "send : " + action + " / " + dataKey);
       Intent iMsg = new Intent();
       Bundle bundle = new Bundle();
       // The data string goes into the Bundle as a Serializable extra under dataKey.
       bundle.putSerializable(dataKey, data);
       iMsg.setAction(action);
       iMsg.putExtras(bundle);
       sendBroadcast(iMsg);
   }

   private void reconnectServer() {
	   // Returns at once while an attempt is in progress.
	   if ( _isConnecting ) {
		   return;
	   }
	   _isConnecting = true;
	   Thread thd = new Thread() {
		   public void run() {
			   try{
				   connectToServer();
			   }catch (Exception ex) {
			   }
			   // Cleared whether connectToServer returned or threw, so the next reconnectServer
			   // call can run.
			   MqttPushService.this._isConnecting = false;
		   }
	   };
	   thd.start();
   }
   
   private void connectToServer() {
	   String clientId = DefaultMqttConfiguration.getClientID(this);
	   String clientHandle = DefaultMqttConfiguration.getClientHandle(this);
	   
	   Connection clOld = Connections.getInstance(this).getConnection(clientHandle);
	   // The old connection is disconnected, given 2 s, and then removed before a new client is
	   // created under the same handle.
	   if (clOld != null) {
		   clOld.disconnect();
		   try{
			   Thread.sleep(2000);
		   }catch(Exception ex){}
		   Connections.getInstance(this).removeConnection(clOld);
	   }
	   
	   mqttAndroidClient = Connections.getInstance(this).createClient(this, 
			   DefaultMqttConfiguration.getServerURI(this), 
			   clientId);
	   Connection connection = new Connection(clientHandle, clientId, 
			   DefaultMqttConfiguration.getServerName(this),
			   DefaultMqttConfiguration.getServerPort(this),
			   this, mqttAndroidClient, false);
	   connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
	   
	   MyLog.d(TAG, "URI=" + DefaultMqttConfiguration.getServerURI(this));
	   MyLog.d(TAG, "CLI=" + clientHandle);
	   String[] actionArgs = new String[] { clientId };
	   ActionListener callback = new ActionListener(this, ActionListener.Action.CONNECT, clientHandle, actionArgs);
	   // Connect to the server
	// Get a token and setup an asynchronous listener on the token which will be notified once the connect completes
	   mqttAndroidClient.setCallback(new MqttCallbackHandler(this, clientHandle));
	   mqttAndroidClient.setTraceCallback(new MqttTraceCallback());
	   connection.addConnectionOptions(DefaultMqttConfiguration.getConnectOption());
       // Clearing first leaves this connection as the only entry in the registry.
       Connections.getInstance(this).clearConnections();
	   Connections.getInstance(this).addConnection(connection);
	   
	   boolean hasError = true;
	   int counter = 0;
	   // The delay grows linearly: 1 s after the first failure, 2 s after the second, and so on,
	   // with no limit on attempts. The loop ends as soon as connect returns without throwing.
	   // Success or failure of the connection itself is reported later to the ActionListener.
	   while ( hasError ) {
		   ++counter;
		   try {
			   mqttAndroidClient.connect(DefaultMqttConfiguration.getConnectOption(), null, callback);
			   hasError = false;
		   } catch ( Exception ex ) {
			   ex.printStackTrace();
			   hasError = true;
			   long ms = 1000 * counter;
			   try{
				   Thread.sleep(ms);
			   }catch(Exception ex1){}
		   }
	   }
   }
   
   public class CommandReceiver extends BroadcastReceiver {
      public void onReceive (Context context, Intent intent){ 
         MyLog.d(TAG, "Service Receive Command");
         // -1 is used when the extra is missing and falls to the default branch.
         int cmd = intent.getIntExtra(Constants.KEY_SERVICE_COMMAND, -1);
         
         switch (cmd) {
            case Constants.SERVICE_COMMAND_START_PUSH:
               reconnectServer();
               break;
            case Constants.SERVICE_COMMAND_STOP_PUSH:
               MyLog.d(TAG, "Stop Push");
               // Set before stopSelf so the pushDummyData loop ends too.
               _stopPush = true;
               MqttPushService.this.stopSelf();
               break;
            default:
               break;
         }
      }
   }
   
   public class NetStatusChangeReceiver extends BroadcastReceiver {
	      public void onReceive (Context context, Intent intent){ 
	          String action = intent.getAction();
              if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	  ConnectivityManager conMgr = (ConnectivityManager)MqttPushService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            	  NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            	  // Reconnects only when there is an active network that reports itself available.
            	  if (networkInfo != null && networkInfo.isAvailable()) { 
            		  reconnectServer();  
                  }
              }
	      }
	   }
}
