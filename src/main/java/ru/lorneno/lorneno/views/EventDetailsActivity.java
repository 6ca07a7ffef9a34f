/*
 * Shows one event fetched from the server and lets the user like it, check in to it, or open its
 * photos, comments, check-ins, place and enlarged image on other screens. onCreate binds views and
 * click handlers and settles eventId, taken from the intent or else from the last id saved in
 * private preferences. onResume then runs LoadEventDetailsTask, whose callback fills the views and
 * the fields hasLike, placeId and placeName that later clicks read. Like and check-in need a
 * stored first name; when it is empty the uLogin screen opens instead, and onActivityResult saves
 * the returned profile and registers the device. When registration finishes,
 * onResultRegisterDevice reloads the details.
 */
package ru.lorneno.lorneno.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ulogin.sdk.UloginAuthActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Photo;
import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.tasks.RegisterDeviceTaskV2;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

public class EventDetailsActivity extends ActionBarActivity implements RegisterDeviceTaskV2.ResultRegisterDeviceTask{

    /**
     * Request code given to startActivityForResult for the uLogin screen and matched again in
     * onActivityResult.
     */
    public final int REQUEST_ULOGIN = 1;

    private ImageView ivEventDetailsImage;
    private TextView tvDescription;
    private TextView tvEventStart;
    private TextView tvEventEnd;
    private TextView tvPlaceName;
    private TextView tvCheckinsCount;
    private TextView tvCommentsCount;
    private TextView tvPhotosCount;
    private TextView tvLikesCount;
    private String[] images;
    private ArrayList<Photo> photos;

    /**
     * Prefix joined with the event's relative "image" value to build the full picture URL in
     * LoadEventDetailsTask.
     */
    private static String BASE_URL_FOR_IMAGE = "http://images.example/";

    /**
     * Like state as last reported by the details response; LikeEventTask flips it after each
     * successful call so the icon can change without a reload.
     */
    private boolean hasLike = false;
    private boolean hasCheckin = false;

    private ImageView ivGo;

    private ImageView ivCheckins;
    private ImageView ivComments;
    private ImageView ivPhotos;
    private ImageView ivLikes;

    private LinearLayout llCheckins;
    private LinearLayout llComments;
    private LinearLayout llPhotos;
    private LinearLayout llLikes;

    /**
     * Event shown on this screen; -1 means the intent had no id, and onCreate then falls back to
     * the stored id, which is also -1 if none was ever saved.
     */
    private int eventId;
    private String eventTitle;
    private String photoCount;
    /**
     * placeId and placeName are filled by LoadEventDetailsTask and forwarded when the place name
     * is tapped; before the details arrive they hold their defaults, 0 and null.
     */
    private int placeId;
    private String placeName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivEventDetailsImage = (ImageView) findViewById(R.id.ivEventDetailsImage);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvEventStart = (TextView) findViewById(R.id.tvEventStart);
        tvEventEnd = (TextView) findViewById(R.id.tvEventEnd);
        tvPlaceName = (TextView) findViewById(R.id.tvPlaceName);
        tvCheckinsCount = (TextView) findViewById(R.id.tvCheckinsCount);
        tvCommentsCount = (TextView) findViewById(R.id.tvCommentsCount);
        tvPhotosCount = (TextView) findViewById(R.id.tvPhotosCount);
        tvLikesCount = (TextView) findViewById(R.id.tvLikesCount);

        ivGo = (ImageView) findViewById(R.id.ivGo);

        ivCheckins = (ImageView) findViewById(R.id.ivCheckins);
        ivComments = (ImageView) findViewById(R.id.ivComments);
        ivPhotos = (ImageView) findViewById(R.id.ivPhotos);
        ivLikes = (ImageView) findViewById(R.id.ivLikes);

        llCheckins = (LinearLayout) findViewById(R.id.llCheckins);
        llComments = (LinearLayout) findViewById(R.id.llComments);
        llPhotos = (LinearLayout) findViewById(R.id.llPhotos);
        llLikes = (LinearLayout) findViewById(R.id.llLikes);

        // -1 marks a missing extra; the preference fallback below replaces it before any click can
        // read the field.
        eventId = getIntent().getIntExtra("eventId",-1);
        eventTitle = getIntent().getStringExtra("eventTitle");

        // The listener reads eventId when it is clicked, not when it is created, so it sees the
        // value settled by the preference block below.
        llPhotos.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailsActivity.this, FragmentActivity.class);
                intent.putExtra("eventId", eventId);
                intent.putExtra("title", eventTitle);
                intent.putExtra("photoCount", photoCount);
                startActivity(intent);
            }
        });

        // The preferences file is named after this class's simple name. Storing each id that is
        // passed in lets a later launch without the extra reopen the same event: opened with
        // eventId 42, it stores 42; opened next with no extra, it reads 42.
        SharedPreferences prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        if(eventId!=-1){
            prefs.edit().putInt("lastEventId", eventId).apply();
        }else{
            eventId = prefs.getInt("lastEventId",-1);
        }

        // Liking needs a signed-in user, detected by a non-empty first name in the saved UserInfo;
        // otherwise uLogin opens with first and last name as mandatory fields and the rest as
        // optional. After a login the like is not sent, so the user taps again.
        llLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(PreferenceUtils.getUserInfo(getApplicationContext()).getFirstName())) {
                    Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
                    String[] providers = getResources().getStringArray(R.array.ulogin_providers);
                    String[] mandatory_fields = {"first_name", "last_name"};
                    String[] optional_fields = {"email", "nickname", "bdate", "sex", "phone", "photo", "photo_big", "city", "country", "profile"};
                    intent.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
                    intent.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
                    intent.putExtra("com.ulogin.sdk.optional", new ArrayList<String>(Arrays.asList(optional_fields)));
                    startActivityForResult(intent, REQUEST_ULOGIN);
                }else{
                    // Token and event id are passed as strings; LikeEventTask reads them as
                    // params[0] and params[1].
                    new LikeEventTask().execute(PreferenceUtils.getToken(getApplicationContext()), eventId+"");
                }
            }
        });

        // Same login gate as the like area, but a signed-in tap sends a check-in through
        // CheckinEventTask.
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("".equals(PreferenceUtils.getUserInfo(getApplicationContext()).getFirstName())) {
                    Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
                    String[] providers = getResources().getStringArray(R.array.ulogin_providers);
                    String[] mandatory_fields = {"first_name", "last_name"};
                    String[] optional_fields = {"email", "nickname", "bdate", "sex", "phone", "photo", "photo_big", "city", "country", "profile"};
                    intent.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
                    intent.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
                    intent.putExtra("com.ulogin.sdk.optional", new ArrayList<String>(Arrays.asList(optional_fields)));
                    startActivityForResult(intent, REQUEST_ULOGIN);
                }else{
                    new CheckinEventTask().execute(PreferenceUtils.getToken(getApplicationContext()), eventId+"");
                }
            }
        });

        // Comments and check-ins both open ListActivity and differ only in the extra keys:
        // "title"/"eventId" here, "checkinTitle"/"checkinId" below.
        llComments.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailsActivity.this, ListActivity.class);
                intent.putExtra("title", eventTitle);
                intent.putExtra("eventId", eventId);
                startActivity(intent);
            }
        });
        llCheckins.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(EventDetailsActivity.this, ListActivity.class);
                intent.putExtra("checkinTitle", eventTitle);
                intent.putExtra("checkinId", eventId);
                startActivity(intent);
            }
        });

        // Sends placeId and placeName as set by the last completed details load, so a tap before
        // that load finishes sends 0 and null.
        tvPlaceName.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventDetailsActivity.this, PlaceDetailsActivity.class);
                intent.putExtra("placeId", placeId);
                intent.putExtra("placeTitle", placeName);
                startActivity(intent);
            }
        });
        // The title comes only from the intent extra; the details response does not change it.
        getSupportActionBar().setTitle(eventTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so counts and like state refresh after the user returns from
        // the photo, comment, check-in or place screens.
        new LoadEventDetailsTask().execute(Integer.toString(eventId));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the uLogin request code is handled; results for any other code are ignored.
        HashMap<String, String> uData;
        switch (requestCode) {
            case REQUEST_ULOGIN:
                // uLogin returns the profile as a serialized HashMap under this key, and both the
                // OK and canceled branches read from it.
                uData = (HashMap<String, String>) data.getSerializableExtra("com.ulogin.sdk.userdata");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only the name and photo fields are stored locally; the non-empty first
                        // name is what later lets like and check-in go through.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setFirstName(uData.get("first_name"));
                        userInfo.setLastName(uData.get("last_name"));
                        userInfo.setPhoto(uData.get("photo"));
                        userInfo.setPhotoBig(uData.get("photo_big"));
                        PreferenceUtils.saveUserInfo(getApplicationContext(), userInfo);

                        // Build a query string from the user data, stripping underscores from the keys
                        Iterator iterator = uData.entrySet().iterator();
                        // Example: {first_name=Ann, photo_big=a b} gives
                        // "firstname=Ann&photobig=a+b&", with a trailing "&" and pairs in HashMap
                        // iteration order.
                        String userdataText = "";
                        while (iterator.hasNext()) {
                            Map.Entry pair = (Map.Entry) iterator.next();
                            String value="";
                            try {
                                // If encoding throws, value stays empty and the pair is still
                                // written as "key=".
                                value = URLEncoder.encode(pair.getValue().toString(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            userdataText = userdataText + pair.getKey().toString().replace("_", "")
                                    + "=" + value + "&";
                            // Removing each entry empties uData, so the UserInfo fields must be
                            // read before this loop runs.
                            iterator.remove();
                        }

                        // This activity is passed as the callback, so onResultRegisterDevice runs
                        // when registration is done.
                        new RegisterDeviceTaskV2(getApplicationContext(), this).execute(userdataText);

                        break;
                    case Activity.RESULT_CANCELED:
                        if (uData.get("error").equals("canceled")) {
                        }
                        break;

                }
                break;

        }
    }

    @Override
    public void onStart()
    {

        super.onStart();
        // Starts an analytics session for this screen; onStop ends it with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }
    /*
     * метод для отправки статистики flurry
     * @see com.flurry.android.FlurryAgent#onEndSession(android.content.Context)
     */
    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    @Override
    public void onResultRegisterDevice() {
        new LoadEventDetailsTask().execute(Integer.toString(eventId));
    }

    /**
     * Fetches the event JSON on a background thread with the saved token and applies it to the
     * views on the UI thread in onPostExecute.
     */
    class LoadEventDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient();
            String response;

            try {
                // Any exception, including a network failure, becomes a null result, which
                // onPostExecute treats as nothing to show.
                response = client.getEventInfoV2(params[0], PreferenceUtils.getToken(getApplicationContext()));
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    // Expects top-level booleans "hasLike" and "hasCheckin" and an "event" object.
                    // A missing required key throws JSONException, which stops the filling partway
                    // and leaves views already set as they are.
                    JSONObject jsonObject = new JSONObject(s);

                    hasLike = jsonObject.getBoolean("hasLike");
                    hasCheckin = jsonObject.getBoolean("hasCheckin");

                    final JSONObject eventObj = jsonObject.getJSONObject("event");
                    // The picture and its tap-to-enlarge handler are set only when the event has
                    // an "image" key; otherwise the view keeps what it showed before.
                    if(eventObj.has("image")){
                        final String imageUrl = BASE_URL_FOR_IMAGE + eventObj.getString("image");

                        // Rounded corners of 125 dp with a 1 dp white border; oval(false) keeps a
                        // rounded rectangle rather than an ellipse.
                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .borderWidthDp(1)
                                .cornerRadiusDp(125)
                                .oval(false)
                                .build();

                        Picasso.with(EventDetailsActivity.this)
                                .load(imageUrl)
                                .fit()
                                .transform(transformation)
                                .into(ivEventDetailsImage);
                        // imageUrl is final so the handler can capture it; the title is read from
                        // the action bar at click time.
                        ivEventDetailsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(EventDetailsActivity.this, EventPhotoActivity.class);
                                intent.putExtra("url", imageUrl);
                                intent.putExtra("title", getSupportActionBar().getTitle());
                                startActivity(intent);
                            }
                        });
                    }

                    tvDescription.setText(eventObj.getString("description"));
                    // The text takes the form "<label>: <startDate> <startTime>", and the end line
                    // below follows the same pattern.
                    tvEventStart.setText(getResources().getString(R.string.eventDetailsActivity_event_start) + ": "
                            + eventObj.getString("startDate") + " " + eventObj.getString("startTime"));

                    tvEventEnd.setText(getResources().getString(R.string.eventDetailsActivity_event_end) + ": "
                            + eventObj.getString("endDate") + " " + eventObj.getString("endTime"));

                    tvPlaceName.setText(getResources().getString(R.string.eventDetailsActivity_place_name) + " - "
                            + eventObj.getString("placeName"));
                    // Stored for the place-name click handler, which forwards it as "placeTitle".
                    placeName = eventObj.getString("placeName");
                    if (hasLike) {
                        ivLikes.setImageResource(R.drawable.like_active);
                    } else {
                        ivLikes.setImageResource(R.drawable.like);
                    }
                    tvPhotosCount.setText(eventObj.getString("photosCount"));
                    tvCommentsCount.setText(eventObj.getString("commentsCount"));
                    tvCheckinsCount.setText(eventObj.getString("checkinsCount"));
                    tvLikesCount.setText(eventObj.getString("likesCount"));
                    // "placeId" is optional; when it is absent, the previous value stays (0 before
                    // any load has set it).
                    if(eventObj.has("placeId")){
                        placeId = eventObj.getInt("placeId");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a like with (token, eventId) and, on a successful response, updates the like count and
     * icon.
     */
    class LikeEventTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient();
            String response;

            try {
                response = client.setLikeEvent(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    boolean success = jsonObject.getBoolean("success");
                    // A refused like leaves the count and icon as they are.
                    if (!success) {
                        // Returning here skips the count and icon updates below.
                        return;
                    }

                    // The count shown is the server's value, replacing the one on screen rather
                    // than being adjusted locally.
                    int likesCount = jsonObject.getInt("likesCount");
                    tvLikesCount.setText(""+likesCount);

                    // The response used here carries no like flag, so the state is flipped
                    // locally; the next details load replaces it with the server's value.
                    hasLike = !hasLike;

                    if(hasLike){
                        ivLikes.setImageResource(R.drawable.like_active);
                    }else{
                        ivLikes.setImageResource(R.drawable.like);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a check-in with (token, eventId) and shows the "checkinsCount" from the response.
     */
    class CheckinEventTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient();
            String response;

            try {
                response = client.setCheckinEvent(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    boolean success = jsonObject.getBoolean("success");

                    int checkinsCount = jsonObject.getInt("checkinsCount");
                    // A response without "checkinsCount" throws before this line, leaving the
                    // shown count unchanged.
                    tvCheckinsCount.setText(""+checkinsCount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the home-as-up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
