/*
 * Runs the splash screen three times in one test. On a first start it shows a city dialog that
 * cannot be left without a choice, stores the picked city and opens the main screen. With a city
 * stored, it opens the main screen only after about two seconds. When the city list fails to load,
 * it shows a toast and finishes.
 */
package ru.lorneno.lorneno;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import ru.lorneno.lorneno.views.LorneNoSplashActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void firstStartPicksCityThenOpensMainAfterTwoSeconds() throws Exception {
        launch(LorneNoSplashActivity.class, intent(LorneNoSplashActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        ListView list = (ListView) first.findViewById(R.id.lvCityList);
        assertEquals(Arrays.asList("Выберите город", "Москва", "Казань", "Сочи"), rows(list));
        // Cancelling without a pick shows a toast and a new dialog in place of the first, and
        // nothing is started.
        first.cancel();
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("Необходимо выбрать город", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        tap((ListView) second.findViewById(R.id.lvCityList), 2);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(2, prefs.getInt("cityId", 0));
        assertEquals("Казань", prefs.getString("cityName", null));
        assertEquals("city", prefs.getString("cityObjType", null));
        assertEquals("55.796127", prefs.getString("cityLat", null));
        assertEquals("49.106414", prefs.getString("cityLon", null));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Idling the main looper lets the dismissal run; no further dialog may appear after the
        // pick, so the latest stays the second.
        shadowOf(getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertSame(second, ShadowDialog.getLatestDialog());

        launch(LorneNoSplashActivity.class, intent(LorneNoSplashActivity.class));
        // Nothing has started at 1900 ms; 200 ms more, 2100 in all, starts MainActivity, so the
        // delay falls between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the city list could not be fetched: the splash says so and closes
        LorneNoSplashActivity failed = launch(LorneNoSplashActivity.class, intent(LorneNoSplashActivity.class));
        // A null result delivered to GetCitiesTask plays the part of a failed download.
        deliver(failed, "GetCitiesTask", null);
        assertEquals("Не удалось загрузить список городов. Проверьте подключение к интернету", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
    }
}
