package ru.calbeto.location;

/**
 * Checks for a stale fix (see GpsTracker.resetStaleFix).
 */
class PositionChecker implements Runnable {

    @Override
    public void run() {
        GpsTracker.getInstance().resetStaleFix();
    }
}
