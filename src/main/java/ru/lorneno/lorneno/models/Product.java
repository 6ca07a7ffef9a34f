package ru.lorneno.lorneno.models;

import android.os.Parcel;
import android.os.Parcelable;

// A product of a place, or a group header when only group is set.
public class Product implements Parcelable {

    private String id;
    private String title;
    private String image;
    private String price;
    private String group;

    public Product() {
    }

    private Product(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        price = in.readString();
        group = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(price);
        dest.writeString(group);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
