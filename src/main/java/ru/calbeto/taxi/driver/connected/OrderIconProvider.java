package ru.calbeto.taxi.driver.connected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

class OrderIconProvider implements org.osmdroid.b_2 {
    final MapFragment owner;

    int iconRes;

    OrderIconProvider(MapFragment ownerFragment) {
        owner = ownerFragment;
        iconRes = R.drawable.ic_order_location;
    }

    @Override
    public float a() {
        return owner.l().getDisplayMetrics().density;
    }

    @Override
    public Bitmap a(org.osmdroid.c_2 xy) {
        return BitmapFactory.decodeResource(owner.l(), iconRes);
    }
}
