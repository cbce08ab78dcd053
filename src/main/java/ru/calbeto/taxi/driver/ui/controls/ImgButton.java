/*
 * Plain Button whose setDrawable places one drawable resource above the text and clears any left,
 * right or bottom drawables.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with an icon above its text.
 */
public class ImgButton extends Button {

    public ImgButton(Context context) {
        super(context);
    }

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int resId) {
        // Passing 0 removes the top drawable as well.
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
