/*
 * Listener for an async request whose response carries a version string that decides whether logon
 * goes ahead. A non-empty version for which AppVersion.compare("4.0", version, 2) is not Less ends
 * the connection attempt and posts a privacy-policy error. Every other outcome, including parse
 * exceptions and request errors, falls through to sendLogon.
 */
package ru.calbeto.taxi.driver.service;

import ru.calbeto.observer.BusMessage;
import ru.calbeto.observer.PositionObserver;
import ru.calbeto.taxi.driver.response.VersionResponse;
import ru.calbeto.taxi.driver.media.AppVersion;
import ru.calbeto.taxi.driver.media.CompareResult;
import ru.calbeto.taxi.driver.media.Logger;
import ru.calbeto.taxi.driver.media.TextFormat;
import ru.calbeto.taxi.driver.maxima.org755.disp2.R;
import ru.calbeto.utils.async.request.AsyncRequest;
import ru.calbeto.utils.async.request.AsyncRequestListener;

/**
 * Callback проверки политики конфиденциальности.
 */
class PolicyCheckCallback implements AsyncRequestListener {

    private final TaxiService service;

    PolicyCheckCallback(TaxiService service) {
        this.service = service;
    }

    @Override
    public void onComplete(AsyncRequest request) {
        try {
            VersionResponse vr = new VersionResponse(request.getResponse());

            // vr cannot be null right after a constructor call, so the version text and the
            // comparison alone pick the branch.
            if (vr != null && !TextFormat.isEmptyText(vr.getVersion())
                    && AppVersion.compare("4.0", vr.getVersion(), 2) != CompareResult.Less) {
                // This branch never calls sendLogon, so the logon sequence stops here.
                service.instanceInfoRequested = false;
                service.endLongOperation();
                service.abortConnecting();
                service.postMessage(new BusMessage(14, null));
                service.postObserver(new PositionObserver(
                        service.getString(R.string.error_privacy_policy),
                        0, "", 0));

            } else {
                service.sendLogon();
            }
        } catch (Exception e) {
            Logger.log(e);
            // A failed parse or comparison still proceeds to logon, so an exception here never
            // blocks logon.
            service.sendLogon();
        }
    }

    @Override
    public void onError(AsyncRequest request, String error) {
        service.sendLogon();
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
