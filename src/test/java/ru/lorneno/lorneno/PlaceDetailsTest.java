/*
 * Checks the place details screen: the fields it shows, a like toggle that needs a signed-in user,
 * the screens, dialogs and intents its rows open, and the full-info dialog. open launches the
 * screen for a place id and title and waits until the address is filled, which the tests take as
 * the sign that the details have loaded. fullInfo taps the full-info row and joins the latest
 * dialog's rows line by line. Place 3 has every field filled, place 1 has goods and photos, place
 * 4 lacks several fields, and place 99 fails to load.
 */
package ru.lorneno.lorneno;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import ru.lorneno.lorneno.models.Photo;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.EventsInPlaceActivity;
import ru.lorneno.lorneno.views.FragmentActivity;
import ru.lorneno.lorneno.views.ListActivity;
import ru.lorneno.lorneno.views.PhotoReportsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceDetailsTest extends AppTestBase {

    static PlaceDetailsActivity open(int id, String title) throws Exception {
        final PlaceDetailsActivity a = launch(PlaceDetailsActivity.class, intent(PlaceDetailsActivity.class)
                .putExtra("placeId", id).putExtra("placeTitle", title));
        waitFor(() -> text(a, R.id.tvAddress).length() > 0);
        return a;
    }

    static String fullInfo(PlaceDetailsActivity a) {
        a.findViewById(R.id.tvFullInfo).performClick();
        return String.join("\n", rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)));
    }

    @Test
    public void showsPlaceAndTogglesLike() throws Exception {
        final PlaceDetailsActivity a = open(3, "Джаз клуб Синяя птица");
        assertEquals("Живой джаз каждый вечер.", text(a, R.id.tvDescription));
        assertEquals("ул. Малая Дмитровка, 23", text(a, R.id.tvAddress));
        assertEquals("Ежедневно 18:00–02:00", text(a, R.id.tvWorkTime));
        assertEquals("+7 495 300-30-03", text(a, R.id.tvPhone));
        assertEquals("bluebird.example", text(a, R.id.tvSite));
        // Photo, comment and goods counters are joined with bars so one assertion covers all
        // three.
        assertEquals("3|1|1", text(a, R.id.tvPhotosCount) + "|" + text(a, R.id.tvCommentsCount) + "|" + text(a, R.id.tvGoodsCount));
        final int likes = Integer.parseInt(text(a, R.id.tvLikesCount));
        assertEquals(R.drawable.like, icon(a, R.id.ivLikes));

        // Before sign-in, a like tap starts the ulogin sign-in screen for a result instead of
        // counting.
        a.findViewById(R.id.llLikes).performClick();
        assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("UloginAuthActivity"));
        signIn("Ольга", "Местная");
        a.findViewById(R.id.llLikes).performClick();
        // Once signed in, the first tap adds one to the count read earlier and switches to the
        // active icon; the second tap takes both back.
        waitFor(() -> text(a, R.id.tvLikesCount).equals("" + (likes + 1)));
        assertEquals(R.drawable.like_active, icon(a, R.id.ivLikes));
        a.findViewById(R.id.llLikes).performClick();
        waitFor(() -> text(a, R.id.tvLikesCount).equals("" + likes));
        assertEquals(R.drawable.like, icon(a, R.id.ivLikes));

        PlaceDetailsActivity b = open(1, "Кафе Самовар");
        assertEquals("ул. Тверская, 12", text(b, R.id.tvAddress));
        assertEquals("2|0|6", text(b, R.id.tvPhotosCount) + "|" + text(b, R.id.tvCommentsCount) + "|" + text(b, R.id.tvGoodsCount));
    }

    @Test
    public void rowsDialogsAndIntents() throws Exception {
        setCity(1, "Москва");
        PlaceDetailsActivity a = open(3, "Джаз клуб Синяя птица");
        a.findViewById(R.id.llComments).performClick();
        // The comments row opens a list screen with the place id and the place's title under the
        // extra title.
        Intent i = opened(ListActivity.class);
        assertEquals(3, i.getIntExtra("placeId", -1));
        assertEquals("Джаз клуб Синяя птица", i.getStringExtra("title"));
        a.findViewById(R.id.llPhotos).performClick();
        assertEquals(3, opened(FragmentActivity.class).getIntExtra("placeId", -1));

        a.findViewById(R.id.ivPlaceDetailsImage).performClick();
        i = opened(PhotoReportsActivity.class);
        // The image tap hands the place's photos over as a parcelable list; the full paths of the
        // first and third photos are checked.
        ArrayList<Photo> photos = i.getParcelableArrayListExtra("photos");
        assertEquals("photos/1/1.png", photos.get(0).getFull());
        assertEquals("photos/1/3.png", photos.get(2).getFull());
        PhotoReportsActivity p = launch(PhotoReportsActivity.class, i);
        assertEquals(3, ((android.widget.GridView) p.findViewById(R.id.lvReports)).getAdapter().getCount());
        assertEquals("3 фото", p.getSupportActionBar().getTitle());

        // tapped when its details failed to load, the image opens nothing
        launch(PlaceDetailsActivity.class, intent(PlaceDetailsActivity.class).putExtra("placeId", 99)).findViewById(R.id.ivPlaceDetailsImage).performClick();
        assertNull(nextStarted());

        a.findViewById(R.id.ivPlaceEvents).performClick();
        final EventsInPlaceActivity e = launch(EventsInPlaceActivity.class, opened(EventsInPlaceActivity.class));
        waitFor(() -> ((ListView) e.findViewById(R.id.lvEvents)).getAdapter() != null);
        // Events are grouped under date headers built by day, today and three days on, each
        // followed by that day's event.
        assertEquals(Arrays.asList(day(0), "Вечер джаза: квартет Ивана Фролова", day(3), "Джазовый джем-сейшн"),
                rows((ListView) e.findViewById(R.id.lvEvents)));

        a.findViewById(R.id.tvWorkTime).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Ежедневно 18:00–02:00", ((TextView) d.findViewById(R.id.tvDetails)).getText().toString());
        assertTrue(fullInfo(a).startsWith("Название|Джаз клуб Синяя птица\nАдрес|ул. Малая Дмитровка, 23\n"));

        a.findViewById(R.id.tvAddress).performClick();
        i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The map query puts the city name saved by setCity before the address, as a bracketed
        // pair after geo:0,0.
        assertEquals("geo:0,0?q=(Москва,ул. Малая Дмитровка, 23)", i.getDataString());
        a.findViewById(R.id.tvPhone).performClick();
        i = nextStarted();
        // The phone row places a direct call rather than opening the dialler.
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:+7 495 300-30-03", i.getDataString());
        a.findViewById(R.id.tvSite).performClick();
        assertEquals("http://bluebird.example", nextStarted().getDataString());
    }

    @Test
    public void fullInfoLeavesOutFalseAndMarksMissing() throws Exception {
        // Every field gets a row in a fixed order: missing values read Не указано, the phone
        // appears three times, and set flags read Да.
        assertEquals("Название|Джаз клуб Синяя птица\nАдрес|ул. Малая Дмитровка, 23\nВремя работы|Ежедневно 18:00–02:00\n"
                + "Телефон|+7 495 300-30-03\nТелефон|Не указано\nТелефон|Не указано\nФакс|Не указано\nEmail|Не указано\n"
                + "Сайт|bluebird.example\nСредний чек|1500 руб.\nЕсть Wi-Fi|Да\nНаличный рассчет|Да\nБезналичный рассчет|Да\n"
                + "Заказ еды, продуктов|Не указано\nЖивая музыка|Да\nVIP ложе|Да\nБизнес ланчи|Не указано", fullInfo(open(3, "")));
        String bar = fullInfo(open(4, ""));
        // Place 4's listing has no Wi-Fi row at all, while place 3's unset flags still show as Не
        // указано; place 4's missing site is marked the same way.
        assertFalse(bar.contains("Wi-Fi"));
        assertTrue(bar.contains("Время работы|Пт–Сб 20:00–06:00\n"));
        assertTrue(bar.contains("Сайт|Не указано\n"));
    }

    @Test
    public void eventsInPlaceTapOpensEventOfItsSection() throws Exception {
        final EventsInPlaceActivity e = launch(EventsInPlaceActivity.class, intent(EventsInPlaceActivity.class).putExtra("placeId", 3));
        final ListView list = (ListView) e.findViewById(R.id.lvEvents);
        waitFor(() -> list.getAdapter() != null);
        // Positions 0 and 2 are date headers and take no taps.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(2));
        // Position 3 is the event under the second header, id 4, and its title is passed as
        // eventTitle.
        tap(list, 3);
        Intent i = opened(EventDetailsActivity.class);
        assertEquals(4, i.getIntExtra("eventId", -1));
        assertEquals("Джазовый джем-сейшн", i.getStringExtra("eventTitle"));
        tap(list, 1);
        assertEquals(1, opened(EventDetailsActivity.class).getIntExtra("eventId", -1));
    }
}
