/*
 * Checks the push messaging service: launching subscribes to the topic and creates two
 * notification channels, and messages handed to the service become notifications or nothing.
 * deliver first resolves the MESSAGING_EVENT intent to confirm that the manifest routes it to
 * MyFirebaseMessagingService, then builds the service with Robolectric and calls onMessageReceived
 * directly. Notifications are read back by id through the shadow NotificationManager.
 */
package lib.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notifications: the host (here the test, as the push service would) hands a message to the service. */
public class MyFirebaseMessagingServiceTest extends AppTest {
	private static final String PICTURE = "https://client1.portal.example/upload/client1.portal.example/support/1001/chambre_dessus.jpg";

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/** The push service's part: finds the app's service by its intent filter, starts it and hands it the message. */
	private static void deliver(RemoteMessage message) {
		// Limiting the intent to the app's package leaves only its own services to match.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MyFirebaseMessagingService.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
		// create() runs the service's onCreate before the message is handed over.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
	}

	@Test
	public void startSubscribesToTheTopicAndCreatesTheChannels() {
		launch();
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("fibees"));
		assertEquals("Mises à jour", manager().getNotificationChannel("updates").getName());
		assertEquals("Avertissements", manager().getNotificationChannel("warnings").getName());
	}

	@Test
	public void messageShowsItsNotificationThatOpensTheApp() {
		launch();
		deliver(new RemoteMessage.Builder("fibees")
				.addData("notification_id", "7").addData("subtitle", "Lille Centre FTTH").addData("request", "ProjetSearch")
				.setNotification("Nouvelle version", "Synchronisez vos supports", "ic_menu_download", "#FF6600", "warnings", PICTURE)
				.build());

		// The "notification_id" data value "7" is the id the notification is posted under.
		Notification n = notifications().getNotification(7);
		assertNotNull(n);
		assertEquals("warnings", n.getChannelId());
		// The icon name resolves to the app drawable of that name, and the colour string is parsed
		// to its int.
		assertEquals(R.drawable.ic_menu_download, n.getSmallIcon().getResId());
		assertEquals(Color.parseColor("#FF6600"), n.color);
		assertEquals("Nouvelle version", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Synchronisez vos supports", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Lille Centre FTTH", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertNotNull("the picture from the server", n.getLargeIcon());
		// The picture URL is fetched from the fake server to build the large icon.
		assertTrue(server.calls().contains("/upload/client1.portal.example/support/1001/chambre_dessus.jpg"));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ControllerActivity.class.getName(), tap.getComponent().getClassName());
		// The tap opens ControllerActivity, carrying the message's "request" value as an extra.
		assertEquals("ProjetSearch", tap.getStringExtra("request"));
	}

	@Test
	public void messageWithoutChannelIdOrPictureGoesToUpdatesAndDataOnlyShowsNothing() {
		launch();
		deliver(new RemoteMessage.Builder("fibees").addData("request", "Login").build());
		// A message with data only posts nothing.
		assertEquals(0, notifications().getAllNotifications().size());

		deliver(new RemoteMessage.Builder("fibees")
				.setNotification("Maintenance", "Serveur indisponible ce soir", "ic_menu_valid", "#0000FF", "", null)
				.build());
		// Without "notification_id" the notification is posted under id 0, an empty channel id
		// sends it to "updates", and no picture leaves no large icon.
		Notification n = notifications().getNotification(0);
		assertEquals("updates", n.getChannelId());
		assertNull(n.getLargeIcon());
		assertEquals(1, notifications().getAllNotifications().size());
	}

	@Test
	public void messageWithoutIconOrColourStillShows() {
		launch();
		deliver(new RemoteMessage.Builder("fibees")
				.setNotification("Maintenance", "Serveur indisponible ce soir", null, null, "", null)
				.build());
		Notification n = notifications().getNotification(0);
		assertNotNull(n);
		// With no icon name the platform's info icon is used.
		assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());
	}
}
