package ru.lorneno.lorneno.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.ProductAdapter;
import ru.lorneno.lorneno.models.Product;

/**
 * One tab of PlaceProductActivity: the products of the "productsList" argument, group header rows
 * included. A null list (tab tapped before the load) shows an empty list.
 */
public class ProductsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_products, container, false);
        ListView lvList = (ListView) v.findViewById(R.id.list);

        ArrayList<Product> productsList = getArguments().getParcelableArrayList("productsList");
        if (productsList == null) {
            productsList = new ArrayList<Product>();
        }
        lvList.setAdapter(new ProductAdapter(getActivity(), productsList));
        return v;
    }
}
