/*
 * Exercises the film listing, its detail dialog, the trailer, the showtimes screen, and the
 * colouring rule in ShowtimesAdapter. The first test goes from the drawer's Киноафиша row through
 * a movie row's three icons, then uses pick to change the showtimes date through the date-picker
 * dialog and watches the list reload. The second builds adapter rows directly and compares text
 * colours: GREY for a start already past, WHITE for one ahead, and the bare layout's own colour
 * when the time text cannot be parsed.
 */
package ru.lorneno.lorneno;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.lorneno.lorneno.adapters.ShowtimesAdapter;
import ru.lorneno.lorneno.models.Showtime;
import ru.lorneno.lorneno.views.ShowtimesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MoviesTest extends AppTestBase {

    /**
     * ARGB values in the form getCurrentTextColor returns them.
     */
    static final int GREY = 0xff514e59, WHITE = 0xffffffff;

    static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Clicking the date label adds the picker fragment; running pending transactions makes it
     * findable under the empty tag before a day is chosen and done is pressed.
     */
    static void pick(ShowtimesActivity a, Calendar day) {
        a.findViewById(R.id.tvDate).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
    }

    @Test
    public void moviesOpenDetailsTrailerAndShowtimesForPickedDate() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        tap((ListView) main.findViewById(R.id.left_drawer), 5);
        ListView movies = loaded(main, R.id.lvMovieList);
        List<String> rows = rows(movies);
        assertEquals(2, rows.size());
        // Each row is its texts joined with a bar, so only the title and genre prefixes are
        // checked.
        assertTrue(rows.get(0).startsWith("Северное сияние|драма") && rows.get(1).startsWith("Тайна старого маяка|детектив"));
        View row = movies.getAdapter().getView(0, null, movies);
        row.findViewById(R.id.ivMovie).performClick();
        ListView details = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        assertEquals(Arrays.asList("Страна|Россия", "Жанр|драма", "Режиссер|Анна Котова"), rows(details).subList(0, 3));
        row.findViewById(R.id.ivTrailer).performClick();
        Intent trailer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("http://media.example/trailers/1", trailer.getDataString());
        row.findViewById(R.id.ivCalendar).performClick();
        final ShowtimesActivity showtimes = launch(ShowtimesActivity.class, nextStarted());
        ListView list = loaded(showtimes, R.id.list);
        // Today's five showtimes begin at 00:00, which has already passed, so the first row's time
        // is grey.
        assertEquals(5, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("00:00|Кинотеатр Звезда|Зал 1|350 руб.", texts(first));
        assertEquals(GREY, colour(first, R.id.tvTime));
        Calendar day = Calendar.getInstance();
        // Yesterday has no showtimes; adding 2 to yesterday lands on tomorrow, which has two, and
        // the date label follows the pick.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pick(showtimes, day);
        waitFor(() -> list.getCount() == 0);
        day.add(Calendar.DAY_OF_MONTH, 2);
        pick(showtimes, day);
        waitFor(() -> list.getCount() == 2);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()), ((TextView) showtimes.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(Arrays.asList("12:00|Кинотеатр Звезда|Зал 1|350 руб.", "18:00|Кинотеатр Звезда|Зал 1|350 руб."), rows(list));
        // Both of tomorrow's starts are still ahead, so the title is white.
        assertEquals(WHITE, colour(list.getAdapter().getView(1, null, list), R.id.tvTitle));
    }

    static Showtime at(String showtime) {
        Showtime s = new Showtime();
        s.setShowtime(showtime);
        return s;
    }

    @Test
    public void pastRowsGreyFutureWhiteUnparsableDefault() {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        long now = System.currentTimeMillis();
        // One start an hour back, one an hour ahead, and one in a text form that the dd.MM.yyyy
        // HH:mm pattern cannot read.
        List<Showtime> list = new ArrayList<Showtime>(Arrays.asList(at(f.format(now - 3600000)), at(f.format(now + 3600000)), at("сегодня 19:30")));
        ShowtimesAdapter adapter = new ShowtimesAdapter(app(), list);
        View past = adapter.getView(0, null, null), future = adapter.getView(1, null, null), odd = adapter.getView(2, null, null);
        View plain = LayoutInflater.from(app()).inflate(R.layout.row_showtimes_list, null);
        int[] ids = {R.id.tvTitle, R.id.tvPrice, R.id.tvTime};
        // Title, price and time are recoloured, while tvRoom keeps the layout colour even on a
        // past row.
        for (int id : ids) {
            assertEquals(GREY, colour(past, id));
            assertEquals(WHITE, colour(future, id));
            assertEquals(colour(plain, id), colour(odd, id));
        }
        // The layout's default time colour is not white, so the white on the future row must come
        // from the adapter.
        assertNotEquals(WHITE, colour(plain, R.id.tvTime));
        assertEquals(colour(plain, R.id.tvRoom), colour(past, R.id.tvRoom));
    }
}
