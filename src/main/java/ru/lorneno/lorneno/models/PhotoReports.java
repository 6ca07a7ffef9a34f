package ru.lorneno.lorneno.models;

// A photo report.
public class PhotoReports {

    private int id;
    private String title;
    private String image;
    private String placeName;
    private String eventName;
    private int placeId;
    private int eventId;
    private int photosCount;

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

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }
}
