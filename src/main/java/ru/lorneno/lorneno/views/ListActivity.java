/*
 * Shows the comments on an event or a place, or the users checked in at a check-in, and lets a
 * signed-in user post a comment. Intent extras pick the mode. onResume starts LoadCheckinsTask
 * when a checkinId is given, and LoadCommentsTask otherwise. To send, a stored first name is
 * needed: when it is empty, sendMessage opens the uLogin sign-in screen, and onActivityResult
 * saves the returned profile and hands it to RegisterDeviceTaskV2. SendCommentTask posts the text
 * and, on a non-null reply, starts LoadCommentsTask again so the list shows the new comment.
 */
package ru.lorneno.lorneno.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import ru.lorneno.lorneno.adapters.CommentsAdapter;
import ru.lorneno.lorneno.models.Comment;
import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.tasks.RegisterDeviceTaskV2;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

public class ListActivity extends ActionBarActivity implements RegisterDeviceTaskV2.ResultRegisterDeviceTask {
	private ListView lvList;
	private EditText etMessage;
	private ImageView ivSend;
	/**
	 * eventId, placeId and checkinId hold -1 when the matching extra is absent, and every branch
	 * below treats -1 as "not set".
	 */
	private int eventId;
	private int placeId;
	private int checkinId;
	/**
	 * Request code for the sign-in screen, matched again in onActivityResult.
	 */
	public final int REQUEST_ULOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		eventId = getIntent().getIntExtra("eventId", -1);
		placeId = getIntent().getIntExtra("placeId", -1);
		checkinId = getIntent().getIntExtra("checkinId", -1);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(String.format(getString(R.string.string_comment_to), title));
		}
		// When both titles are present, this check-in title wins because it is set last.
		String checkinTitle = getIntent().getStringExtra("checkinTitle");
		if (checkinTitle != null) {
			setTitle(String.format(getString(R.string.string_checkin), checkinTitle));
		}

		lvList = (ListView) findViewById(R.id.list);
		etMessage = (EditText) findViewById(R.id.etMessage);
		ivSend = (ImageView) findViewById(R.id.ivSend);
		// Without an event or a place, as in a check-in list, there is nothing to post to, so the
		// input row is hidden.
		if (eventId == -1 && placeId == -1) {
			etMessage.setVisibility(View.GONE);
			ivSend.setVisibility(View.GONE);
		}

		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends on a hardware Enter key or the keyboard's Done action, and returns true so
				// the key is consumed.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		ivSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Sends the typed comment, or starts sign-in first when no user profile is stored.
	 */
	private void sendMessage() {
		// An empty stored first name is taken to mean no one has signed in yet.
		if ("".equals(PreferenceUtils.getUserInfo(getApplicationContext()).getFirstName())) {
			Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
			String[] providers = getResources().getStringArray(R.array.ulogin_providers);
			// These names are the keys that onActivityResult reads back from the returned user
			// data.
			final String[] mandatory_fields = new String[]{"first_name", "last_name"};
			final String[] optional_fields = new String[]{
					"email", "nickname", "bdate", "sex", "phone", "photo", "photo_big", "city", "country", "profile",
			};
			intent.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
			intent.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
			intent.putExtra("com.ulogin.sdk.optional", new ArrayList<String>(Arrays.asList(optional_fields)));

			startActivityForResult(intent, REQUEST_ULOGIN);
		} else {
			// Whitespace-only text is not sent, but the field is still cleared below.
			if (etMessage.getText().toString().trim().length() > 0) {
				// If both ids are set, the same text is posted twice, once as an event comment
				// (type 0) and once as a place comment (type 1).
				if (eventId != -1) {
					new SendCommentTask(0).execute(PreferenceUtils.getToken(getApplicationContext()), eventId + "", etMessage.getText().toString());
				}
				if (placeId != -1) {
					new SendCommentTask(1).execute(PreferenceUtils.getToken(getApplicationContext()), placeId + "", etMessage.getText().toString());
				}
			}
			etMessage.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ULOGIN) {
			// uLogin returns the profile as a map keyed by the field names requested in
			// sendMessage.
			HashMap<String, String> userdata = (HashMap<String, String>) data.getSerializableExtra("com.ulogin.sdk.userdata");
			switch (resultCode) {
				case RESULT_OK:
					UserInfo userInfo = new UserInfo();
					userInfo.setFirstName(userdata.get("first_name"));
					userInfo.setLastName(userdata.get("last_name"));
					userInfo.setPhoto(userdata.get("photo"));
					userInfo.setPhotoBig(userdata.get("photo_big"));
					// Once the first name is stored, the next sendMessage takes the posting branch
					// instead of opening sign-in.
					PreferenceUtils.saveUserInfo(getApplicationContext(), userInfo);

					// Build a query string from the user data, stripping underscores from the keys
					String userdataText = "";
					Iterator it = userdata.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pair = (Map.Entry<String, String>) it.next();
						String value = "";
						try {
							value = URLEncoder.encode(pair.getValue().toString(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// For example, key "first_name" with value "Ann Lee" adds
						// "firstname=Ann+Lee&", because URLEncoder turns a space into "+". The
						// string keeps a trailing "&".
						userdataText += pair.getKey().toString().replace("_", "") + "=" + value + "&";
						// Each entry is removed once appended, so the map is empty after the loop.
						it.remove();
					}
					Log.i("userdata_text1", userdataText);

					RegisterDeviceTaskV2 task = new RegisterDeviceTaskV2(getApplicationContext(), this);
					task.execute(userdataText);
					break;
				case RESULT_CANCELED:
					if (userdata.get("error").equals("canceled")) {
						// optional processing of user cancel action
					}
					break;
			}
		}

	}

	/**
	 * Reloads every time the screen comes to the front, so the list is fresh after returning from
	 * sign-in or another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (checkinId != -1) {
			new LoadCheckinsTask().execute(checkinId);
		} else {
			// Both ids are passed, and the task decides which one to use.
			new LoadCommentsTask().execute(eventId, placeId);
		}
	}

	@Override
	public void onResultRegisterDevice() {
	}

	/**
	 * Any menu item, including Up, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the users checked in for the checkinId passed from onResume. Each user becomes a
	 * Comment whose message is the name, whose icon is the photo and whose info is empty.
	 */
	class LoadCheckinsTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... param) {
			ApiClient apiClient = new ApiClient();
			String result = null;
			try {
				int eventId = param[0];
				result = apiClient.getEventCheckins(eventId + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure yields null, and onPostExecute then leaves the list unchanged.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					// A reply without a "users" array, or a user missing name, photo or id, throws
					// JSONException. The exception is caught and the old adapter is kept.
					JSONArray jUsers = jObject.getJSONArray("users");
					List<Comment> comments = new ArrayList<Comment>();
					for (int i = 0; i < jUsers.length(); i++) {
						JSONObject jComment = jUsers.getJSONObject(i);
						String username = jComment.getString("name");
						String photo = jComment.getString("photo");
						Comment comment = new Comment();
						comment.setId(jComment.getInt("id"));
						comment.setMessage(username);
						comment.setIcon(photo);
						comment.setInfo("");
						comments.add(comment);
					}
					CommentsAdapter adapter = new CommentsAdapter(ListActivity.this, comments);
					lvList.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class LoadCommentsTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... param) {
			ApiClient apiClient = new ApiClient();
			String result = null;
			try {
				int eventId = param[0];
				int placeId = param[1];
				// The event id takes precedence over the place id. When both are -1, no request is
				// made and the result stays null.
				if (eventId != -1) {
					result = apiClient.getEventComments(eventId + "");
				} else if (placeId != -1) {
					result = apiClient.getPlaceComments(placeId + "");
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
					JSONObject jObject = new JSONObject(result);
					JSONArray jComments = jObject.getJSONArray("comments");
					List<Comment> comments = new ArrayList<Comment>();
					for (int i = 0; i < jComments.length(); i++) {
						JSONObject jComment = jComments.getJSONObject(i);
						JSONObject jUser = jComment.getJSONObject("user");
						String username = jUser.getString("name");
						String photo = jUser.getString("photo");
						String date = jComment.getString("dateStr");
						Comment comment = new Comment();
						// "id" and "content" are optional. "user", its "name" and "photo", and
						// "dateStr" are required: a missing one throws, and the whole list is left
						// as it was.
						if (jComment.has("id")) {
							comment.setId(jComment.getInt("id"));
						}
						if(jComment.has("content")){
							comment.setMessage(jComment.getString("content"));
						}
						comment.setIcon(photo);
						comment.setInfo(String.format(getString(R.string.string_comment_info), username, date));
						comments.add(comment);
					}
					CommentsAdapter adapter = new CommentsAdapter(ListActivity.this, comments);
					lvList.setAdapter(adapter);
					// Scrolls to the last item of the freshly built list.
					lvList.setSelection(lvList.getCount() - 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a comment. type 0 posts to an event and type 1 to a place. The parameters are token,
	 * target id and text, in that order.
	 */
	class SendCommentTask extends AsyncTask<String, Void, String> {
		private int type = -1;

		public SendCommentTask(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			ApiClient apiClient = new ApiClient();
			String result = null;
			try {
				if (type == 0) {
					result = apiClient.addEventComment(param[0], param[1], param[2]);
				} else if (type == 1) {
					result = apiClient.addPlaceComment(param[0], param[1], param[2]);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reloads only when the post returned a reply. A failed post leaves the list as it is.
			if (result != null) {
				try {
					// Reloads using the activity's own ids, so the same thread of comments is
					// shown again.
					new LoadCommentsTask().execute(eventId, placeId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
