/*
 * Posts status-bar notifications described by a Model of public fields, and cancels them by id.
 * From Android O, sendOut first creates a notification channel whose id encodes the sound choice:
 * a silent channel, one per named raw sound, or the default. The builder then sets the same sound
 * and vibration choice for older systems.
 */
package com.taltevo.android.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltevo.android.R;

public class NotificationUtils {
    private static final String CHANNEL_ID = "taltevo";

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * One status-bar notification. soundChannel names a raw sound of the app played instead of
     * the default one.
     */
    public static class Model {
        public int id;
        public String title;
        public String content;
        public PendingIntent action;
        public String soundChannel;
        /**
         * Sound and vibration are on unless turned off.
         */
        public boolean needSound = true;
        public boolean needVibrate = true;

        public void sendOut(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Resolves the raw resource by name. The result is 0 when no name is given or no such
            // resource exists, and 0 selects the default sound.
            int sound = Utils.isNullString(soundChannel) ? 0 : context.getResources().getIdentifier(soundChannel, "raw", context.getPackageName());
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
            String channelId = CHANNEL_ID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!needSound) {
                    // A channel's sound can't change once the channel is created, so each sound
                    // choice gets its own id; a raw sound named "ding" would use "taltevo_ding".
                    channelId = CHANNEL_ID + "_silent";
                } else if (sound != 0) {
                    channelId = CHANNEL_ID + "_" + soundChannel;
                }
                NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                if (!needSound) {
                    channel.setSound(null, null);
                } else if (sound != 0) {
                    channel.setSound(soundUri,
                            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                // Creating an id that already exists keeps its first settings, so this can run on
                // every send.
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setTicker(content)
                    .setContentIntent(action)
                    .setAutoCancel(true);
            // The builder's sound and defaults only take effect below Android O; from O on, the
            // channel decides.
            if (needSound && sound != 0) {
                builder.setSound(soundUri);
            }
            // DEFAULT_SOUND is used only when sound is wanted and no custom sound was found;
            // vibration is set on its own. needSound with no soundChannel plus needVibrate gives
            // DEFAULT_SOUND | DEFAULT_VIBRATE.
            builder.setDefaults((needSound && sound == 0 ? NotificationCompat.DEFAULT_SOUND : 0) | (needVibrate ? NotificationCompat.DEFAULT_VIBRATE : 0));
            // Posting again with the same id replaces the earlier notification.
            manager.notify(id, builder.build());
        }
    }
}
