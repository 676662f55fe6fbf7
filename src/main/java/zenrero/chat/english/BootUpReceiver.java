/*
 * Launches MainActivity whenever this receiver gets a broadcast, adding FLAG_ACTIVITY_NEW_TASK
 * because a receiver's context is not an activity.
 */
package zenrero.chat.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver{
	   @Override
	   public void onReceive(Context context, Intent intent) {
	      Intent serviceIntent = new Intent(context, MainActivity.class);
	      context.startActivity(serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	   }

	}
