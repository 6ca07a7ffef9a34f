/*
 * Shows a photo report as a grid of thumbnails. The photos come from the "photos" extra when
 * present. Otherwise LoadPhotoReportsTask fetches the report by id and builds both the grid and
 * the images array. Tapping a cell opens PhotoReportDetailActivity at that position with the
 * images array. While the screen is resumed, a timer repeatedly asks GetBannerTask for a banner
 * for the saved city and this section. onResultGetBanner shows the result, and onClick routes
 * banner taps by click type.
 */
package ru.lorneno.lorneno.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.PhotoReportsGridAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Photo;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class PhotoReportsActivity extends ActionBarActivity implements
        GetBannerTask.OnResultGetBannerListener, View.OnClickListener {
    /**
     * Section code sent with each banner request.
     */
    private final String section = "3";
    private GridView lvReports;
    private PhotoReportsGridAdapter photosAdapter;
    private int id;
    /**
     * Entries handed to the detail screen. It is read from the intent, or replaced by each fetched
     * photo's full value once the task loads.
     */
    private String[] images;
    private TextView tvEmptyView;
    private ImageView ivBanner;
    private Banner banner;
    /**
     * Created in onResume and cancelled in onPause, so banner requests run only while the screen
     * is in front.
     */
    private Timer bannerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoreports);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvReports = (GridView) findViewById(R.id.lvReports);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView) findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);
        lvReports.setEmptyView(tvEmptyView);
        lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent intent = new Intent(PhotoReportsActivity.this, PhotoReportDetailActivity.class);
                // The tapped photo's full value.
                intent.putExtra("url", photosAdapter.getItem(position).getFull());
                intent.putExtra("position", position);
                intent.putExtra("count", photosAdapter.getCount());
                // The detail screen builds its pages and its count from this array, and the
                // position indexes into it.
                intent.putExtra("images", images);

                startActivity(intent);
            }
        });
        id = getIntent().getIntExtra("id", -1);
        // Used only for the title below. The title is not updated after the task loads photos.
        int photoCount = getIntent().getIntExtra("photoCount", 0);
        images = getIntent().getStringArrayExtra("images");
        List<Photo> photos = getIntent().getParcelableArrayListExtra("photos");
        // A list passed in the intent is shown directly, and no request is made.
        if (photos != null) {
            photosAdapter = new PhotoReportsGridAdapter(getApplicationContext(), photos);
            lvReports.setAdapter(photosAdapter);
        } else {
            // With id -1 the task makes no request, so the grid stays empty and the empty view
            // shows.
            new LoadPhotoReportsTask().execute(id);
        }
        getSupportActionBar().setTitle(photoCount + " " + getString(R.string.string_photos));
    }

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

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The first banner request after 5 s, then one every 60 s, until onPause cancels the timer.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // cityId is sent as -1 when none has been saved.
                new GetBannerTask(PhotoReportsActivity.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 60000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops future runs. onResume creates a new Timer each time, because a cancelled Timer
        // cannot schedule again.
        bannerTimer.cancel();
    }

    class LoadPhotoReportsTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... param) {
            ApiClient apiClient = new ApiClient();
            String result = null;
            try {
                // An id of -1 means no report, so nothing is fetched and the result stays null.
                if (param[0] != -1) {
                    id = param[0];
                    result = apiClient.getPhotoReport(param[0] + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    List<String> images = new ArrayList<String>();
                    JSONObject jObject = new JSONObject(result);
                    JSONObject jReport = null;
                    if (jObject.has("report")) {
                        jReport = jObject.getJSONObject("report");
                    }
                    // A reply without a report leaves the grid as it was.
                    if (jReport == null) {
                        return;
                    }
                    // A report without "photos" throws JSONException, which is caught below, and
                    // the grid stays as it was.
                    JSONArray jPhotos = jReport.getJSONArray("photos");
                    List<Photo> photos = new ArrayList<Photo>();
                    for (int i = 0; i < jPhotos.length(); i++) {
                        JSONObject jPhoto = jPhotos.getJSONObject(i);
                        Photo photo = new Photo();
                        if (jPhoto.has("id")) {
                            photo.setId(jPhoto.getInt("id"));
                        }
                        if (jPhoto.has("thumb")) {
                            photo.setThumb(jPhoto.getString("thumb"));
                        }
                        if (jPhoto.has("full")) {
                            photo.setFull(jPhoto.getString("full"));
                        }
                        images.add(photo.getFull());
                        photos.add(photo);
                    }
                    // images is built in the same order as the grid, so a tapped position points
                    // at the matching entry in the detail screen.
                    PhotoReportsActivity.this.images = images.toArray(new String[0]);
                    photosAdapter = new PhotoReportsGridAdapter(PhotoReportsActivity.this, photos);
                    lvReports.setAdapter(photosAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;
        if (banner.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.banner && banner != null) {
            Intent intent;
            switch (banner.getClickType()) {
                case 0:
                    break;
                case 1:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                    startActivity(browserIntent);
                    break;
                case 2:
                    intent = new Intent(this, PlaceDetailsActivity.class);
                    intent.putExtra("placeId", banner.getPlaceId());
                    intent.putExtra("placeTitle", "");
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(this, EventDetailsActivity.class);
                    intent.putExtra("eventId", banner.getEventId());
                    intent.putExtra("eventTitle", "");
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar gets no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here: any item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
