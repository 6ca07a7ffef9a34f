/*
 * Renders each Comment as a row with a rounded icon, the message text and an info line. Every
 * getView call inflates a fresh row and starts an asynchronous Picasso load for the icon.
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
import ru.lorneno.lorneno.models.Comment;

public class CommentsAdapter extends ArrayAdapter<Comment> {
    private final Context context;
    private final List<Comment> commentsList;
    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public CommentsAdapter(Context context, List<Comment> objects) {
        super(context, R.layout.row_comment_list, objects);
        this.context = context;
        this.commentsList = objects;
    }

    @Override
    public int getCount() {
        // Same list instance as the superclass holds, so add and remove calls on the adapter are
        // reflected here.
        return commentsList.size();
    }

    Comment getComment(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View commentView = inflater.inflate(R.layout.row_comment_list, parent, false);
        Comment comment = getComment(position);
        ImageView ivIcon = (ImageView) commentView.findViewById(R.id.ivIcon);
        TextView tvMessage = (TextView)commentView.findViewById(R.id.tvMessage);
        TextView tvInfo = (TextView)commentView.findViewById(R.id.tvInfo);
        // The icon value is loaded exactly as stored, without the media host prefix the other
        // adapters add, so it has to be a complete URL.
        String imageUrl = comment.getIcon();
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();
        // Picasso sizes the image to the measured ImageView and applies 30dp rounded corners with
        // a 1dp white border before display.
        Picasso.with(context).load(imageUrl).fit().transform(transformation).into(ivIcon);
        tvMessage.setText(comment.getMessage());
        tvInfo.setText(comment.getInfo());
        return commentView;
    }
}
