/*
 * Callbacks for step progress and for photo paths that are selected or rejected.
 */
package ru.calbeto.taxi.driver.app;

public interface PhotoCallback {
    void onStepChanged(int step, int total);

    void onPhotosSelected(String[] paths, int index, int count);

    void onPhotosRejected(String[] paths, int index, int count);
}
