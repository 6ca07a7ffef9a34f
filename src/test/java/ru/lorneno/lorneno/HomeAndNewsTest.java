/*
 * Drives the home screen and the news section through MainActivity with city 1 selected, reading
 * each loaded list as row strings and checking which details screen a tap opens and with which
 * extra. The first test walks the popular list, whose section headers and items share one adapter,
 * then hands the fragment's home task a later reply that breaks off. The second opens a
 * publication from the news list, then opens the details screen with no id at all.
 */
package ru.lorneno.lorneno;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.PublicationDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HomeAndNewsTest extends AppTestBase {

    @Test
    public void popularSectionsOpenDetailsByObjType() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        ListView list = loaded(main, R.id.lvPopular);
        assertEquals(Arrays.asList("События", "Стендап на крыше", "Вечер джаза: квартет Ивана Фролова", "Ужин от шефа",
                "Новости", "Открылась летняя веранда в Самоваре", "Неделя джаза в Москве",
                "Места", "Кафе Самовар", "Джаз клуб Синяя птица"), rows(list));
        // Headers sit at positions 0, 4 and 7; position 4 is the Новости header, and headers take
        // no taps.
        assertFalse(list.getAdapter().isEnabled(4));
        // Row 2 is the second row under События, which carries event id 1.
        tap(list, 2);
        assertEquals(1, opened(EventDetailsActivity.class).getIntExtra("eventId", 0));
        tap(list, 6);
        assertEquals("Неделя джаза в Москве", opened(PublicationDetailsActivity.class).getStringExtra("publicationTitle"));
        tap(list, 9);
        assertEquals(3, opened(PlaceDetailsActivity.class).getIntExtra("placeId", 0));
        // a later load that breaks off in its second section: the list and its taps stay as they were
        deliver(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "LoadHomeDataTask",
                "[{key:'X',items:[{id:9,title:'Y',img:'y',objType:'place'}]},{key:'Z'}]");
        // Had the reply's first section replaced the list, position 2 would now be the header Z,
        // so event id 1 here shows the old rows were kept.
        tap(list, 2);
        assertEquals(1, opened(EventDetailsActivity.class).getIntExtra("eventId", 0));
    }

    @Test
    public void newsOpenPublicationWithImageContentAndDate() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // Drawer row 1 is Новости, which swaps in the publications list.
        tap((ListView) main.findViewById(R.id.left_drawer), 1);
        ListView list = loaded(main, R.id.lvPublication);
        assertEquals(Arrays.asList("Открылась летняя веранда в Самоваре", "Неделя джаза в Москве"), rows(list));
        tap(list, 1);
        final PublicationDetailsActivity details = launch(PublicationDetailsActivity.class, opened(PublicationDetailsActivity.class));
        final TextView content = (TextView) details.findViewById(R.id.tvContent);
        final ImageView image = (ImageView) details.findViewById(R.id.ivPublicationDetailsImage);
        // Content text and image arrive asynchronously, so both are waited for before anything is
        // asserted.
        waitFor(() -> content.length() > 0 && image.getDrawable() != null);
        assertEquals("С понедельника по воскресенье клубы города проводят вечера джаза.", content.getText().toString());
        // The publication is dated three days before today, so the expected label is built from
        // the current date in dd.MM.yyyy rather than written out.
        assertEquals("Дата публикации - " + LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                ((TextView) details.findViewById(R.id.tvPublicationDate)).getText().toString());
        assertEquals("Неделя джаза в Москве", details.getSupportActionBar().getTitle());
        // opened without an id: the API refuses publication/-1 and the screen stays blank
        final TextView blank = (TextView) launch(PublicationDetailsActivity.class, intent(PublicationDetailsActivity.class)).findViewById(R.id.tvContent);
        // The trailing space ends the path in the recorded request, so a request for
        // publication/-10 would not match.
        waitFor(() -> ApiStandIn.requests().toString().contains("publication/-1 "));
        // Half a second of real time lets a late reply reach the screen before the text is checked
        // as still empty.
        final long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("", blank.getText().toString());
    }

}
