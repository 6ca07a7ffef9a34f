/*
 * Shows the photos of a report in a swipeable pager, one zoomable PhotoView per page, with the
 * action bar title showing the current page and the total. The "images" extra supplies the
 * entries, and each page loads BASE_URL_FOR_IMAGE plus its entry through Picasso. A banner image
 * is shown or hidden by onResultGetBanner, and tapping it opens a link, a place or an event
 * depending on the banner's click type.
 */
package ru.lorneno.lorneno.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.webService.GetBannerTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.sample.HackyViewPager;

public class PhotoReportDetailActivity extends ActionBarActivity implements
        GetBannerTask.OnResultGetBannerListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView ivReportDetail;
    private int id;
    private ViewPager mViewPager;
    /**
     * Taken from the "images" extra. getCount and the title both read its length, so the extra has
     * to be present.
     */
    private String[] images;
    /**
     * Prefix joined directly to each images entry, with no separator added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://photos.example/";
    private ImageView ivBanner;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoreport_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ivReportDetail = (ImageView) findViewById(R.id.ivReportDetail);

        ivBanner = (ImageView) findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);

        images = getIntent().getStringArrayExtra("images");
        // Zero-based page to open first. It defaults to the first photo.
        int position = getIntent().getIntExtra("position", 0);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PhotosPagerAdapter());
        // The jump to the start position fires onPageSelected only when it leaves page 0, so the
        // title is also set here.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(position);
        onPageSelected(position);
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
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based, so 1 is added. For example, position 2 of 10 images formats 3 and
        // 10 into the title.
        getSupportActionBar().setTitle(String.format(getString(R.string.string_photo_count), position + 1, images.length));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    class PhotosPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            String imageUrl = BASE_URL_FOR_IMAGE + images[position];
            Picasso.with(getApplicationContext()).load(imageUrl).into(photoView);
            // The pager only displays views added to its container.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == object;
        }

    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;
        // INVISIBLE hides the banner but keeps its space in the layout.
        if (banner.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    @Override
    public void onClick(View v) {
        // banner stays null until the first callback, so taps before that are ignored.
        if (v.getId() == R.id.banner && banner != null) {
            Intent intent;
            // 0 does nothing, 1 opens the banner URL in a browser, 2 opens place details, and 3
            // opens event details with an empty title. Any other value is ignored.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_places, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here: any item closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
