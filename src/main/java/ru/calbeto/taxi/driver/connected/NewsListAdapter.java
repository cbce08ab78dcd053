/*
 * Shows each Notice in the list as a news row with its text and date. It uses the inflater passed
 * in rather than getting its own.
 */
package ru.calbeto.taxi.driver.connected;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.app.Notice;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

class NewsListAdapter extends ArrayAdapter {
    final DriverInfoFragment owner;
    LayoutInflater inflater;

    public NewsListAdapter(DriverInfoFragment owner, Context context, LayoutInflater inflater, List objects) {
        super(context, R.layout.list_item_news_info, objects);
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newsView;
        // A new row is inflated against parent without being attached to it, and a recycled row is
        // reused as is. Both text views are overwritten on every bind.
        if (convertView == null) {
            newsView = inflater.inflate(R.layout.list_item_news_info, parent, false);
        }
        else {
            newsView = convertView;
        }

        // Every object in the list must be a Notice, or the cast throws.
        Notice news = (Notice) getItem(position);

        ((TextView) newsView.findViewById(R.id.content)).setText(news.getText());
        ((TextView) newsView.findViewById(R.id.time)).setText(news.getDate());

        return newsView;
    }
}
