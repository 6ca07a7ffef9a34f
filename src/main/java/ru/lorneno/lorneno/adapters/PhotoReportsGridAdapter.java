/*
 * Fills grid cells with photo thumbnails. Each cell is inflated from row_photo_reports_grid, and
 * its single ImageView receives the photo's thumb path appended to the fixed host prefix, loaded
 * by Picasso.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Photo;

public class PhotoReportsGridAdapter extends ArrayAdapter<Photo> {
    private final Context context;
    private final List<Photo> photoList;
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public PhotoReportsGridAdapter(Context context, List<Photo> photoList) {
        super(context, R.layout.row_photo_reports_grid, photoList);
        this.context = context;
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    Photo getPhoto(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View photoView = inflater.inflate(R.layout.row_photo_reports_grid, parent, false);
        Photo photo = getPhoto(position);

        ImageView ivReportImage = (ImageView) photoView.findViewById(R.id.ivReportImage);

        // Uses the thumbnail path, not the full-size image.
        String imageUrl = BASE_URL_FOR_IMAGE + photo.getThumb();

        // The image is scaled until its shorter side reaches 450 pixels, and centerCrop then trims
        // the overflow, giving a 450 by 450 square whatever the source shape.
        Picasso
                .with(context)
                .load(imageUrl)
                .resize(450,450)
                .centerCrop()
                .into(ivReportImage);

        return photoView;
    }
}
