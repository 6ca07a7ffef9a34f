/*
 * Tests the events and categories sections of the main screen, the places of a category, place
 * details and the map of loaded places. The geocoder shadow applies to every test in the class and
 * records which thread asked. The map test relies on it finding nothing, so the map centres on the
 * city coordinates stored in preferences.
 */
package ru.lorneno.lorneno;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.MapActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.PlacesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

@Config(shadows = EventsAndPlacesTest.NoGeocoder.class)
public class EventsAndPlacesTest extends AppTestBase {

    /** The host has no geocoder service; this answers "nothing found" at once instead of after a timeout. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        /**
         * Set by each lookup; the map test reads it to see which thread asked.
         */
        static Thread askedOn;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            askedOn = Thread.currentThread();
            // An empty list, not null, is what Geocoder returns when no address matches.
            return new ArrayList<Address>();
        }
    }

    @Test
    public void eventsInDateSectionsOpenDetails() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // Drawer row 2 opens the events section.
        tap((ListView) main.findViewById(R.id.left_drawer), 2);
        ListView list = loaded(main, R.id.lvEvents);
        // Date headers and events are mixed. Each event sits under the day it starts, and days
        // without events get no header, so there is no day(2).
        assertEquals(Arrays.asList(day(0), "Стендап на крыше", "Вечер джаза: квартет Ивана Фролова", day(1), "Ужин от шефа",
                day(3), "Джазовый джем-сейшн"), rows(list));
        // Row 3 is the day(1) header, which is disabled so it cannot be tapped.
        assertFalse(list.getAdapter().isEnabled(3));
        // Row 4 is the only event under day(1), and row 6 is the event under day(3), whose id is
        // 4.
        tap(list, 4);
        assertEquals("Ужин от шефа", opened(EventDetailsActivity.class).getStringExtra("eventTitle"));
        tap(list, 6);
        assertEquals(4, opened(EventDetailsActivity.class).getIntExtra("eventId", 0));
    }

    @Test
    public void categoryOpensItsPlacesAndPlaceDetails() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // Drawer row 3 opens the categories.
        tap((ListView) main.findViewById(R.id.left_drawer), 3);
        ListView categories = loaded(main, R.id.lvCategoriesList);
        assertEquals(Arrays.asList("Рестораны и кафе", "Клубы и бары", "Кинотеатры"), rows(categories));
        // Row 1 is the second category, and its name becomes the places screen's title.
        tap(categories, 1);
        PlacesActivity places = launch(PlacesActivity.class, opened(PlacesActivity.class));
        ListView list = loaded(places, R.id.lvPlaces);
        assertEquals("Клубы и бары", places.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Джаз клуб Синяя птица", "Бар Крыша"), rows(list));
        tap(list, 1);
        final TextView address = (TextView) launch(PlaceDetailsActivity.class, opened(PlaceDetailsActivity.class)).findViewById(R.id.tvAddress);
        // The address arrives after the place details load, so the test waits for it.
        waitFor(() -> "Берсеневская наб., 14".equals(address.getText().toString()));
        // no category picked: the API refuses places/0 and the empty view stays
        final PlacesActivity none = launch(PlacesActivity.class, intent(PlacesActivity.class));
        // The trailing space keeps a request for, say, cityId=10 from matching cityId=1.
        waitFor(() -> ApiStandIn.requests().toString().contains("places/0?cityId=1 "));
        // The looper runs another half second so that any late answer would have time to set an
        // adapter before the check that none is set.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(((ListView) none.findViewById(R.id.lvPlaces)).getAdapter());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvEmptyView).getVisibility());
    }

    @Test
    public void mapMarksLoadedPlacesAroundStoredCity() throws Exception {
        setCity(1, "Москва");
        // The coordinates are stored as strings because MapActivity reads them with
        // Double.parseDouble.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("cityLat", "55.755826").putString("cityLon", "37.617300").commit();
        Intent start = intent(PlacesActivity.class).putExtra("categoryId", 1).putExtra("categoryName", "Рестораны и кафе");
        PlacesActivity places = launch(PlacesActivity.class, start);
        loaded(places, R.id.lvPlaces);
        // the city is looked up off the main thread
        assertNotNull(NoGeocoder.askedOn);
        assertNotSame(Looper.getMainLooper().getThread(), NoGeocoder.askedOn);
        // action_map opens MapActivity with the loaded places as an extra.
        places.onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        MapActivity map = launch(MapActivity.class, opened(MapActivity.class));
        MapView view = (MapView) map.findViewById(R.id.map);
        // There is one marker per place, in list order, read as title|address|lat, lon.
        assertEquals(Arrays.asList("Кафе Самовар|ул. Тверская, 12|55.7637, 37.6063", "Ресторан Берёзка|Никольская ул., 5|55.7569, 37.6232"),
                markers(view));
        // The geocoder found nothing, so the lat/lon extras are 0, 0 and the map centres on the
        // stored city coordinates.
        assertEquals(55.755826, view.getMapCenter().getLatitude(), 1e-3);
        assertEquals(37.6173, view.getMapCenter().getLongitude(), 1e-3);
        assertEquals("Рестораны и кафе", map.getSupportActionBar().getTitle());
        // opened before any places loaded: no markers
        MapActivity early = launch(MapActivity.class, intent(MapActivity.class));
        // Without a places extra, MapActivity adds no markers.
        assertEquals(0, markers((MapView) early.findViewById(R.id.map)).size());
    }

    /**
     * Only Marker overlays are collected, since the map can hold other overlay types too.
     */
    private static List<String> markers(MapView view) {
        List<String> markers = new ArrayList<String>();
        for (Overlay overlay : view.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                markers.add(marker.getTitle() + "|" + marker.getSnippet() + "|" + marker.getPosition().getLatitude() + ", " + marker.getPosition().getLongitude());
            }
        }
        return markers;
    }
}
