/*
 * Sends push messages through GCMIntentService and checks the notification it posts and the intent
 * that notification opens. message turns key and value pairs into a c2dm RECEIVE intent. deliver
 * broadcasts it, checks that the receiver started GCMIntentService, then runs the service's
 * onHandleIntent directly; handle skips the broadcast step. posted and opens read back the
 * notifications and the saved intent behind each PendingIntent.
 */
package ru.lorneno.lorneno;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * pairs needs an even length, with keys at even indexes and each value right after its key; an
     * odd count runs past the end of the array.
     */
    private static Intent message(String... pairs) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void handle(Intent intent) {
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private static void deliver(Intent intent) {
        app().sendBroadcast(intent);
        // Idling the main looper lets the receiver run and start the service before the started
        // service is looked up.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);
    }

    @Test
    public void pushNotifiesAndOpensAlertPlaceAndEvent() throws Exception {
        setCity(1, "Москва");
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        // A deleted_messages type posts nothing, even with an alert present.
        deliver(message("message_type", "deleted_messages", "alert", "Старое"));
        assertTrue(posted().isEmpty());
        deliver(message("alert", "Скидки сегодня", "showAlert", "true"));
        assertEquals("Скидки сегодня", shadowOf(posted().get(0)).getContentText());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opens(posted().get(0))).setup();
        // Opening MainActivity with the notification's intent shows the alert text in a dialog and
        // starts no other screen.
        assertEquals("Скидки сегодня", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(nextStarted());
        deliver(message("alert", "Джаз", "showPlace", "true", "placeId", "3", "showEvent", "true", "eventId", "4"));
        // The second message replaces the first notification rather than adding one.
        assertEquals(1, posted().size());
        assertEquals("Джаз", shadowOf(posted().get(0)).getContentText());
        main.newIntent(opens(posted().get(0)));
        // newIntent on the running activity starts the event screen first, then the place screen.
        Intent event = nextStarted();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(4, event.getIntExtra("eventId", 0));
        Intent place = nextStarted();
        assertEquals(PlaceDetailsActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(3, place.getIntExtra("placeId", 0));
    }

    @Test
    public void flagsNeedTrueInAnyCaseNumericIdsAndAlert() {
        // showAlert and showEvent accept true in any letter case, showPlace yes is not taken so
        // neither place extra is set, and eventId is passed as a long.
        handle(message("alert", "А", "showAlert", "TRUE", "showEvent", "True", "eventId", "5", "showPlace", "yes", "placeId", "2"));
        Intent opens = opens(posted().get(0));
        assertTrue(opens.getBooleanExtra("showAlert", false));
        assertEquals(5L, opens.getLongExtra("eventId", 0));
        assertFalse(opens.hasExtra("showPlace") || opens.hasExtra("placeId"));
        assertEquals(1, posted().size());
        String[][] refused = {{"showAlert", "true"}, {"alert", "Б", "showPlace", "true", "placeId", "три"},
                {"alert", "В", "showPlace", "true"}};
        // Each refused message (an alert flag with no alert, a non-numeric placeId, or showPlace
        // with no placeId) either throws or posts nothing, so the first notification still reads
        // А.
        for (String[] pairs : refused) {
            try {
                handle(message(pairs));
            } catch (RuntimeException thrown) {
                // a showPlace without a numeric placeId stops before posting
            }
            assertEquals("А", shadowOf(posted().get(0)).getContentText());
        }
    }
}
