/*
 * Builds plain HTTP addresses for the photo calls by formatting host, port and ids into fixed
 * paths.
 */
package ru.calbeto.taxi.driver.request;

import ru.calbeto.taxi.driver.ServerConfig;

/**
 * Addresses of the photo calls of the driver API on the dispatch server.
 */
public final class RequestUrls {
    public static String photoUploadUrl(String host, String port, String driverId) {
        return String.format("http://%s:%s/driverapi/photo/upload?id=%s", host, port, driverId);
    }

    public static String photoDownloadUrl(String host, String port, String driverId) {
        return String.format("http://%s:%s/driverapi/photo/download?id=%s", host, port, driverId);
    }

    /**
     * Unlike the other two, takes host and port from the static ServerConfig fields at call time;
     * inspection 7, index 2 gives .../inspection/upload?id=7&index=2.
     */
    public static String photoUpload(long inspectionId, int index) {
        return String.format("http://%s:%s/driverapi/inspection/upload?id=%d&index=%d",
                ServerConfig.serverHost, ServerConfig.httpPort, inspectionId, index);
    }
}
