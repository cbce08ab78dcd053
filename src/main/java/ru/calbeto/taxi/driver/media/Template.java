/*
 * Holds server text whose HTML markup render turns into styled text through Html.fromHtml.
 */
package ru.calbeto.taxi.driver.media;

import android.text.Html;

/**
 * Server text with HTML markup.
 */
public class Template {
    final String text;

    public Template(String text) {
        this.text = text;
    }

    public CharSequence render() {
        return Html.fromHtml(text);
    }
}
