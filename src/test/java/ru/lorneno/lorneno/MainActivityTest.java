/*
 * Checks MainActivity's navigation drawer, sign-in through the user row, and device registration
 * with its stored registration id. start sets the city, launches the activity and returns the
 * drawer list; shown idles the main looper so pending fragment transactions finish before
 * content_frame is read. Registration state lives in the private preferences file named
 * MainActivity, read through regPrefs, and a stored id only counts while the saved appVersion
 * matches the running app.
 */
package ru.lorneno.lorneno;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.ListView;


import org.junit.Test;

import java.util.Arrays;

import ru.lorneno.lorneno.fragments.AboutProgramFragment;
import ru.lorneno.lorneno.fragments.EventsFragment;
import ru.lorneno.lorneno.fragments.PopularFragment;
import ru.lorneno.lorneno.fragments.ProfileFragment;
import ru.lorneno.lorneno.tasks.RegisterDeviceTaskV2;
import ru.lorneno.lorneno.utils.NavigationDrawerMenuItem;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private MainActivity main;

    private ListView start(int city) {
        setCity(city, "Москва");
        main = launch(MainActivity.class, intent(MainActivity.class));
        return (ListView) main.findViewById(R.id.left_drawer);
    }

    /**
     * A drawer tap commits its fragment change through the looper, so reading the frame before
     * idling would still return the previous fragment.
     */
    private Fragment shown() {
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static SharedPreferences regPrefs() {
        return app().getSharedPreferences("MainActivity", 0);
    }

    @Test
    public void drawerListsSectionsAndSwitchesFragment() throws Exception {
        ListView drawer = start(1);
        assertEquals(Arrays.asList("Популярное", "Новости", "События", "Места", "Фотоотчёты", "Киноафиша",
                "Настройки", "О программе", "Войти"), rows(drawer));
        assertTrue(shown() instanceof PopularFragment);
        tap(drawer, 2);
        assertTrue(shown() instanceof EventsFragment);
        assertEquals("События", main.getSupportActionBar().getTitle());
        tap(drawer, 7);
        assertTrue(shown() instanceof AboutProgramFragment);
        // Row 8 is the sign-in row: tapping it starts sign-in, so About and its title stay in
        // place.
        tap(drawer, 8);
        assertTrue(shown() instanceof AboutProgramFragment);
        assertEquals("О программе", main.getSupportActionBar().getTitle());
    }

    @Test
    public void userRowSignsInThroughUlogin() throws Exception {
        ListView drawer = start(1);
        // Counting auth-user requests up front makes the final check measure only this test's
        // sign-in.
        long auths = sent("auth-user");
        tap(drawer, 8);
        // A sign-in that comes back with null names leaves the row reading Войти and sends no auth
        // request.
        login(main, null, null);
        assertEquals("Войти", rows(drawer).get(8));
        tap(drawer, 8);
        login(main, "Анна", "Петрова");
        waitFor(() -> shown() instanceof ProfileFragment);
        assertEquals("Анна Петрова", main.getSupportActionBar().getTitle());
        assertEquals("Анна Петрова", rows(drawer).get(8));
        assertEquals("Петрова", PreferenceUtils.getUserInfo(app()).getLastName());
        assertNotNull(new ApiClient().getUserStats(PreferenceUtils.getToken(app())));
        assertEquals(auths + 1, sent("auth-user"));
        // Exactly one auth request carried the current registration id as DeviceToken, with more
        // parameters after it.
        assertEquals(1, sent("auth-user?DeviceToken=" + MainActivity.getRegistrationId(app()) + "&"));
    }

    @Test
    public void registerAnswerWithoutTokenSavesNothing() {
        final boolean[] called = {false};
        final RegisterDeviceTaskV2.ResultRegisterDeviceTask listener = () -> called[0] = true;
        // The double-brace initializer calls the protected onPostExecute from inside the anonymous
        // subclass, once with a reply that has no token and once with null.
        new RegisterDeviceTaskV2(app(), listener) {{
            onPostExecute("{\"success\":true}");
            onPostExecute(null);
        }};
        assertEquals("", PreferenceUtils.getToken(app()));
        assertFalse(called[0]);
    }

    @Test
    public void startRegistersDeviceOnceWithStoredId() throws Exception {
        long homes = sent("home-data/2");
        start(2);
        // Registration runs after launch, so the test waits until an id readable under the current
        // app version appears.
        waitFor(() -> !MainActivity.getRegistrationId(app()).isEmpty());
        String id = regPrefs().getString("registration_id", "");
        assertTrue(id.startsWith("regid-"));
        assertEquals(1, regPrefs().getInt("appVersion", 0));
        // A first registration sends an empty old value; the trailing space pins cityId=2 as the
        // end of the query.
        waitFor(() -> sent("register-device?platform=android&old=&token=" + id + "&cityId=2 ") == 1);
        start(2);
        // Two more home-data loads than before the first start means the second launch has
        // finished starting before registration is checked.
        waitFor(() -> sent("home-data/2") >= homes + 2);
        assertEquals(id, MainActivity.getRegistrationId(app()));
        // No request names the stored id as old, so a second start with a valid stored id does not
        // register again.
        assertEquals(0, sent("old=" + id));
    }

    @Test
    public void registrationIdNeedsSameAppVersion() throws Exception {
        // A missing id, an id with no appVersion and an id saved under version 2 all read as
        // empty; only version 1 returns it.
        assertEquals("", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putString("registration_id", "stale").commit();
        assertEquals("", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putInt("appVersion", 1).commit();
        assertEquals("stale", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putInt("appVersion", 2).commit();
        assertEquals("", MainActivity.getRegistrationId(app()));
        start(1);
        // With the stale id unreadable, start registers afresh and still sends the stale value as
        // old.
        waitFor(() -> sent("old=stale&token=regid-") == 1);
        assertTrue(MainActivity.getRegistrationId(app()).startsWith("regid-"));
    }

    @Test
    public void menuValuesParseOneToNineOnly() {
        // parse maps exactly 1 to 9 onto items with that value; 0 and 10 give null.
        for (int i = 1; i <= 9; i++) {
            assertEquals(i, NavigationDrawerMenuItem.parse(i).getValue());
        }
        assertNull(NavigationDrawerMenuItem.parse(0));
        assertNull(NavigationDrawerMenuItem.parse(10));
    }
}
