/*
 * Checks the rotating banner on the places list, the events section, the photo report list and a
 * report's photo grid. A tap on the banner opens either a link or a details screen, depending on
 * the banner's click type. Each screen is paused and resumed to fetch further banners until both
 * of its targets have been seen. A second test calls GetBannerTask directly and checks how missing
 * event or place ids are read.
 */
package ru.lorneno.lorneno;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.lorneno.lorneno.fragments.EventsFragment;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.views.FragmentActivity;
import ru.lorneno.lorneno.views.PhotoReportsActivity;
import ru.lorneno.lorneno.views.PlacesActivity;
import ru.lorneno.lorneno.webService.GetBannerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * PlacesActivity is launched here, so this test uses the same geocoder shadow as
 * EventsAndPlacesTest.
 */
@Config(shadows = EventsAndPlacesTest.NoGeocoder.class)
public class BannerTest extends AppTestBase {

    @Test
    public void bannersShowAfterFiveSecondsAndOpenByClickType() throws Exception {
        setCity(1, "Москва");
        ActivityController<PlacesActivity> places = Robolectric.buildActivity(PlacesActivity.class,
                intent(PlacesActivity.class).putExtra("categoryId", 1).putExtra("categoryName", "Рестораны и кафе")).setup();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        // Drawer row 2 is the events section, which the wait below confirms.
        tap((ListView) main.get().findViewById(R.id.left_drawer), 2);
        waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsFragment);
        final ImageView placesBanner = (ImageView) places.get().findViewById(R.id.banner);
        final ImageView eventsBanner = (ImageView) main.get().findViewById(R.id.banner);
        // a tap before the first banner arrives opens nothing
        placesBanner.performClick();
        assertNull(nextStarted());
        assertEquals(View.INVISIBLE, placesBanner.getVisibility());
        // Each set collects what taps on one screen opened. Two targets per screen are expected,
        // so the loop ends at four entries in all or after four rounds.
        Set<String> fromPlaces = new HashSet<String>(), fromEvents = new HashSet<String>();
        // banners rotate per request; resuming the screens fetches the next one
        for (int round = 0; round < 4 && fromPlaces.size() + fromEvents.size() < 4; round++) {
            // The current drawables are captured so that the wait passes only once both screens
            // show a newly fetched banner, compared by identity.
            final Drawable placesShown = placesBanner.getDrawable(), eventsShown = eventsBanner.getDrawable();
            if (round > 0) {
                // Pausing and resuming requests the next banner. Round 0 uses the banner loaded at
                // start-up.
                places.pause().resume();
                main.pause().resume();
            }
            waitFor(() -> placesBanner.getDrawable() != placesShown && eventsBanner.getDrawable() != eventsShown);
            assertEquals(View.VISIBLE, placesBanner.getVisibility());
            // Checks that the image was decoded into a bitmap, not just set as some drawable.
            assertNotNull(((BitmapDrawable) eventsBanner.getDrawable()).getBitmap());
            fromPlaces.add(tapped(placesBanner));
            fromEvents.add(tapped(eventsBanner));
        }
        // Each screen gets one link banner and one details banner, with different targets: place 3
        // on the places screen and event 1 on the events screen.
        assertEquals(new HashSet<String>(Arrays.asList("http://media.example/promo/1", "PlaceDetailsActivity 3")), fromPlaces);
        assertEquals(new HashSet<String>(Arrays.asList("http://media.example/promo/1", "EventDetailsActivity 1")), fromEvents);
        // the photo report list (section 2) and a report's grid (section 3) show banners too
        final ImageView reportsBanner = (ImageView) launch(FragmentActivity.class, intent(FragmentActivity.class)).findViewById(R.id.banner);
        final ImageView gridBanner = (ImageView) launch(PhotoReportsActivity.class, intent(PhotoReportsActivity.class).putExtra("id", 1)).findViewById(R.id.banner);
        waitFor(() -> reportsBanner.getDrawable() != null && gridBanner.getDrawable() != null);
        // The regex alternation accepts either target, because which banner of the rotation
        // arrives first is not fixed.
        assertTrue(tapped(reportsBanner).matches("http://media.example/promo/1|EventDetailsActivity 1"));
        assertTrue(tapped(gridBanner).matches("http://media.example/promo/1|PlaceDetailsActivity 3"));
    }

    @Test
    public void nullEventOrPlaceIdReadsAsMinusOne() throws Exception {
        final Banner[] got = new Banner[2];
        // Each call gets its own callback slot, so the two answers cannot overwrite each other.
        new GetBannerTask(banner -> got[0] = banner).execute("1", "1");
        new GetBannerTask(banner -> got[1] = banner).execute("1", "2");
        waitFor(() -> got[0] != null && got[1] != null);
        assertEquals(-1, got[0].getEventId());
        // A click type 2 banner carries place 3; any other type has no place id, which reads as
        // -1.
        assertEquals(got[0].getClickType() == 2 ? 3 : -1, got[0].getPlaceId());
        assertEquals(-1, got[1].getPlaceId());
        // Likewise, a click type 3 banner carries event 1, and any other type reads -1.
        assertEquals(got[1].getClickType() == 3 ? 1 : -1, got[1].getEventId());
        assertNotNull(got[1].getImage());
    }

    /**
     * Describes what a tap opened. A link intent without a component gives its data URL. Otherwise
     * it gives the screen's simple class name and its placeId, or its eventId when there is no
     * placeId, or 0, for example "PlaceDetailsActivity 3".
     */
    private static String tapped(View banner) {
        banner.performClick();
        Intent intent = nextStarted();
        return intent.getComponent() == null ? intent.getDataString()
                : intent.getComponent().getClassName().replaceAll(".*\\.", "") + " " + intent.getIntExtra("placeId", intent.getIntExtra("eventId", 0));
    }
}
