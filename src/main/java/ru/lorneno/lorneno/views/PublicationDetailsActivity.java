/*
 * Shows one publication. onCreate reads the id and title from the intent, sets the title and
 * starts LoadPublicationsDetailsTask once. The task fetches the JSON on a background thread. On
 * the main thread it fills the rounded image through Picasso, the content text and a labelled date
 * line, each only if its key is present.
 */
package ru.lorneno.lorneno.views;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.webService.ApiClient;

public class PublicationDetailsActivity extends ActionBarActivity {

	private ImageView ivPublicationDetailsImage;
	private TextView tvContent;
	private int publicationId;
	private String publicationTitle;
	private TextView tvPublicationDate;
	/**
	 * The "img" value is appended to this prefix unchanged, so it must be a path relative to it.
	 */
	private static String BASE_URL_FOR_IMAGE = "http://images.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publication_details);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ivPublicationDetailsImage = (ImageView)findViewById(R.id.ivPublicationDetailsImage);
		tvContent = (TextView)findViewById(R.id.tvContent);
		tvPublicationDate=(TextView) findViewById(R.id.tvPublicationDate);

		// This is -1 when the intent has no "publicationId"; it is sent to the API as "-1".
		publicationId = getIntent().getIntExtra("publicationId", -1);
		publicationTitle = getIntent().getStringExtra("publicationTitle");
		getSupportActionBar().setTitle(publicationTitle);

		// The load runs once per creation, not on every resume, so a recreated activity, as on
		// rotation, loads again.
		new LoadPublicationsDetailsTask().execute(Integer.toString(publicationId));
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_publication_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including Up, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	class LoadPublicationsDetailsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			ApiClient apiClient = new ApiClient();
			String result = null;
			try {
				// Failures are logged and leave null, so the layout views keep their defaults.
				result = apiClient.getPublicationInfo(param[0]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);

			if (json != null) {
				try {

					JSONObject jObj = new JSONObject(json);
					if(jObj.has("img")){
						String imageUrl = BASE_URL_FOR_IMAGE + jObj.getString("img");
						// This gives a white 1 dp border and 125 dp rounded corners, with
						// oval(false) so the image is not cut to an ellipse. fit() makes Picasso
						// wait for the view's laid-out size and scale the image to it.
						Transformation transformation = new RoundedTransformationBuilder()
								.borderColor(Color.WHITE)
								.borderWidthDp(1)
								.cornerRadiusDp(125)
								.oval(false)
								.build();

						Picasso.with(PublicationDetailsActivity.this).load(imageUrl)
								.fit().transform(transformation)
								.into(ivPublicationDetailsImage);
					}

					if(jObj.has("content")){
						tvContent.setText(jObj.getString("content"));
					}
					if(jObj.has("pdate")){
						// With label L and a "pdate" value P, the text reads "L - P"; a missing
						// "pdate" leaves the view unchanged.
						tvPublicationDate.setText(getResources().getString(R.string.publicationDetailsActivity_publicationDate) + " - " + jObj.getString("pdate"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
