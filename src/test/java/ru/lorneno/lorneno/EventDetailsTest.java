/*
 * Tests EventDetailsActivity. It checks the loaded fields and the image request, the likes and
 * check-ins that need sign-in, and the rows that open comments, check-ins, photo reports, the
 * place and the full-size photo. Sign-in goes through the login helper, which answers the sign-in
 * screen that the activity started.
 */
package ru.lorneno.lorneno;

import android.content.Intent;
import android.widget.ImageView;


import org.junit.Test;


import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.EventPhotoActivity;
import ru.lorneno.lorneno.views.FragmentActivity;
import ru.lorneno.lorneno.views.ListActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventDetailsTest extends AppTestBase {

    /**
     * The description is filled once the event has loaded, so waiting on it lets the callers read
     * the other fields right away.
     */
    static EventDetailsActivity open(int id, String title) throws Exception {
        final EventDetailsActivity a = launch(EventDetailsActivity.class, intent(EventDetailsActivity.class)
                .putExtra("eventId", id).putExtra("eventTitle", title));
        waitFor(() -> text(a, R.id.tvDescription).length() > 0);
        return a;
    }

    @Test
    public void showsEventAndLikesAfterLoginThenChecksIn() throws Exception {
        final EventDetailsActivity a = open(1, "Вечер джаза");
        assertEquals("Классика и новые композиции.", text(a, R.id.tvDescription));
        assertEquals("Начало: " + day(0) + " 20:00", text(a, R.id.tvEventStart));
        assertEquals("Окончание: " + day(0) + " 23:00", text(a, R.id.tvEventEnd));
        assertEquals("Место - Джаз клуб Синяя птица", text(a, R.id.tvPlaceName));
        assertEquals("3", text(a, R.id.tvPhotosCount));
        assertEquals("2", text(a, R.id.tvCommentsCount));
        // The image is loaded separately from the text fields, so it gets its own wait.
        waitFor(() -> ((ImageView) a.findViewById(R.id.ivEventDetailsImage)).getDrawable() != null);
        assertTrue(sent("GET http://images.example/events/1.png") > 0);
        // The like and check-in counts are read from the screen, so the checks below are relative
        // and do not depend on the starting numbers.
        final int likes = Integer.parseInt(text(a, R.id.tvLikesCount));
        int checkins = Integer.parseInt(text(a, R.id.tvCheckinsCount));

        // A like while signed out starts sign-in. Cancelling stores no user, so the first name
        // stays empty.
        a.findViewById(R.id.llLikes).performClick();
        login(a, null, null);
        assertEquals("", PreferenceUtils.getUserInfo(app()).getFirstName());
        a.findViewById(R.id.llLikes).performClick();
        login(a, "Пётр", "Лайков");
        assertEquals("Пётр", PreferenceUtils.getUserInfo(app()).getFirstName());
        // The token is stored some time after the login result, so the test waits for it.
        waitFor(() -> PreferenceUtils.getToken(app()).length() > 0);
        final String token = PreferenceUtils.getToken(app());
        // After sign-in the event is fetched again with the token. The click that started sign-in
        // is not replayed, so no like-event request goes out and the icon stays inactive.
        waitFor(() -> sent("event?id=1&token=" + token) > 0);
        assertEquals(0, sent("like-event"));
        assertEquals(R.drawable.like, icon(a, R.id.ivLikes));

        // Likes toggle: the first click adds one and sets the active icon, and the second takes it
        // back.
        a.findViewById(R.id.llLikes).performClick();
        waitFor(() -> text(a, R.id.tvLikesCount).equals("" + (likes + 1)));
        assertEquals(R.drawable.like_active, icon(a, R.id.ivLikes));
        a.findViewById(R.id.llLikes).performClick();
        waitFor(() -> text(a, R.id.tvLikesCount).equals("" + likes));
        assertEquals(R.drawable.like, icon(a, R.id.ivLikes));

        // A check-in raises the counter by one.
        a.findViewById(R.id.ivGo).performClick();
        waitFor(() -> text(a, R.id.tvCheckinsCount).equals("" + (checkins + 1)));
    }

    @Test
    public void rowsOpenListsPhotosPlaceAndZoom() throws Exception {
        EventDetailsActivity a = open(4, "Джем");
        // Event 4 starts on day(3), as the events list shows, and ends at 02:00 the next day.
        assertEquals("Окончание: " + day(4) + " 02:00", text(a, R.id.tvEventEnd));
        assertEquals("0", text(a, R.id.tvCheckinsCount));
        a.findViewById(R.id.llComments).performClick();
        Intent i = nextStarted();
        assertEquals(ListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("eventId", -1));
        assertEquals("Джем", i.getStringExtra("title"));
        // Check-ins reuse ListActivity, with the id put under checkinId and no eventId, which
        // selects the check-in list.
        a.findViewById(R.id.llCheckins).performClick();
        i = nextStarted();
        assertEquals(ListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("checkinId", -1));
        assertEquals(-1, i.getIntExtra("eventId", -1));
        // The photos row opens FragmentActivity with the eventId, which it passes on to the photo
        // reports fragment.
        a.findViewById(R.id.llPhotos).performClick();
        i = nextStarted();
        assertEquals(FragmentActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("eventId", -1));
        // The place name opens place 3, with its title given without the "Место - " prefix shown
        // on screen.
        a.findViewById(R.id.tvPlaceName).performClick();
        i = nextStarted();
        assertEquals(PlaceDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("placeId", -1));
        assertEquals("Джаз клуб Синяя птица", i.getStringExtra("placeTitle"));

        a = open(5, "Татарский вечер");
        assertEquals("Место - Кафе Чак-чак", text(a, R.id.tvPlaceName));
        // Tapping the image opens EventPhotoActivity with the image URL. That screen is then
        // launched to check that it takes the event's title and loads the photo.
        a.findViewById(R.id.ivEventDetailsImage).performClick();
        i = nextStarted();
        assertEquals(EventPhotoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://images.example/events/5.png", i.getStringExtra("url"));
        final EventPhotoActivity photo = launch(EventPhotoActivity.class, i);
        assertEquals("Татарский вечер", photo.getSupportActionBar().getTitle());
        waitFor(() -> ((ImageView) photo.findViewById(R.id.ivPhoto)).getDrawable() != null);
    }
}
