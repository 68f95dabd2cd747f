/*
 * Turns a broadcast carrying a program or serial id into a system notification. It looks up the
 * matching VideoItem in the Realm database and posts its title and start time. Tapping the
 * notification opens the main activity. The item's notification id is stored in the database, so
 * later broadcasts for the same item reuse it.
 */
package net.ralvavan.noe.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.realm.Realm;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity_;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.DateUtil;

public class NotificationPublisher extends BroadcastReceiver {
	public final static String TAG = NotificationPublisher.class.getSimpleName();
	/**
	 * These fields live on the receiver object; they are overwritten only when the incoming intent
	 * has extras.
	 */
	private VideoItem item;
	private String programId;
	private String serialId;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Received broadcast");
		if (intent != null && intent.getExtras() != null) {
			programId = intent.getStringExtra("programId");
			serialId = intent.getStringExtra("serialId");
		}
		Realm db = NoeApp.getDb();

		// programId wins over serialId; if neither is set, or no row matches, item stays null (or
		// stale) and a null item shows nothing.
		if (programId != null && !programId.isEmpty())
			item = db.where(VideoItem.class).equalTo("programId", programId).findFirst();
		else if(serialId != null && !serialId.isEmpty())
			item = db.where(VideoItem.class).equalTo("serialId", serialId).findFirst();
		if (item == null)
			return;

		// On Android 8 and later, a notification only shows if a channel with this id has been
		// created.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification_channel_default")
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(item.getTitle())
				.setContentText("začíná "+ DateUtil.getProgramTime(item.getStartTime()));
		builder.setAutoCancel(true);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(soundUri);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
		Intent mainActivity = new Intent(context, MainActivity_.class);
		// Request code 0 and flags 0 are used for every item, so all notifications share one
		// equivalent pending intent to the main activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context,0, mainActivity, 0);
		builder.setContentIntent(contentIntent);


		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is assigned once, inside a Realm write transaction, by casting the current millis
		// to int; the result may be negative. Because it is persisted, a repeat broadcast for the
		// same item replaces that notification instead of adding another.
		if (item.getNotificationId() == null)
			db.executeTransaction(realm -> item.setNotificationId((int)System.currentTimeMillis()));
		notificationManager.notify(item.getNotificationId(), builder.build());
		Log.d(TAG, "Showed notification for: "+ item.getTitle());

	}
}
