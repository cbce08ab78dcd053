package ru.calbeto.taxi.driver.ui;

/**
 * One command of a screen or one cell of a grid: command id, caption and the values its cell
 * shows.
 */
public class MenuEntry {
    public int id;
    public int parentId;
    public String title;
    public String subtitle;
    public int order;
    public int iconResId;
    public int status;
    public int count;
    public int minCount;

    public MenuEntry(int id, String title, int order) {
        this(id, 0, title, order);
    }

    public MenuEntry(int id, int parentId, String title, int order) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.order = order;
    }

    public MenuEntry(int id, int parentId, String title, String subtitle, int status) {
        this(id, parentId, title, 0);
        this.subtitle = subtitle;
        this.status = status;
    }
}
