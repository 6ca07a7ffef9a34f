/*
 * Loads a drawable as a bitmap and sizes it against the launcher icon. A resource with exactly the
 * icon's dimensions is returned as decoded; any other resource is scaled to a square.
 */
package ru.lorneno.lorneno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.lorneno.lorneno.R;

public class ImageUtils {

    @SuppressWarnings("deprecation")
    /*возвращает битмап, уменьшенный до половины ширины иконки приложения, если размеры отличаются*/
    public static Bitmap decodeBitmapFromResource (Context context, int resId) {
        Bitmap bitmapTemplate = null;
        try {
            bitmapTemplate = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        if(bitmapTemplate.getWidth() != bitmap.getWidth() || bitmapTemplate.getHeight() != bitmap.getHeight()){
            // Both sides use half the icon's width. For a 96×96 icon and a 48×64 resource the
            // result is 48×48, with the aspect ratio not kept and no filtering.
            bitmap = Bitmap.createScaledBitmap(bitmapTemplate, bitmap.getWidth() / 2, bitmap.getWidth() / 2, false);
        }else{
            bitmap = bitmapTemplate;
        }
        return bitmap;
    }
}
