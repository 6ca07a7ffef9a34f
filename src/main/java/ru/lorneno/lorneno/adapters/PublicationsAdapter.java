/*
 * Binds Publication entries to rows that show a rounded, white-bordered image and the publication
 * title. Picasso fetches each image from the fixed host prefix plus the entry's image path.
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
import ru.lorneno.lorneno.models.Publication;

public class PublicationsAdapter extends ArrayAdapter<Publication> {
    private final Context context;
    private final List<Publication> publicationList;
    /**
     * Image paths are concatenated onto this prefix unchanged.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public PublicationsAdapter(Context context, List<Publication> publicationList) {
        super(context, R.layout.row_publication_list, publicationList);
        this.context = context;
        this.publicationList = publicationList;
    }

    /**
     * Returns the size of the same list passed to the super constructor, so it tracks add and
     * remove calls made on the adapter.
     */
    @Override
    public int getCount() {
        return publicationList.size();
    }

    Publication getPublication(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent for layout params but not attached, so the list can add the row
        // itself.
        View publicationView = inflater.inflate(R.layout.row_publication_list, parent, false);
        Publication publication = getPublication(position);

        ImageView ivPublicationImage = (ImageView) publicationView.findViewById(R.id.ivPublicationImage);
        TextView tvPublicationTitle = (TextView) publicationView.findViewById(R.id.tvPublicationTitle);

        String imageUrl = BASE_URL_FOR_IMAGE + publication.getImage();
        // 30 dp rounded corners with a 1 dp white border; oval(false) keeps the rectangle shape.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() waits for the ImageView's measured size and scales the image to it.
        Picasso
                .with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivPublicationImage);

        tvPublicationTitle.setText(publication.getTitle());

        return publicationView;
    }
}
