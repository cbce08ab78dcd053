/*
 * Panel of view type 6 with a title and two buttons, left and right, each with its own text and
 * click listener. Its command entries are fixed at construction, with ids -1 and -2 carrying the
 * texts given then, so later changes to leftText or rightText do not reach them.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;
import android.view.View;

import java.util.Vector;

public class DualButtonPanel extends CustomizableContentPanel {
    public String title;
    public String leftText;
    public View.OnClickListener leftListener;
    public String rightText;
    public View.OnClickListener rightListener;

    Vector buttons;

    public DualButtonPanel(String name, String title, String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
        super(0, (byte) 0, 0, name, null, "", null, null, 0, null, false);
        viewType = 6;
        this.title = title;
        this.leftText = leftText;
        this.leftListener = leftListener;
        this.rightText = rightText;
        this.rightListener = rightListener;
        this.buttons = new Vector();
        this.buttons.add(new MenuEntry(-1, leftText, 0));
        this.buttons.add(new MenuEntry(-2, rightText, 0));
    }

    @Override
    public Vector buildItems(Context context) {
        return buttons;
    }
}
