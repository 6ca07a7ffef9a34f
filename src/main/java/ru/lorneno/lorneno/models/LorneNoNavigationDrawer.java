package ru.lorneno.lorneno.models;

// A row of the navigation drawer; id is a NavigationDrawerMenuItem value.
public class LorneNoNavigationDrawer {

    private int id;

    public LorneNoNavigationDrawer(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
