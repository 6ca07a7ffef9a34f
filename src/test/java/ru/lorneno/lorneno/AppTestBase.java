package ru.lorneno.lorneno;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ResponseCache;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: an API stand-in per test class, the main looper run until a condition holds, and
 * Picasso's JVM-wide state cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startApi() throws Exception {
        ApiStandIn.start();
    }

    @AfterClass
    public static void stopApi() {
        ApiStandIn.stop();
    }

    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
        }
        ResponseCache.setDefault(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (fake clock) until the condition holds; fails after 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static Intent intent(Class<?> target) {
        return new Intent(app(), target);
    }

    protected static void setCity(int id, String name) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("cityId", id).putString("cityName", name).commit();
    }

    /** Signs in as the sign-in flow does: user info stored and a token from auth-user. */
    protected static String signIn(String firstName, String lastName) throws Exception {
        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(firstName);
        userInfo.setLastName(lastName);
        PreferenceUtils.saveUserInfo(app(), userInfo);
        String answer = new ApiClient().registerDeviceV2("", "firstname=" + firstName + "&lastname=" + lastName + "&network=vkontakte&");
        String token = new JSONObject(answer).getString("token");
        PreferenceUtils.saveToken(app(), token);
        return token;
    }

    /** Performs a click on the list row at position, as a tap does. */
    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The texts shown by the list's rows (header rows included). */
    protected static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** All texts of a view tree, joined by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    sb.append(sb.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
