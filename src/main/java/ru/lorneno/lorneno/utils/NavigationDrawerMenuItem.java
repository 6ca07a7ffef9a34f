/*
 * Maps navigation drawer entries to fixed integer codes and back. getValue gives an entry's code,
 * and parse turns a code from 1 to 9 into its entry and returns null for any other number.
 */
package ru.lorneno.lorneno.utils;

/**
 * Declaration order is not code order, so ordinal() differs from getValue(). For example,
 * MENU_SETTINGS has ordinal 4 but value 7. Store or compare the value, not the ordinal.
 */
public enum  NavigationDrawerMenuItem {
    MENU_POPULAR(1),
    MENU_NEWS(2),
    MENU_EVENTS(3),
    MENU_PLACES(4),
    MENU_SETTINGS(7),
    MENU_ABOUT_PROGRAM(8),
    MENU_PHOTO(5),
    MENU_USER(9),
    MENU_MOVIE(6);

    private final int value;

    private NavigationDrawerMenuItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * parse is written as a switch, so a new constant needs a matching case here, or parse returns
     * null for its code. Callers must handle null, as for parse(0) or parse(10).
     */
    public static NavigationDrawerMenuItem parse(int n) {
        NavigationDrawerMenuItem navigationDrawerMenuItem = null;
        switch (n) {
            case 1:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_POPULAR;
                break;
            case 2:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_NEWS;
                break;
            case 3:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_EVENTS;
                break;
            case 4:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_PLACES;
                break;
            case 5:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_PHOTO;
                break;
			case 6:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_MOVIE;
                break;
            case 7:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_SETTINGS;
                break;
            case 8:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_ABOUT_PROGRAM;
                break;
            case 9:
                navigationDrawerMenuItem = NavigationDrawerMenuItem.MENU_USER;
                break;
            default:
                break;
        }
        return navigationDrawerMenuItem;
    }
}
