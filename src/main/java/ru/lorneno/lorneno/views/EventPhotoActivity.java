/*
 * Shows one image full-screen with pinch zoom. The URL and title come from the launching intent,
 * Picasso loads the picture into the view, and PhotoViewAttacher adds zoom and pan gestures to it.
 */
package ru.lorneno.lorneno.views;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ru.lorneno.lorneno.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EventPhotoActivity extends ActionBarActivity {

    private ImageView ivPhoto;

    private PhotoViewAttacher attacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_photo);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        String url = getIntent().getStringExtra("url");

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        // The attacher is built before the image arrives, so onSuccess calls update() to fit its
        // zoom to the bitmap Picasso has just set.
        attacher = new PhotoViewAttacher(ivPhoto);
        Picasso.with(EventPhotoActivity.this)
                .load(url)
                .into(ivPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        attacher.update();
                    }

                    // A failed load leaves the view empty and shows no message.
                    @Override
                    public void onError() {

                    }
                });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than settings closes the screen
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed with no action and leaves the screen open.
            return true;
        }else {
            finish();
            return super.onOptionsItemSelected(item);
        }
    }
}
