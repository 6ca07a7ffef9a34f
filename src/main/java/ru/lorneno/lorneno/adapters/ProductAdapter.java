/*
 * Binds Product entries to rows that show a rounded image, a title, a group and a price, with the
 * image loaded from the fixed host prefix plus the product's image path. What the row shows
 * depends on the group. A product with no group shows the rlInfo block, and a product with a group
 * shows the llGroup block instead.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Product;

public class ProductAdapter extends ArrayAdapter<Product> {
    private final Context context;
    private final List<Product> productsList;
    /**
     * Image paths are appended to this prefix with no separator added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public ProductAdapter(Context context, List<Product> productsList) {
        super(context, R.layout.row_products_list, productsList);
        this.context = context;
        this.productsList = productsList;
    }

    /**
     * Counts the same list the ArrayAdapter holds, so changes made through the adapter are
     * reflected.
     */
    @Override
    public int getCount() {
        return productsList.size();
    }

    Product getProduct(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View productView = inflater.inflate(R.layout.row_products_list, parent, false);
        Product product = getProduct(position);

        ImageView ivImage = (ImageView) productView.findViewById(R.id.ivImage);
        TextView tvTitle = (TextView) productView.findViewById(R.id.tvTitle);
        TextView tvGroup = (TextView) productView.findViewById(R.id.tvGroup);
        TextView tvPrice = (TextView) productView.findViewById(R.id.tvPrice);

        String imageUrl = BASE_URL_FOR_IMAGE + product.getImage();
        // Rounded rectangle: 30 dp corners, 1 dp white border, not oval.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() defers the load until the ImageView is measured, then scales the image to it.
        Picasso
                .with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivImage);

        tvTitle.setText(product.getTitle());
        tvGroup.setText(product.getGroup());
        tvPrice.setText(product.getPrice());

        // A null group and an empty group are treated alike, and exactly one of the two blocks is
        // left visible; for example, a group of "" hides llGroup and shows rlInfo.
        if (product.getGroup() == null || product.getGroup().length() == 0) {
            ((LinearLayout) productView.findViewById(R.id.llGroup)).setVisibility(View.GONE);
            ((LinearLayout) productView.findViewById(R.id.rlInfo)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) productView.findViewById(R.id.llGroup)).setVisibility(View.VISIBLE);
            ((LinearLayout) productView.findViewById(R.id.rlInfo)).setVisibility(View.GONE);
        }

        return productView;
    }
}
