/*
 * Resource proxy for an osmdroid location overlay that draws the order-location drawable as the
 * marker, scaled by the owning fragment's screen density.
 */
package ru.calbeto.taxi.driver.connected;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.calbeto.taxi.driver.maxima.org755.disp2.R;

class OrderIconProvider extends org.osmdroid.DefaultResourceProxyImpl {
    final MapFragment owner;

    int iconRes;

    /**
     * The fragment must already be attached, since the base constructor receives its activity;
     * MapFragment creates these in onCreateView.
     */
    OrderIconProvider(MapFragment ownerFragment) {
        super(ownerFragment.getActivity());
        owner = ownerFragment;
        iconRes = R.drawable.ic_order_location;
    }

    @Override
    public float getDisplayMetricsDensity() {
        return owner.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap getBitmap(org.osmdroid.ResourceProxy.bitmap xy) {
        // The requested bitmap kind is ignored, and each call decodes a new bitmap from the stored
        // drawable id.
        return BitmapFactory.decodeResource(owner.getResources(), iconRes);
    }
}
