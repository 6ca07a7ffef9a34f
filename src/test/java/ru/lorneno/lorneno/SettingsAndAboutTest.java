/*
 * Covers the city picker on the settings screen and the about screen. Picking a city in the dialog
 * updates the shown name and the stored preferences, and registers the device again for the new
 * city. The about screen shows the partner contacts of the stored city and keeps the previous text
 * when a lookup for city 99 changes nothing.
 */
package ru.lorneno.lorneno;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsAndAboutTest extends AppTestBase {

    /**
     * reset() must be called before reopening, otherwise the earlier dialog can still count as the
     * latest one and the wait would not be for the new dialog.
     */
    static ListView cities(MainActivity main) throws Exception {
        main.findViewById(R.id.llCity).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvCityList);
    }

    @Test
    public void pickedCityIsStoredAndRegistered() throws Exception {
        setCity(1, "Москва");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // The latitude is stored up front: picking Sochi leaves it as it was, while picking Kazan
        // overwrites the name, the id and both coordinates.
        prefs.edit().putString("cityLat", "55.755826").commit();
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        // Drawer position 6 opens the settings screen, and tvCity is looked up once it exists.
        tap((ListView) main.findViewById(R.id.left_drawer), 6);
        waitFor(() -> main.findViewById(R.id.tvCity) != null);
        TextView city = (TextView) main.findViewById(R.id.tvCity);
        assertEquals("Москва", city.getText().toString());
        ListView list = cities(main);
        // Row 0 is a prompt row, so city rows start at 1 and tap(list, 3) picks the third city,
        // Sochi.
        assertEquals(Arrays.asList("Выберите город", "Москва", "Казань", "Сочи"), rows(list));
        tap(list, 3);
        assertEquals("Сочи", city.getText().toString());
        assertEquals(3, prefs.getInt("cityId", 0));
        assertEquals("55.755826", prefs.getString("cityLat", null));
        ShadowAlertDialog.reset();
        tap(cities(main), 2);
        assertEquals("Казань|2|55.796127|49.106414", prefs.getString("cityName", "") + "|" + prefs.getInt("cityId", 0) + "|" + prefs.getString("cityLat", "") + "|" + prefs.getString("cityLon", ""));
        assertEquals("Казань", city.getText().toString());
        // Each pick registers again: the log must hold a register-device request with cityId=3
        // and, later, one with cityId=2, each carrying old and new token values that begin with
        // regid-.
        waitFor(() -> ApiStandIn.requests().toString().matches("(?s).*register-device\\?platform=android&old=regid-\\S+&token=regid-\\S+&cityId=3 .*&cityId=2 .*"));
        // leaving the screen before the list arrives: no dialog comes up
        ShadowAlertDialog.reset();
        // The city row is clicked and the screen is left through drawer item 7 before the list
        // arrives; once pending transactions and tasks have run, no alert dialog may exist.
        main.findViewById(R.id.llCity).performClick();
        tap((ListView) main.findViewById(R.id.left_drawer), 7);
        main.getSupportFragmentManager().executePendingTransactions();
        afterTasks();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutShowsPartnerOfStoredCity() throws Exception {
        setCity(2, "Казань");
        // A controller is kept so the activity can be paused and resumed, after which the asserts
        // expect the contacts of the city stored at that moment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        tap((ListView) controller.get().findViewById(R.id.left_drawer), 7);
        final String[] text = {""};
        waitFor(() -> (text[0] = texts(controller.get().findViewById(R.id.partner_contacts))).length() > 0);
        assertEquals("Партнёр в городе Казань\nТелефон: +7 843 222-33-44", text[0]);
        setCity(1, "Москва");
        controller.pause().resume();
        waitFor(() -> texts(controller.get().findViewById(R.id.partner_contacts)).contains("Москва"));
        assertEquals("Партнёр в городе Москва\nТелефон: +7 495 123-45-67", texts(controller.get().findViewById(R.id.partner_contacts)));
        setCity(99, "Марс");
        controller.pause().resume();
        afterTasks();
        assertTrue(sent("partner-contacts?cityId=99 HTTP") > 0);
        assertEquals("Партнёр в городе Москва\nТелефон: +7 495 123-45-67", texts(controller.get().findViewById(R.id.partner_contacts)));
    }
}
