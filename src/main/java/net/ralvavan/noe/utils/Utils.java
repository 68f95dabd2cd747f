package net.ralvavan.noe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.queue.ui.QueueListViewActivity_;

/**
 * Small helpers for keys, display and the cast queue popup.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private static final int QUEUE_PLAY_NOW = 0;
    private static final int QUEUE_ADD = 1;
    private static final int QUEUE_SHOW = 2;

    /**
     * Gives every item its compound primary key (see VideoItem.compoundPrimaryKey), so items can
     * be stored and found again; returns the same list.
     */
    public static List<VideoItem> setPrimaryKeys(List<VideoItem> videoItems) {
        for (VideoItem videoItem : videoItems) {
            videoItem.compoundPrimaryKey();
        }
        return videoItems;
    }

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the versionName of the installed app, or null if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get the version name", e);
            return null;
        }
    }

    /**
     * Offers the media to the receiver of the current cast session: play it now, add it to the
     * queue, or open the queue. Does nothing without a connected session.
     */
    public static void showQueuePopup(Context context, View view, MediaInfo mediaInfo) {
        CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession == null || !castSession.isConnected()) {
            Log.w(TAG, "showQueuePopup(): not connected to a cast device");
            return;
        }
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenu().add(Menu.NONE, QUEUE_PLAY_NOW, QUEUE_PLAY_NOW, R.string.queue_play_now);
        popup.getMenu().add(Menu.NONE, QUEUE_ADD, QUEUE_ADD, R.string.queue_add);
        popup.getMenu().add(Menu.NONE, QUEUE_SHOW, QUEUE_SHOW, R.string.queue_show);
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == QUEUE_SHOW) {
                QueueListViewActivity_.intent(context).start();
                return true;
            }
            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
            MediaStatus status = remoteMediaClient.getMediaStatus();
            // An empty queue is loaded with the item; otherwise it is played next to or appended
            // after the current one.
            if (status == null || status.getQueueItemCount() == 0) {
                remoteMediaClient.queueLoad(new MediaQueueItem[]{queueItem}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            } else if (menuItem.getItemId() == QUEUE_PLAY_NOW) {
                remoteMediaClient.queueInsertAndPlayItem(queueItem, status.getCurrentItemId(), null);
            } else {
                remoteMediaClient.queueAppendItem(queueItem, null);
            }
            if (menuItem.getItemId() == QUEUE_ADD) {
                Toast.makeText(context, R.string.queue_added, Toast.LENGTH_SHORT).show();
            }
            return true;
        });
        popup.show();
    }
}
