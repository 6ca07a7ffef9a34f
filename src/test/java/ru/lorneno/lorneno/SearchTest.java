/*
 * Drives search from the main menu for a stored city and checks the flat result list: a places
 * header, matching places, an events header, matching events. It searches both by the find button
 * and by the keyboard's Done action, checks which detail screen and extra a tapped row opens, and
 * checks the logged request. A reply delivered to SearchTask with places but no events must leave
 * the shown rows and their taps unchanged.
 */
package ru.lorneno.lorneno;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    private static final String PLACES = "Найденные заведения", EVENTS = "Найденные события";
    private static final String BLUE_BIRD = "Джаз клуб Синяя птица";

    @Test
    public void searchListsPlacesThenEventsOfTheCity() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = launch(SearchActivity.class, opened(SearchActivity.class));
        // Rows read as texts joined by '| ': position 0 is the places header, 1 the club, 2 the
        // events header, and 3 and 4 the two events.
        assertEquals(Arrays.asList(PLACES, BLUE_BIRD + "| ул. Малая Дмитровка, 23", EVENTS,
                "Вечер джаза: квартет Ивана Фролова| " + BLUE_BIRD, "Джазовый джем-сейшн| " + BLUE_BIRD), find(search, "джаз", false));
        ListView list = (ListView) search.findViewById(R.id.lvList);
        tap(list, 4);
        assertEquals(4, opened(EventDetailsActivity.class).getIntExtra("eventId", 0));
        tap(list, 1);
        assertEquals(BLUE_BIRD, opened(PlaceDetailsActivity.class).getStringExtra("placeTitle"));
        // an answer without its events: the list and its taps stay as they were
        deliver(search, "SearchTask", "{places:[{id:9,title:'X',img:'x',address:'a'}]}");
        tap(list, 4);
        assertEquals(4, opened(EventDetailsActivity.class).getIntExtra("eventId", 0));
        // Done runs the same search as the find button; here only the place matches, yet the
        // events header still shows.
        assertEquals(Arrays.asList(PLACES, BLUE_BIRD + "| ул. Малая Дмитровка, 23", EVENTS), find(search, "джаз клуб", true));
        assertTrue(ApiStandIn.requests().toString().contains("search?cityId=1&term=джаз клуб HTTP"));
        // An empty term still installs a new adapter, which holds the two headers and no rows.
        assertEquals(Arrays.asList(PLACES, EVENTS), find(search, "", false));
    }

    /**
     * Each call must end with the list holding a new adapter, because the wait compares against
     * the one held before by identity.
     */
    private static List<String> find(SearchActivity search, String term, boolean imeDone) throws Exception {
        final ListView list = (ListView) search.findViewById(R.id.lvList);
        final ListAdapter before = list.getAdapter();
        EditText text = (EditText) search.findViewById(R.id.etText);
        text.setText(term);
        if (imeDone) {
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            search.findViewById(R.id.ivFind).performClick();
        }
        waitFor(() -> list.getAdapter() != before);
        return rows(list);
    }
}
