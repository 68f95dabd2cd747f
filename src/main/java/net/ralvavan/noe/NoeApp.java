package net.ralvavan.noe;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.UUID;

import net.ralvavan.noe.model.entity.subscription.Subscription;
import net.ralvavan.noe.utils.SubscriptionUtils;

/**
 * Application: sets up Realm, the job queue, the reminder notification channel and the single
 * Subscription row, and clears old subscriptions at start.
 */
public class NoeApp extends Application {

    private static final String PREFS = "prefs";
    private static final String PREF_INSTALL_ID = "installId";

    private JobManager jobManager;
    private Long installId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be set up first: createSubscription and clearUnsubscribedVideos below both
        // use the database.
        Realm.init(this);
        // The default job queue configuration watches the network through ConnectivityManager,
        // so jobs that require network run whenever a network is connected.
        jobManager = new JobManager(new Configuration.Builder(this).build());
        installId = readInstallId();
        createNotificationChannel();
        // The Subscription row is created before clearUnsubscribedVideos runs.
        createSubscription();
        SubscriptionUtils.clearUnsubscribedVideos();
    }

    /**
     * Each call returns Realm.getDefaultInstance() for the calling thread, so jobs may use it from
     * their own threads and callers may close what they got.
     */
    public static Realm getDb() {
        return Realm.getDefaultInstance();
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    /**
     * A random id made on the first start and kept in the "prefs" preferences, sent to the server
     * as the user of every request.
     */
    public Long getInstallId() {
        return installId;
    }

    private Long readInstallId() {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (!prefs.contains(PREF_INSTALL_ID)) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the id lies in 0 to 2^63-1. For
            // example, 0x8000000000000005 becomes 5.
            prefs.edit().putLong(PREF_INSTALL_ID, UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE).apply();
        }
        // apply() updates the in-memory preferences at once, so the value written just above is
        // read back. The default 0 is not reached once the key exists.
        return prefs.getLong(PREF_INSTALL_ID, 0L);
    }

    /**
     * NotificationPublisher posts the reminders on this channel; channels exist from API 26 on.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_default),
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * SubscriptionUtils adds to the id lists of the first Subscription, so it must exist with
     * empty lists before the first subscription.
     */
    private void createSubscription() {
        Realm db = getDb();
        // This only runs when no row exists, so a start never adds a second Subscription.
        if (db.where(Subscription.class).findFirst() == null) {
            db.executeTransaction(realm -> {
                Subscription subscription = new Subscription();
                subscription.setUniqueIds(new RealmList<>());
                subscription.setSerialIds(new RealmList<>());
                subscription.setShowIds(new RealmList<>());
                subscription.setProgramIds(new RealmList<>());
                // The Subscription is built unmanaged and stored inside the transaction.
                realm.copyToRealmOrUpdate(subscription);
            });
        }
    }
}
