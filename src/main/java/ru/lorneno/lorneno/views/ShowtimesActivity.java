/*
 * Shows the showtimes of one movie, whose id comes from the "movie_id" extra, for the city in the
 * "cityId" preference and a chosen day, with a banner refreshed in the background. The day is kept
 * in mDate as yyyy-MM-dd for the request and shown in tvDate as dd.MM.yyyy; both start at today.
 * Tapping tvDate opens a date picker whose listener updates both and reloads through
 * LoadShowtimesTask, which onResume also runs with the current mDate. onResume starts a Timer that
 * runs GetBannerTask every minute after a 5 s delay, and onPause cancels it.
 */
package ru.lorneno.lorneno.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.ShowtimesAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Showtime;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class ShowtimesActivity extends ActionBarActivity implements GetBannerTask.OnResultGetBannerListener, View.OnClickListener {

    private Banner banner;
    private DatePickerDialog datePickerDialog;
    /**
     * Banner section id sent with every GetBannerTask.
     */
    private final String section = "6";
    private ImageView ivBanner;
    private ListView lvList;
    /**
     * Date sent to the API in yyyy-MM-dd form; it survives pauses, so onResume reloads the day
     * last picked rather than today.
     */
    private String mDate;
    private String mMovieId;
    private Timer bannerTimer;
    private TextView tvDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showtimes);

        lvList = (ListView)findViewById(R.id.list);
        ivBanner = (ImageView) findViewById(R.id.ivBanner);
        tvDate = (TextView)findViewById(R.id.tvDate);

        Calendar calendar = GregorianCalendar.getInstance();

        // The picker opens on today's year, zero-based Calendar month and day of month.
        datePickerDialog = DatePickerDialog.newInstance(new DateSelectListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mMovieId = getIntent().getStringExtra("movie_id");

        setTitle("Киноафиша");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        mDate = dateFormat.format(date);

        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        tvDate.setText(dateFormat.format(date));

        tvDate.setOnClickListener(this);
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;
        if (banner.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        }
        else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    @Override
    public void onClick(View view) {
        datePickerDialog.show(getSupportFragmentManager(), "");
    }


    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ShowtimesActivity.this);

        // Runs on every resume, so returning to the screen refreshes the list for the same movie
        // and date.
        new LoadShowtimesTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), mMovieId, mDate);

        // A new Timer each time, since onPause cancels the old one and a cancelled Timer accepts
        // no more tasks.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(ShowtimesActivity.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 60000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerTimer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Loads showtimes off the UI thread; its parameters are the city id, the movie id and the
     * date, in that order.
     */
    class LoadShowtimesTask extends AsyncTask<String, Void, String> {

        public LoadShowtimesTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String jsonString = null;
            ApiClient apiClient = new ApiClient();

            try {
                // A failed request is printed and yields null, which onPostExecute ignores,
                // keeping the current list.
                jsonString = apiClient.getShowtimes(param[0], param[1], param[2]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                Context context = getApplicationContext();

                if (context != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONArray jsonArray = jsonObject.getJSONArray("showtimes");

                        List<Showtime> showtimes = new ArrayList<Showtime>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject showtimeObject = jsonArray.getJSONObject(i);

                            Showtime showtime = new Showtime();

                            // Each field is read only when its key is present, so partial items
                            // still make a row with the rest left unset; a missing "showtimes"
                            // array or a non-numeric "id" throws JSONException and the list is not
                            // replaced.
                            if (showtimeObject.has("id"))
                                showtime.setId(showtimeObject.getInt("id"));

                            if (showtimeObject.has("placeName"))
                                showtime.setPlaceName(showtimeObject.getString("placeName"));

                            if (showtimeObject.has("roomName"))
                                showtime.setRoomName(showtimeObject.getString("roomName"));

                            if (showtimeObject.has("placeId"))
                                showtime.setPlaceId(showtimeObject.getString("placeId"));

                            if (showtimeObject.has("showtime"))
                                showtime.setShowtime(showtimeObject.getString("showtime"));

                            if (showtimeObject.has("time"))
                                showtime.setTime(showtimeObject.getString("time"));

                            if (showtimeObject.has("price"))
                                showtime.setPrice(showtimeObject.getString("price"));

                            showtimes.add(showtime);
                        }

                        ShowtimesAdapter showtimesAdapter = new ShowtimesAdapter(context, showtimes);
                        lvList.setAdapter(showtimesAdapter);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class DateSelectListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // Builds the picked day in a Calendar, writes it in both formats, then reloads
            // showtimes for it at once rather than waiting for a resume.
            Calendar c = GregorianCalendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            mDate = dateFormat.format(c.getTime());

            dateFormat = new SimpleDateFormat("dd.MM.yyyy");

            tvDate.setText(dateFormat.format(c.getTime()));

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            new LoadShowtimesTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), mMovieId, mDate);

        }
    }
}
