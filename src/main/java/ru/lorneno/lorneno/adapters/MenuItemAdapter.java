/*
 * Builds the rows of the navigation drawer menu from LorneNoNavigationDrawer entries. getView
 * turns each entry's id into a NavigationDrawerMenuItem and picks a local icon and a label string
 * for it. The user entry instead reads the saved UserInfo from PreferenceUtils. Once a first name
 * is stored, that row shows the person's name with their photo loaded by Picasso.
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
import ru.lorneno.lorneno.models.LorneNoNavigationDrawer;
import ru.lorneno.lorneno.models.UserInfo;
import ru.lorneno.lorneno.utils.ImageUtils;
import ru.lorneno.lorneno.utils.NavigationDrawerMenuItem;
import ru.lorneno.lorneno.utils.PreferenceUtils;

public class MenuItemAdapter extends ArrayAdapter<LorneNoNavigationDrawer> {

    private final Context context;
    private final List<LorneNoNavigationDrawer> lorneNoNavigationDrawerList;

    public MenuItemAdapter(Context context, List<LorneNoNavigationDrawer> objects) {
        super(context, R.layout.row_menu_navigation_drawer, objects);
        this.context = context;
        this.lorneNoNavigationDrawerList = objects;
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, the same one the ArrayAdapter superclass
        // holds.
        return lorneNoNavigationDrawerList.size();
    }

    LorneNoNavigationDrawer getLorneNoNavigationMenuDrawer(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row, so icons are decoded again each time a row is shown.
        View menuItemView = inflater.inflate(R.layout.row_menu_navigation_drawer, parent, false);
        ImageView ivMenuItem = (ImageView)menuItemView.findViewById(R.id.ivMenuItem);
        TextView tvMenuItem = (TextView)menuItemView.findViewById(R.id.tvMenuItem);
        LorneNoNavigationDrawer lorneNoNavigationDrawer = getLorneNoNavigationMenuDrawer(position);
        int item = lorneNoNavigationDrawer.getId();
        // Only the entry's numeric id is used; its position in the list does not affect the icon
        // or the label.
        switch(NavigationDrawerMenuItem.parse(item)) {
            case MENU_POPULAR:
                ivMenuItem.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_popular));
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_popular));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_popular));
                break;
            case MENU_NEWS:
                // Each case sets a bitmap that ImageUtils decodes from that item's drawable, plus
                // a label from that item's string resource.
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_news));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_news));
                break;
            case MENU_EVENTS:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_events));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_events));
                break;
            case MENU_PLACES:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_places));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_places));
                break;
            case MENU_PHOTO:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_photo));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_photo));
                break;
            case MENU_MOVIE:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_movie));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_movie));
                break;
            case MENU_SETTINGS:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_settings));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_settings));
                break;
            case MENU_ABOUT_PROGRAM:
                ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_about_programm));
                tvMenuItem.setText(context.getResources().getString(R.string.menu_item_about_program));
                break;
            case MENU_USER:
                // Read on each call, so a name or photo saved in preferences appears the next time
                // the row is drawn.
                UserInfo userInfo = PreferenceUtils.getUserInfo(context);
                // An empty first name selects the generic user label and the people icon. Any
                // other value, even with an empty last name, shows the stored name instead.
                if("".equals(userInfo.getFirstName())) {
                    tvMenuItem.setText(context.getResources().getString(R.string.menu_item_user));
                    ivMenuItem.setImageBitmap(ImageUtils.decodeBitmapFromResource(context, R.drawable.menu_peoples));
                }
                else {
                    // Joins first and last name with one space, so an empty last name leaves a
                    // trailing space.
                    tvMenuItem.setText(userInfo.getFirstName() + " " + userInfo.getLastName());
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .borderWidthDp(1)
                            .cornerRadiusDp(30)
                            .oval(false)
                            .build();
                    // Unlike the local icons, the photo is loaded asynchronously from the stored
                    // URL. It is not resized with fit() before the 30dp rounded corners and white
                    // border are applied.
                    Picasso.with(context).load(userInfo.getPhoto()).transform(transformation).into(ivMenuItem);

                }
                break;
            // Ids that parse to any other item leave the row with the layout's default icon and
            // text.
            default:
                break;
        }
        return menuItemView;
    }
}
