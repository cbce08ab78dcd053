/*
 * Returns the outcome of a permission request over the bus as code 60, with the request code, the
 * permissions and their grant results.
 */
package ru.calbeto.observer;

/**
 * Bus message 60: the answer to a PermissionRequest.
 */
public class PermissionResult extends BusMessage {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;

    public PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super(60);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
