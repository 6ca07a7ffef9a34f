/*
 * Shows one place's details, loaded as JSON by a background task. onCreate reads the place id and
 * title from the launching intent, wires click handlers for address, hours, phone, site, the
 * extra-info list and the goods, comments, photos, likes and events sections, then starts
 * LoadPlaceDetailsTask. That task fills the views and the shared fields images, photos,
 * photoCount, additionalInfoList and hasLike, which the click handlers read later. A like needs a
 * stored user first name; without one, uLogin sign-in runs, onActivityResult saves the user and
 * registers the device, and the registration callback reloads the details.
 */
package ru.lorneno.lorneno.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Photo;
import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.tasks.RegisterDeviceTaskV2;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

/**
 * Implements the registration callback so that a finished device registration can reload the
 * details for the newly signed-in user.
 */
public class PlaceDetailsActivity extends ActionBarActivity implements RegisterDeviceTaskV2.ResultRegisterDeviceTask {

    /**
     * Request code passed to startActivityForResult for uLogin and matched again in
     * onActivityResult.
     */
    public final int REQUEST_ULOGIN = 1;
    private String placeTitle, description;
    /**
     * Whether the current user has liked the place; set from the server on each load and flipped
     * locally after each successful like request.
     */
    private boolean hasLike = false;
    /**
     * The three dialog builders each overwrite one of these fields, so a field only holds the most
     * recently created dialog.
     */
    private AlertDialog dlgPlaceDetails, dlgPlacePhoneDetails, dlgPlaceWebDetails;
    private TextView tvAddress, tvPhone, tvWorkTime, tvSite, tvDescription, tvGoodsCount, tvCommentsCount, tvPhotosCount, tvLikesCount, tvFullInfo;
    private int placeId;
    private ImageView ivPlaceDetailsImage, ivGoods, ivComments, ivPhotos, ivLikes, ivPlaceEvents;
    private LinearLayout llGoods, llComments, llPhotos, llLikes;
    private static String BASE_URL_FOR_IMAGE = "http://places.example/";
    /**
     * Full-size URLs of the place photos, index-aligned with photos; null until a details response
     * has been parsed through its photos array.
     */
    private String[] images;
    private ArrayList<Photo> photos;
    /**
     * Photo count kept as the server's string and passed on unchanged to the photos screen.
     */
    private String photoCount;
    /**
     * Stays null until the details parse reaches the info loop, so the full-info click does
     * nothing before that.
     */
    private ArrayList<AdditionalInfo> additionalInfoList;



    // one row of the additional info list: caption and value
    private class AdditionalInfo {
        /**
         * Caption shown in the first column of the row.
         */
        public String name;
        /**
         * Displayed value: the server text, a yes or no word for boolean fields, or a
         * not-specified word for JSON null.
         */
        public String info;
    }

    /**
     * All listeners are attached before the load task starts, but most of them guard on view text
     * or fields that only the task fills in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvFullInfo = (TextView) findViewById(R.id.tvFullInfo);

        ivPlaceDetailsImage = (ImageView) findViewById(R.id.ivPlaceDetailsImage);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWorkTime = (TextView) findViewById(R.id.tvWorkTime);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvSite = (TextView) findViewById(R.id.tvSite);
        ivPlaceEvents = (ImageView) findViewById(R.id.ivPlaceEvents);

        tvGoodsCount = (TextView) findViewById(R.id.tvGoodsCount);
        tvCommentsCount = (TextView) findViewById(R.id.tvCommentsCount);
        tvPhotosCount = (TextView) findViewById(R.id.tvPhotosCount);
        tvLikesCount = (TextView) findViewById(R.id.tvLikesCount);

        ivGoods = (ImageView) findViewById(R.id.ivGoods);
        ivComments = (ImageView) findViewById(R.id.ivComments);
        ivPhotos = (ImageView) findViewById(R.id.ivPhotos);
        ivLikes = (ImageView) findViewById(R.id.ivLikes);

        llGoods = (LinearLayout) findViewById(R.id.llGoods);
        llComments = (LinearLayout) findViewById(R.id.llComments);
        llPhotos = (LinearLayout) findViewById(R.id.llPhotos);
        llLikes = (LinearLayout) findViewById(R.id.llLikes);

        // Falls back to -1 when the intent has no id, and that -1 is still sent to the server.
        placeId = getIntent().getIntExtra("placeId", -1);
        placeTitle = getIntent().getStringExtra("placeTitle");

        ivPlaceDetailsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // images stays null until the details have loaded; until then there is nothing to show.
                if (images == null) {
                    return;
                }
                // The photo viewer gets the count as an int, whereas the photos section below
                // sends photoCount as a string under the same key.
                Intent intent = new Intent(PlaceDetailsActivity.this, PhotoReportsActivity.class);
                intent.putExtra("photoCount", images.length);
                intent.putExtra("images", images);
                intent.putParcelableArrayListExtra("photos", photos);
                startActivity(intent);
            }
        });

        // Opens the photo section for this place; photoCount is null if the details have not
        // loaded yet.
        llPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fragmentIntent = new Intent(PlaceDetailsActivity.this, FragmentActivity.class);
                fragmentIntent.putExtra("placeId", placeId);
                fragmentIntent.putExtra("title", placeTitle);
                fragmentIntent.putExtra("photoCount", photoCount);
                startActivity(fragmentIntent);
            }
        });

        llComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceDetailsActivity.this, ListActivity.class);
                intent.putExtra("title", PlaceDetailsActivity.this.placeTitle);
                intent.putExtra("placeId", PlaceDetailsActivity.this.placeId);
                startActivity(intent);
            }
        });

        // An empty stored first name is treated as not signed in, so the like request is sent only
        // after a sign-in has saved user info.
        llLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo;
                userInfo = PreferenceUtils.getUserInfo(getApplicationContext());
                if ("".equals(userInfo.getFirstName())) {
                    Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
                    String[] providers = getResources().getStringArray(R.array.ulogin_providers);
                    String[] mandatory_fields = {"first_name", "last_name"};
                    String[] optional_fields = {"email", "nickname", "bdate", "sex", "phone", "photo", "photo_big", "city", "country", "profile"};
                    // uLogin reads these three lists as the providers offered, the fields it must
                    // return and the fields it may return.
                    intent.putExtra("com.ulogin.sdk.providers", new ArrayList(Arrays.asList(providers)));
                    intent.putExtra("com.ulogin.sdk.fields", new ArrayList(Arrays.asList(mandatory_fields)));
                    intent.putExtra("com.ulogin.sdk.optional", new ArrayList(Arrays.asList(optional_fields)));
                    startActivityForResult(intent, REQUEST_ULOGIN);
                } else {
                    // The id is turned into a string because the task takes only string
                    // parameters: token first, then place id.
                    new LikePlaceTask().execute(PreferenceUtils.getToken(getApplicationContext()), placeId + "");
                }
            }
        });

        ivPlaceEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaceDetailsActivity.this, EventsInPlaceActivity.class);
                intent.putExtra("placeId", placeId);
                startActivity(intent);
            }
        });

        llGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlaceDetailsActivity.this, PlaceProductActivity.class);
                intent.putExtra("placeId", placeId);
                intent.putExtra("title", placeTitle);
                startActivity(intent);
            }
        });

        // The title comes straight from the intent and is set before any network data arrives.
        getSupportActionBar().setTitle(placeTitle);



        // The map search uses the visible address text, so it only works after the load task has
        // filled it.
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The literal "null" check also skips text that came from a JSON null rendered
                    // as a string.
                    if (!tvAddress.getText().toString().equals("") && !tvAddress.getText().toString().equals("null"))
                    {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PlaceDetailsActivity.this);
                        String cityName = preferences.getString("cityName", "");
                        String city = tvAddress.getText().toString();
                        // prepend the city if the address doesn't mention it
                        if (city.toUpperCase().indexOf(cityName.toUpperCase()) == -1) {

                            city = cityName + "," +tvAddress.getText().toString();

                        }
                        // The 0,0 coordinates are ignored in favour of the query text in
                        // parentheses, which the map app searches for.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=(" + city + ")"));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Working hours are shown in full in a dialog instead of being acted on.
        tvWorkTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!tvWorkTime.getText().toString().equals("") && !tvWorkTime.getText().toString().equals("null"))
                {
                    dialogPlaceDetails(tvWorkTime.getText().toString()).show();
                }
            }
        });

       // Opens a list dialog built from the rows gathered by the load task.
       tvFullInfo.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if (additionalInfoList != null) {
                   dialogAdditionalDetails(additionalInfoList).show();
               }
           }
       });

        tvPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a non-empty, non-"null" number starts a call; any failure to start it, such
                // as a missing call permission, is caught and printed.
                if (!tvPhone.getText().toString().equals("") && !tvPhone.getText().toString().equals("null"))
                {
                    try {
                        String number = tvPhone.getText().toString();
                        //create the intent
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        //set the data for intent as the phone number
                        phoneIntent.setData(Uri.parse("tel:" + number));
                        //start the intent
                        startActivity(phoneIntent);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        });

        tvSite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!tvSite.getText().toString().equals("") && !tvSite.getText().toString().equals("null"))
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+tvSite.getText().toString()));
                    startActivity(browserIntent);

                }
            }
        });





        // The first load runs with whatever token is stored, which may belong to no signed-in
        // user.
        new LoadPlaceDetailsTask().execute(Integer.toString(placeId), PreferenceUtils.getToken(this.getApplicationContext()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the uLogin result is handled; any other request code is ignored.
        if(requestCode == REQUEST_ULOGIN) {
            // uLogin user data
            HashMap<String, String> userdata = (HashMap<String, String>) intent
                    .getSerializableExtra("com.ulogin.sdk.userdata");
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The named fields are copied into UserInfo and saved before the loop below,
                    // because that loop empties userdata as it goes.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setFirstName(userdata.get("first_name"));
                    userInfo.setLastName(userdata.get("last_name"));
                    userInfo.setPhoto(userdata.get("photo"));
                    userInfo.setPhotoBig(userdata.get("photo_big"));

                    PreferenceUtils.saveUserInfo(this.getApplicationContext(), userInfo);

                    // get data for register user
                    String userdataText = "";

                    // Builds a form-style string: for example first_name "Ann Lee" gives
                    // "firstname=Ann+Lee&". Keys lose their underscores, values are URL-encoded,
                    // and every pair ends with "&", including the last one. The pairs follow
                    // HashMap iteration order.
                    Iterator<Map.Entry<String, String>> userdataIterator = userdata.entrySet().iterator();
                    String value;
                    while (userdataIterator.hasNext()) {
                        Map.Entry pair = (Map.Entry)userdataIterator.next();
                        value = "";
                        try {
                            // If encoding fails, value stays empty, so the key is still sent with
                            // no value.
                            value = URLEncoder.encode(pair.getValue().toString(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        userdataText = userdataText + pair.getKey().toString().replace("_", "") + "=" + value + "&";
                        // Removing through the iterator empties the map without a
                        // ConcurrentModificationException.
                        userdataIterator.remove();
                    }
                    Log.i("userdata_text1", userdataText);
                    // Registration runs in the background, and its callback onResultRegisterDevice
                    // reloads the place so hasLike matches the new user; the like itself is not
                    // sent until the user taps again.
                    new RegisterDeviceTaskV2(getApplicationContext(), this).execute(userdataText);
                    // Действия при успешном логине

                    break;
                // On cancel or error, no state is changed.
                case Activity.RESULT_CANCELED:
                    // Действия в случае ошибки или отмены залогинивания
                    if (userdata.get("error").equals("canceled")) {

                    }
                    break;
            }
        }
    }

    /**
     * Builds, but does not show, a dialog with a single text block; the caller calls show().
     */
    protected Dialog dialogPlaceDetails(String message) {


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        dlgPlaceDetails = adb.create();

        dlgPlaceDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {



            }
        });

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_place_details, null);

        TextView tvDetails = (TextView) view.findViewById(R.id.tvDetails);
        tvDetails.setText(message);

        dlgPlaceDetails.setView(view);

        return dlgPlaceDetails;
    }


    /**
     * Builds a dialog listing caption and value pairs, one row per AdditionalInfo, in list order.
     */
    protected Dialog dialogAdditionalDetails(List<AdditionalInfo> list) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // Reuses the dlgPlaceDetails field, replacing any working-hours dialog stored there.
        dlgPlaceDetails = adb.create();

        dlgPlaceDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_list, null);

        ListView listView = (ListView) view.findViewById(R.id.list);

        // The base adapter writes toString() of the item into tvMessage; getView then overwrites
        // it with the caption and fills tvInfo itself.
        ArrayAdapter<AdditionalInfo> adapter = new ArrayAdapter<AdditionalInfo>(this, R.layout.row_info_list,R.id.tvMessage, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdditionalInfo info = getItem(position);
                // Rows may be recycled through convertView, so both text views are set on every
                // call to avoid stale values.
                View view = super.getView(position, convertView, parent);
                TextView text1 = (TextView) view.findViewById(R.id.tvMessage);
                TextView text2 = (TextView) view.findViewById(R.id.tvInfo);
                text1.setText(info.name);
                text2.setText(info.info);

                return view;
            }
        };

        listView.setAdapter(adapter);

        dlgPlaceDetails.setView(view);

        return dlgPlaceDetails;
    }

    /**
     * Same pattern as dialogPlaceDetails, using the phone layout and its tvPhoneDetails view.
     */
    protected Dialog dialogPlacePhoneDetails(String phone) {


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        dlgPlacePhoneDetails = adb.create();

        dlgPlacePhoneDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {



            }
        });

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_phone_place_details, null);

        TextView tvDetails = (TextView) view.findViewById(R.id.tvPhoneDetails);
        tvDetails.setText(phone);

        dlgPlacePhoneDetails.setView(view);

        return dlgPlacePhoneDetails;
    }

    /**
     * Same pattern, using the web layout and its tvWebDetails view.
     */
    protected Dialog dialogPlaceWebDetails(String web) {


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        dlgPlaceWebDetails = adb.create();

        dlgPlaceWebDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {



            }
        });

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_web_place_details, null);

        TextView tvDetails = (TextView) view.findViewById(R.id.tvWebDetails);
        tvDetails.setText(web);

        dlgPlaceWebDetails.setView(view);

        return dlgPlaceWebDetails;
    }


    /**
     * The analytics session opens here and closes in onStop, so it covers the time the activity is
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Called by RegisterDeviceTaskV2 once registration is done; it repeats the onCreate load using
     * the token now stored.
     */
    @Override
    public void onResultRegisterDevice() {
        new LoadPlaceDetailsTask().execute(Integer.toString(placeId), PreferenceUtils.getToken(this.getApplicationContext()));
    }

    /**
     * Fetches place details by id and token off the main thread, then fills views and fields on
     * the main thread.
     */
    class LoadPlaceDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            // Any exception from the API call leaves the response null, and onPostExecute then
            // leaves the screen unchanged.
            String response = null;
            try {
                response = apiClient.getPlaceInfoV2(param[0],param[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A JSONException at any step stops the rest of the parsing, so a missing hasLike,
            // count or photos key leaves later views and fields unset.
            if (null != response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    hasLike = responseObject.getBoolean("hasLike");
                    JSONObject placeObject = responseObject.getJSONObject("place");

                    // The image path is relative and is appended to BASE_URL_FOR_IMAGE; Picasso
                    // loads it asynchronously, resized to fit the view, with rounded 125dp corners
                    // and a 1dp white border.
                    if (placeObject.has("image")) {
                        String image = placeObject.getString("image");
                        String imageUrl = BASE_URL_FOR_IMAGE + image;
                        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
                        Transformation transformation = builder.borderColor(Color.WHITE)
                                .borderWidthDp(1)
                                .cornerRadiusDp(125)
                                .oval(false)
                                .build();

                        Picasso.with(PlaceDetailsActivity.this)
                                .load(imageUrl)
                                .fit()
                                .transform(transformation)
                                .into(ivPlaceDetailsImage);
                    }
                    // Absent keys and JSON nulls, which getString renders as the text "null", both
                    // leave the layout's default text in place.
                    if (placeObject.has("description")) {
                        if (!placeObject.getString("description").equals("null")) {
                            tvDescription.setText(placeObject.getString("description"));
                            description = placeObject.getString("description");
                        }
                    }

                    if (placeObject.has("address")) {
                        if (!placeObject.getString("address").equals("null")) {
                            tvAddress.setText(placeObject.getString("address"));
                        }
                    }

                    if (placeObject.has("worktime")) {
                        if (!placeObject.getString("worktime").equals("null")) {
                            tvWorkTime.setText(placeObject.getString("worktime"));
                        }
                    }

                    if (placeObject.has("phone1")) {
                        if (!placeObject.getString("phone1").equals("null")) {
                            tvPhone.setText(placeObject.getString("phone1"));
                        }
                    }

                    if (placeObject.has("site")) {
                        if (!placeObject.getString("site").equals("null")) {
                            tvSite.setText(placeObject.getString("site"));
                        }
                    }

                    // These four counts use getString with no has() check, so any missing one
                    // throws and skips the like icon, the info list and the photos.
                    tvPhotosCount.setText(placeObject.getString("photosCount"));
                    tvCommentsCount.setText(placeObject.getString("commentsCount"));
                    tvGoodsCount.setText(placeObject.getString("goodsCount"));
                    tvLikesCount.setText(placeObject.getString("likesCount"));

                    photoCount = placeObject.getString("photosCount");

                    // The icon reflects the server's hasLike, which LikePlaceTask later toggles.
                    if(hasLike) {
                        ivLikes.setImageResource(R.drawable.like_active);
                    }
                    else {
                        ivLikes.setImageResource(R.drawable.like);
                    }

                    //list of elements
                    additionalInfoList = new ArrayList<AdditionalInfo>();

                    // Captions line up index by index with the JSON keys in infos; both arrays
                    // hold 18 entries, and the three phone keys share one caption.
                    String[] names = {"Название", "Адрес", "Время работы", "Телефон", "Телефон", "Телефон", "Факс",
                            "Email", "Сайт", "Средний чек", "Есть Wi-Fi", "Наличный рассчет", "Безналичный рассчет",
                            "Бронирование столиков", "Заказ еды, продуктов", "Живая музыка", "VIP ложе", "Бизнес ланчи"};
                    String[] infos = {"title", "address", "worktime", "phone1","phone2","phone3", "fax", "email", "site", "checkSize","wifi",
                            "acceptCash","acceptCard","booking","ordering","liveMusic","vipSection", "businessLunch"};

                    for (int i=0; i<names.length; i++) {

                        AdditionalInfo temp = new AdditionalInfo();
                        temp.name = names[i];
                        // isNull is true both for an absent key and for a JSON null, and either
                        // case gives a "not specified" row.
                        if (placeObject.isNull(infos[i])) {
                            temp.info = "Не указано";
                            additionalInfoList.add(temp);
                        }
                        else
                        {
                            // Boolean fields come through as "true" or "false" and are shown as
                            // yes or no words; other values are shown as sent.
                            String value = placeObject.getString(infos[i]);
                            if (value.equals("true"))
                            {
                                temp.info = "Да";
                            }
                            else if (value.equals("false"))
                            {
                                temp.info = "Нет";
                            }
                            else {
                                temp.info = value;
                            }
                            // A "false" value is dropped, so features the place lacks never
                            // appear, while null fields still show as not specified.
                            if (!value.equals("false"))
                            {
                                additionalInfoList.add(temp);
                            }

                        }


                    }



                    // Photos sit beside "place" at the top level of the response, and their
                    // absence throws, leaving images and photos null.
                    JSONArray photosArray = responseObject.getJSONArray("photos");

                    ArrayList<Photo> photoList = new ArrayList<>();
                    Photo photo;
                    JSONObject photoObject;
                    List<String> imageList = new ArrayList<>();

                    for (int i = 0; i < photosArray.length(); i++) {
                        photoObject = photosArray.getJSONObject(i);
                        photo = new Photo();
                        if (photoObject.has("id")) {
                            photo.setId(photoObject.getInt("id"));
                        }
                        if (photoObject.has("thumb")) {
                            photo.setThumb(photoObject.getString("thumb"));
                        }
                        if (photoObject.has("full")) {
                            photo.setFull(photoObject.getString("full"));
                        }
                        // imageList and photoList grow together, so images[i] is the full URL of
                        // photos.get(i). The entry is null when a photo has no "full" key.
                        imageList.add(photo.getFull());
                        photoList.add(photo);
                    }



                    // images and photos are assigned only after the whole loop succeeds, so the
                    // image click sees either no data or a complete, aligned pair.
                    images = imageList.toArray(new String[0]);
                    photos = photoList;


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a like request with the token and place id, then updates the count and icon from the
     * reply.
     */
    class LikePlaceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            ApiClient apiClient = new ApiClient();
            String response = null;
            try {
                // Any exception gives a null response, and onPostExecute then changes nothing.
                response = apiClient.setLikePlace(param[0], param[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (null != response) {
                try {
                   JSONObject responseObject = new JSONObject(response);
                    // A missing "success" key throws here, and a refused like returns; either way the
                    // count and icon stay unchanged.
                    if (!responseObject.getBoolean("success")) {
                        return;
                    }
                    // The displayed count is taken from the server reply, not computed from the
                    // old value.
                    int likesCount = responseObject.getInt("likesCount");

                        tvLikesCount.setText(likesCount+"");

                    // Only the local flag is flipped, assuming the server toggled the like; the
                    // next details load replaces it with the server value.
                    hasLike = !hasLike;
                    if(hasLike) {
                        ivLikes.setImageResource(R.drawable.like_active);

                    }
                    else {
                        ivLikes.setImageResource(R.drawable.like);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_place_details, menu);
        return true;
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
