/*
 * Receives Firebase Cloud Messaging messages and turns each one carrying a notification payload
 * into a system notification that opens ControllerActivity. sendNotification takes the id,
 * subtitle and request from the data map and the title, body, channel, icon, colour and image from
 * the notification part. Channel, icon and colour fall back to defaults when absent.
 * getBitmapFromURL downloads the optional image used as the large icon.
 */
package lib.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Messages without a notification part, such as data-only ones, produce nothing.
        RemoteMessage.Notification n = remoteMessage.getNotification();
        if (n != null) {
            sendNotification(n, remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

    }

    public static Bitmap getBitmapFromURL(String strURL)
    {
        try
        {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try
            {
                connection.setDoInput(true);
                connection.connect();
                // try-with-resources closes the stream and the finally block disconnects, so the
                // connection is released on success and failure alike.
                try (InputStream in = connection.getInputStream())
                {
                    return BitmapFactory.decodeStream(in);
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Null signals failure; the caller then simply skips the large icon.
            return null;
        }
    }

    private void sendNotification(RemoteMessage.Notification n, Map<String,String> o)
    {
        int id = 0;
        // notification_id is parsed as an int, defaulting to 0, and serves as both the
        // PendingIntent request code and the notification id, so a message reusing a shown id
        // replaces that notification and its intent.
        if(o.get("notification_id") != null)
            id = Integer.parseInt(o.get("notification_id"));
        // A missing or empty channel id falls back to the updates channel from resources.
        String chanId = (n.getChannelId() != null && !n.getChannelId().equals(""))? n.getChannelId(): getString(R.string.notification_channel_id_updates);

        Intent intent = new Intent(this,ControllerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Will open on the already open activity and not create a new one
        intent.putExtra("request", o.get("request"));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The icon name is looked up among the app's drawable resources; getIdentifier returns 0
        // when the name is unknown, and a missing name also gives 0, both falling back to the
        // system info icon.
        int icon = (n.getIcon() != null)? getApplicationContext().getResources().getIdentifier(n.getIcon(),"drawable",getApplicationContext().getPackageName()): 0;
        if (icon == 0)
            icon = android.R.drawable.ic_dialog_info;

        NotificationCompat.Builder noti = new NotificationCompat.Builder(this,chanId)
                .setSmallIcon(icon)
                .setSubText(o.get("subtitle"))
                .setNumber(1)
                .setColor((n.getColor() != null)? Color.parseColor(n.getColor()): NotificationCompat.COLOR_DEFAULT)
                .setContentTitle(n.getTitle())
                .setContentText(n.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        Uri imgUrl = n.getImageUrl();
        if (imgUrl != null)
        {
            // The download runs on the current thread, before the notification is posted.
            Bitmap bitmap = getBitmapFromURL(imgUrl.toString());
            if(bitmap != null)
                noti.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(id , noti.build());
    }
}
