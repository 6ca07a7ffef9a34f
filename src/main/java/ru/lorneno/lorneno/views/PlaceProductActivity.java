/*
 * Shows one place's offerings in three tabs (services, goods and menu), all fetched as one JSON
 * object. Each resume starts LoadPlaceProductTask with the placeId from the intent. The task
 * fetches the JSON string on a background thread, then on the main thread turns each of three
 * arrays of groups into a flat list. In each list every group starts with a header Product holding
 * only the group name, followed by its items. The lists are stored in fields, and loadList swaps
 * in a new ProductsFragment for the highlighted tab, while touch listeners keep the highlight and
 * text colours in step.
 */
package ru.lorneno.lorneno.views;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.fragments.ProductsFragment;
import ru.lorneno.lorneno.models.Product;
import ru.lorneno.lorneno.webService.ApiClient;

public class PlaceProductActivity extends ActionBarActivity implements View.OnClickListener
{

	/**
	 * These stay null until the first successful parse, so a tab clicked before then passes a null
	 * list into loadList.
	 */
	private ArrayList<Product> servicesList;
	private ArrayList<Product> menuList;
	private ArrayList<Product> goodsList;
	/**
	 * This is -1 when the intent has no "placeId"; it is sent to the API as its decimal string.
	 */
	private int placeId;
	private Button bServices;
	private Button bGoods;
	private Button bMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placeproduct);

		String placeTitle = getIntent().getStringExtra("title");
		if(placeTitle != null)
		{
			setTitle(String.format(getString(R.string.string_products_and_services), placeTitle));
		}

		bServices = (Button) findViewById(R.id.bServices);
		bServices.setOnClickListener(this);
		bGoods = (Button) findViewById(R.id.bGoods);
		bGoods.setOnClickListener(this);
		bMenu = (Button) findViewById(R.id.bMenu);
		bMenu.setOnClickListener(this);
		
		// The menu tab starts highlighted with black text and the others white, which matches the
		// list the first load shows.
		bMenu.setSelected(true);
		bServices.setTextColor(Color.WHITE);
		bGoods.setTextColor(Color.WHITE);
		bMenu.setTextColor(Color.BLACK);

		// For the same gesture, touch events reach these listeners before onClick, and returning
		// false lets the click still fire. The listeners react to every touch event, including
		// moves and cancels, so a touch that never becomes a click still moves the highlight that
		// the next load reads.
		bServices.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				bServices.setSelected(true);
				bGoods.setSelected(false);
				bMenu.setSelected(false);
				bServices.setTextColor(Color.BLACK);
				bGoods.setTextColor(Color.WHITE);
				bMenu.setTextColor(Color.WHITE);

				return false;
			}
		});

		bGoods.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				bServices.setSelected(false);
				bGoods.setSelected(true);
				bMenu.setSelected(false);

				bServices.setTextColor(Color.WHITE);
				bGoods.setTextColor(Color.BLACK);
				bMenu.setTextColor(Color.WHITE);

				return false;
			}
		});

		bMenu.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				bServices.setSelected(false);
				bGoods.setSelected(false);
				bMenu.setSelected(true);

				bServices.setTextColor(Color.WHITE);
				bGoods.setTextColor(Color.WHITE);
				bMenu.setTextColor(Color.BLACK);

				return false;
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		placeId = getIntent().getIntExtra("placeId", -1);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This reloads on every resume, so coming back to the screen refreshes all three lists;
		// placeId + "" turns a missing id into "-1".
		new LoadPlaceProductTask().execute(placeId + "");

	}

	/**
	 * Product must be Parcelable to travel in the fragment arguments under "productsList". Each
	 * call builds a new fragment, and replace() drops the previous one. A load that ends after the
	 * state was saved may lose its fragment; the next resume loads again.
	 */
	private void loadList(ArrayList<Product> products)
	{

		Fragment fragment = new ProductsFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("productsList", products);
		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
			.replace(R.id.content_frame, fragment)
			.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v)
	{
		// These are three separate checks rather than else-if; the ids differ, so at most one of
		// them matches.
		if(v.getId() == R.id.bServices)
		{
			loadList(servicesList); 
		}
		
		if(v.getId() == R.id.bGoods)
		{ 
			loadList(goodsList);

		}
		
		if(v.getId() == R.id.bMenu)
		{
			loadList(menuList); 
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any action bar item, including Up, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The task is an inner, non-static class so that onPostExecute can write the activity's fields
	 * and call loadList on the main thread.
	 */
	class LoadPlaceProductTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... param)
		{
			ApiClient apiClient = new ApiClient();
			String result = null;
			try
			{
				// Any exception leaves result null, which onPostExecute skips, so the earlier
				// lists and fragment stay.
				result = apiClient.getPlaceProduct(param[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json)
		{
			super.onPostExecute(json);

			if (json != null)
			{
				try
				{
					JSONObject jObj = new JSONObject(json);
					// All three keys must be present as arrays. Otherwise getJSONArray throws
					// JSONException and no list is updated.
					JSONArray jProductsArray = jObj.getJSONArray("products");
					JSONArray jServicesArray = jObj.getJSONArray("services");
					JSONArray jMenuArray = jObj.getJSONArray("menu");

					// Filled here and published only once every group has parsed.
					ArrayList<Product> servicesList = new ArrayList<Product>();
					ArrayList<Product> menuList = new ArrayList<Product>();
					ArrayList<Product> goodsList = new ArrayList<Product>();

					// Example: services [{group "A", items [x, y]}, {group "B", items []}] gives
					// [header A, x, y, header B]; a group with no items still adds its header.
					for (int i = 0; i < jServicesArray.length(); i++)
					{
						JSONObject jServices = jServicesArray.getJSONObject(i);
						String group = jServices.getString("group");
						JSONArray jItems = jServices.getJSONArray("items");
						
						Product groupHeader = new Product();
						groupHeader.setGroup(group);
						servicesList.add(groupHeader);
						
						for(int j = 0; j < jItems.length(); j++)
						{
							
							JSONObject jItem = jItems.getJSONObject(j);
							// Each item needs "id", "title", "image" and "price". A missing key
							// makes getString throw, which drops the whole parse, not just this
							// item.
							String id = jItem.getString("id");
							String title = jItem.getString("title");
							String image = jItem.getString("image");
							String price = jItem.getString("price");
							
							
							Product product = new Product();
							product.setId(id);
							product.setImage(image);
							product.setTitle(title);
							product.setPrice(price);
							
							servicesList.add(product);
							
						}
					}
					// The "products" key has the same layout as services and feeds the goods tab.
					for (int i = 0; i < jProductsArray.length(); i++)
					{
						JSONObject jProducts = jProductsArray.getJSONObject(i);
						String group = jProducts.getString("group");
						JSONArray jItems = jProducts.getJSONArray("items");
						Product groupHeader = new Product();
						groupHeader.setGroup(group);
						goodsList.add(groupHeader);

						
						for(int j = 0; j < jItems.length(); j++)
						{
							
							JSONObject jItem = jItems.getJSONObject(j);
							String id = jItem.getString("id");
							String title = jItem.getString("title");
							String image = jItem.getString("image");
							String price = jItem.getString("price");
							
							
							Product product = new Product();
							product.setId(id);
							product.setImage(image);
							product.setTitle(title);
							product.setPrice(price);
							
							goodsList.add(product);
							
						}
					}
					// The menu groups use the same layout and build the list shown on the first
					// load.
					for (int i = 0; i < jMenuArray.length(); i++)
					{
						JSONObject jMenu = jMenuArray.getJSONObject(i);
						String group = jMenu.getString("group");
						JSONArray jItems = jMenu.getJSONArray("items");
						Product groupHeader = new Product();
						groupHeader.setGroup(group);
						menuList.add(groupHeader);
						
						

						for(int j = 0; j < jItems.length(); j++)
						{
							
							JSONObject jItem = jItems.getJSONObject(j);
							String id = jItem.getString("id");
							String title = jItem.getString("title");
							String image = jItem.getString("image");
							String price = jItem.getString("price");
							
							
							Product product = new Product();
							product.setId(id);
							product.setImage(image);
							product.setTitle(title);
							product.setPrice(price);
							
							menuList.add(product);
							
						}
							
					}
					PlaceProductActivity.this.servicesList = servicesList;
					PlaceProductActivity.this.menuList = menuList;
					PlaceProductActivity.this.goodsList = goodsList;
					// The highlighted tab's list is shown: the menu on the first load.
					loadList(bServices.isSelected() ? servicesList : bGoods.isSelected() ? goodsList : menuList);
				}
				catch (JSONException e)
				{
					// Parse errors are only logged, and the screen keeps what it showed before.
					e.printStackTrace();
				}
			}
		}
	}


}
