package ru.lorneno.lorneno.models;

// A news publication.
public class Publication {

    private int id;
    private String title;
    private String annotation;
    private String image;
    private String pdate;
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

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }
}
