/*
 * Receives Firebase Cloud Messaging messages. Data payloads are turned into a notification that
 * opens OrderStatus, and the order id is recorded and broadcast. Notification-only payloads are
 * just logged. The shown text is the "alert" extra, or "title" when "info" cannot be parsed. A
 * parsed order id is written to preferences under "order_status" and sent as a local
 * "order_status_event" broadcast.
 */
package com.caldeno.user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caldeno.user.accountSettings.OrderStatus;

import java.util.Map;

import org.json.JSONObject;

public class IntentReceiver extends FirebaseMessagingService {

	private static String TAG = "MIO"; 
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage){
		Log.d(TAG,"onMessageReceived");
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());
			onPushReceived(this,remoteMessage.getData());
		}
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}
	
	public void onPushReceived(Context context, Map<String,String> extras) {
		boolean isLollipop = false;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, OrderStatus.class);
		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP brings an
		// existing OrderStatus forward by clearing activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,intent, 0);
		String info =  extras.get("info");
		String alert = extras.get("alert");
		if(info!=null){
			Log.i(TAG,"reason: "+info);
		}
		if (alert != null) {
			Log.i(TAG,"alert: "+alert);
		}
		String orderId=null;
		try {
				// info {"order":{"id":"17"}} gives orderId "17". A missing or malformed info, or
				// one without order.id, lands in the catch: alert becomes the title extra and
				// orderId stays null.
				JSONObject json = new JSONObject(info);
				orderId=json.getJSONObject("order").getString("id");
			} catch (Exception e) {
				e.printStackTrace();
			alert = extras.get("title");
			}
		Log.i(TAG,"alert: "+alert);
		if (alert != null) {
			Notification notification;
			// setColor needs Lollipop, which is why the oldest branch leaves it out.
			if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				isLollipop = true;
			}

			if (isLollipop) {
				// From Android O the builder takes the channel id "general_id".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notification = new Notification.Builder(context,"general_id")
							.setContentTitle(context.getString(R.string.app_name))
							.setContentText(alert)
							.setAutoCancel(true)
							.setColor(context.getResources().getColor(R.color.colorPrimary))
							.setSmallIcon(R.drawable.logo)
							.setContentIntent(pIntent)
							.build();
				} else {
					notification = new Notification.Builder(context)
							.setContentTitle(context.getString(R.string.app_name))
							.setContentText(alert)
							.setAutoCancel(true)
							.setColor(context.getResources().getColor(R.color.colorPrimary))
							.setSmallIcon(R.drawable.logo)
							.setContentIntent(pIntent)
							.build();
				}
			} else {
				notification = new Notification.Builder(context)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(alert)
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setContentIntent(pIntent)
						.build();
			}
			Log.i(TAG,"send alert");
			// The fixed id 1 means each new push replaces the previous notification instead of
			// stacking.
			notificationManager.notify(1, notification);
		}
		// Without an order id nothing is stored or broadcast, even if a notification was shown.
		if(orderId==null){
			return;
		}
		PreferenceUtilities pf= new PreferenceUtilities();
		pf.writeKeyValue(context, orderId, "order_status");
		Intent broadcastIntent = new Intent("order_status_event");
		broadcastIntent.putExtra("order_status",orderId);
		Log.i(TAG,"orderId: "+orderId);
		// The local broadcast reaches only receivers registered within this app's process.
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
}
