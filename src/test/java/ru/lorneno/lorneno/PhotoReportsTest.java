/*
 * Covers photo reports at three levels: the city list from the drawer, one report's photo grid
 * titled with its count, and the swipeable pager titled by position. FragmentActivity picks its
 * reports list from its extras: a placeId gives that place's reports, otherwise an eventId gives
 * the event's, otherwise the selected city's. The tests confirm each choice through the requests
 * counted by sent.
 */
package ru.lorneno.lorneno;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.FragmentActivity;
import ru.lorneno.lorneno.views.PhotoReportDetailActivity;
import ru.lorneno.lorneno.views.PhotoReportsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotoReportsTest extends AppTestBase {

    /**
     * Concatenating with "" turns the action bar's CharSequence title into a String for
     * comparison.
     */
    static String title(Activity a) {
        return "" + ((ActionBarActivity) a).getSupportActionBar().getTitle();
    }

    @Test
    public void cityReportsOpenGridAndTitledPager() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        tap((ListView) main.findViewById(R.id.left_drawer), 4);
        ListView reports = loaded(main, R.id.lvPhotoReportsList);
        // report 2 comes with eventId null
        assertEquals(Arrays.asList("Вечер джаза: как это было|Джаз клуб Синяя птица", "Открытие веранды|Кафе Самовар"), rows(reports));
        tap(reports, 0);
        PhotoReportsActivity grid = launch(PhotoReportsActivity.class, nextStarted());
        // The grid's title is the photo count followed by фото.
        assertEquals("3 фото", title(grid));
        GridView photos = loaded(grid, R.id.lvReports);
        assertEquals(3, photos.getAdapter().getCount());
        // a reply without the report leaves the grid as it was
        deliver(grid, "LoadPhotoReportsTask", "{}");
        assertEquals(3, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        PhotoReportDetailActivity pager = launch(PhotoReportDetailActivity.class, nextStarted());
        // The pager title is the 1-based page over the total: page index 2 of three photos reads 3
        // из 3.
        assertEquals("1 из 3", title(pager));
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3 из 3", title(pager));
        // Tapping grid item 1 opens a pager that starts on the second photo.
        photos.performItemClick(null, 1, 1);
        assertEquals("2 из 3", title(launch(PhotoReportDetailActivity.class, nextStarted())));
    }

    @Test
    public void placeAndEventPhotosListTheirReports() throws Exception {
        PlaceDetailsActivity place = launch(PlaceDetailsActivity.class, intent(PlaceDetailsActivity.class).putExtra("placeId", 1).putExtra("placeTitle", "Кафе Самовар"));
        place.findViewById(R.id.llPhotos).performClick();
        FragmentActivity photos = launch(FragmentActivity.class, nextStarted());
        // The placeTitle extra becomes the list screen's title.
        assertEquals("Кафе Самовар", title(photos));
        assertEquals(Arrays.asList("Открытие веранды|Кафе Самовар"), rows((ListView) loaded(photos, R.id.lvPhotoReportsList)));
        EventDetailsActivity event = launch(EventDetailsActivity.class, intent(EventDetailsActivity.class).putExtra("eventId", 5).putExtra("eventTitle", "Татарский вечер"));
        event.findViewById(R.id.llPhotos).performClick();
        photos = launch(FragmentActivity.class, nextStarted());
        assertEquals(Arrays.asList("Татарский вечер|Кафе Чак-чак"), rows((ListView) loaded(photos, R.id.lvPhotoReportsList)));
        // Each screen requested its own list, by place id 1 and by event id 5.
        assertTrue(sent("place-photo-reports?id=1 HTTP") > 0 && sent("event-photo-reports?id=5 HTTP") > 0);
    }

    @Test
    public void placeWinsOverEventAndCityIsTheFallback() throws Exception {
        setCity(2, "Казань");
        // With both ids present the place's reports are shown and no event request is made.
        FragmentActivity both = launch(FragmentActivity.class, intent(FragmentActivity.class).putExtra("placeId", 9).putExtra("eventId", 1));
        assertEquals(Arrays.asList("Вечер в Белом рояле|Джаз клуб Белый рояль"), rows((ListView) loaded(both, R.id.lvPhotoReportsList)));
        assertEquals(0, sent("event-photo-reports?id=1 HTTP"));
        FragmentActivity none = launch(FragmentActivity.class, intent(FragmentActivity.class));
        // With neither id, the city set above, 2, picks the list, which has two reports.
        assertEquals(2, ((ListView) loaded(none, R.id.lvPhotoReportsList)).getAdapter().getCount());
        assertTrue(sent("photo-reports?cityId=2 HTTP") > 0);
    }
}
