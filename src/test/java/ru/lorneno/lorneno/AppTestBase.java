package ru.lorneno.lorneno;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ulogin.sdk.UloginAuthActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ResponseCache;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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

    /** Runs the main looper until the background tasks started so far have delivered their results. */
    protected static void afterTasks() throws Exception {
        final boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
            protected void onPostExecute(Void v) { done[0] = true; }
        }.execute();
        waitFor(() -> done[0]);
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

    /** Answers the uLogin stand-in that the caller started: OK with the names, or Cancel (null). */
    protected static void login(Activity caller, String first, String last) {
        login(caller, first, last, "");
    }

    /** As above, with photo typed into the optional photo field ("" leaves it empty). */
    protected static void login(Activity caller, String first, String last, String photo) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(UloginAuthActivity.class.getName(), started.getComponent().getClassName());
        UloginAuthActivity ulogin = Robolectric.buildActivity(UloginAuthActivity.class, started).setup().get();
        View root = ulogin.getWindow().getDecorView();
        if (first != null) {
            ((EditText) root.findViewWithTag("first_name")).setText(first);
            ((EditText) root.findViewWithTag("last_name")).setText(last);
            ((EditText) root.findViewWithTag("photo")).setText(photo);
        }
        root.findViewWithTag(first != null ? "ok" : "cancel").performClick();
        shadowOf(caller).receiveResult(started, shadowOf(ulogin).getResultCode(), shadowOf(ulogin).getResultIntent());
    }

    /** Hands answer to onPostExecute of owner's inner task class, as when that task's request returns. */
    protected static void deliver(Object owner, String task, String answer) throws Exception {
        Class<?> type = Class.forName(owner.getClass().getName() + "$" + task);
        Constructor<?> create = type.getDeclaredConstructor(owner.getClass());
        create.setAccessible(true);
        Method post = type.getDeclaredMethod("onPostExecute", String.class);
        post.setAccessible(true);
        post.invoke(create.newInstance(owner), answer);
    }

    /** How many requests the stand-in logged whose line holds part. */
    protected static long sent(String part) {
        return ApiStandIn.requests().stream().filter(line -> line.contains(part)).count();
    }

    /** The date today plus days, as the stand-in and the screens write it. */
    protected static String day(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** The list or grid once its adapter is set. */
    protected static <T extends AdapterView<?>> T loaded(final Activity activity, final int id) throws Exception {
        waitFor(() -> activity.findViewById(id) != null && ((AdapterView<?>) activity.findViewById(id)).getAdapter() != null);
        return (T) activity.findViewById(id);
    }

    /** The next started activity's intent, checked to open screen. */
    protected static Intent opened(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    protected static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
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
