package ru.lorneno.lorneno;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ulogin.sdk.UloginAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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

    private Fragment shown() {
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int count(String part) {
        int n = 0;
        for (String line : ApiStandIn.requests()) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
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
        tap(drawer, 8);
        assertTrue(shown() instanceof AboutProgramFragment);
        assertEquals("О программе", main.getSupportActionBar().getTitle());
    }

    private void login(ListView drawer, String first, String last) {
        tap(drawer, 8);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        UloginAuthActivity ulogin = Robolectric.buildActivity(UloginAuthActivity.class, asked).setup().get();
        View root = ulogin.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("first_name")).setText(first);
        ((EditText) root.findViewWithTag("last_name")).setText(last);
        root.findViewWithTag(first.isEmpty() ? "cancel" : "ok").performClick();
        shadowOf(main).receiveResult(asked, shadowOf(ulogin).getResultCode(), shadowOf(ulogin).getResultIntent());
    }

    @Test
    public void userRowSignsInThroughUlogin() throws Exception {
        ListView drawer = start(1);
        int auths = count("auth-user");
        login(drawer, "", "");
        assertEquals("Войти", rows(drawer).get(8));
        login(drawer, "Анна", "Петрова");
        waitFor(() -> shown() instanceof ProfileFragment);
        assertEquals("Анна Петрова", main.getSupportActionBar().getTitle());
        assertEquals("Анна Петрова", rows(drawer).get(8));
        assertEquals("Петрова", PreferenceUtils.getUserInfo(app()).getLastName());
        assertNotNull(new ApiClient().getUserStats(PreferenceUtils.getToken(app())));
        assertEquals(auths + 1, count("auth-user"));
        assertEquals(1, count("auth-user?DeviceToken=" + MainActivity.getRegistrationId(app()) + "&"));
    }

    @Test
    public void registerAnswerWithoutTokenSavesNothing() {
        final boolean[] called = {false};
        final RegisterDeviceTaskV2.ResultRegisterDeviceTask listener = () -> called[0] = true;
        new RegisterDeviceTaskV2(app(), listener) {{
            onPostExecute("{\"success\":true}");
            onPostExecute(null);
        }};
        assertEquals("", PreferenceUtils.getToken(app()));
        assertFalse(called[0]);
    }

    @Test
    public void startRegistersDeviceOnceWithStoredId() throws Exception {
        int homes = count("home-data/2");
        start(2);
        waitFor(() -> !MainActivity.getRegistrationId(app()).isEmpty());
        String id = regPrefs().getString("registration_id", "");
        assertTrue(id.startsWith("regid-"));
        assertEquals(1, regPrefs().getInt("appVersion", 0));
        waitFor(() -> count("register-device?platform=android&old=&token=" + id + "&cityId=2 ") == 1);
        start(2);
        waitFor(() -> count("home-data/2") >= homes + 2);
        assertEquals(id, MainActivity.getRegistrationId(app()));
        assertEquals(0, count("old=" + id));
    }

    @Test
    public void registrationIdNeedsSameAppVersion() throws Exception {
        assertEquals("", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putString("registration_id", "stale").commit();
        assertEquals("", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putInt("appVersion", 1).commit();
        assertEquals("stale", MainActivity.getRegistrationId(app()));
        regPrefs().edit().putInt("appVersion", 2).commit();
        assertEquals("", MainActivity.getRegistrationId(app()));
        start(1);
        waitFor(() -> count("old=stale&token=regid-") == 1);
        assertTrue(MainActivity.getRegistrationId(app()).startsWith("regid-"));
    }

    @Test
    public void menuValuesParseOneToNineOnly() {
        for (int i = 1; i <= 9; i++) {
            assertEquals(i, NavigationDrawerMenuItem.parse(i).getValue());
        }
        assertNull(NavigationDrawerMenuItem.parse(0));
        assertNull(NavigationDrawerMenuItem.parse(10));
    }
}
