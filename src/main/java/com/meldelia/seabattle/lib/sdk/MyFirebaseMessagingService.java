/*
 * Turns an incoming Firebase data message into an intent that starts the game's main activity,
 * carrying the message's "msg" value as an extra.
 */
package com.meldelia.seabattle.lib.sdk;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
     public void onMessageReceived(RemoteMessage remoteMessage) {      
         if (remoteMessage.getData().size() > 0) {          
         	// Nothing happens when SDKHelper holds no main activity. FLAG_ACTIVITY_NEW_TASK is
         	// needed because a service, not an activity, starts it.
         	if(SDKHelper.mainGameActivity!=null){
         		Intent i = new Intent(this, SDKHelper.mainGameActivity.getClass()); 
             	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             	i.putExtra("msg", remoteMessage.getData().get("msg"));
             	startActivity(i);
         	}    	
         }
         
     }
}
