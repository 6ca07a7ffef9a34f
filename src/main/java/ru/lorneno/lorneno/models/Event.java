package ru.lorneno.lorneno.models;

// An event in a list.
public class Event {

    private int id;
    private String title;
    private String image;
    private String objType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public void setObjType(String objType) {
        this.objType = objType;
    }
}
