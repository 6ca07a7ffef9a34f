/*
 * Binds a list of Categories to list rows that show a rounded remote image and a title. Each
 * getView call inflates a fresh row and builds the image URL from a fixed host plus the category's
 * image path. Picasso then downloads and displays the image asynchronously.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Categories;

public class CategoriesAdapter extends ArrayAdapter<Categories> {
    private final Context context;
    private final List<Categories> categoriesList;
    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public CategoriesAdapter(Context context, List<Categories> objects) {
        super(context, R.layout.row_categories_list, objects);
        this.context = context;
        this.categoriesList = objects;
    }

    @Override
    public int getCount() {
        // Reads the same list that was handed to the ArrayAdapter superclass, so items added or
        // removed through the adapter change this count.
        return categoriesList.size();
    }

    Categories getCategories(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for every position, and convertView is not reused.
        View categoriesView = inflater.inflate(R.layout.row_categories_list, parent, false);
        Categories categories = getCategories(position);
        ImageView ivCategoriesImage = (ImageView) categoriesView.findViewById(R.id.ivCategoriesImage);
        TextView tvCategoriesTitle = (TextView)categoriesView.findViewById(R.id.tvCategoriesTitle);
        String imageUrl = BASE_URL_FOR_IMAGE+categories.getImage();
        Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.WHITE)
            .borderWidthDp(1)
            .cornerRadiusDp(30)
            .oval(false)
            .build();
        // fit() waits until the ImageView is measured and scales the image to its size. The
        // transformation then gives 30dp corners and a 1dp white border.
        Picasso.with(context).load(imageUrl).fit().transform(transformation).into(ivCategoriesImage);
        tvCategoriesTitle.setText(categories.getTitle());
        return categoriesView;
    }
}
