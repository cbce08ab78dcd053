/*
 * Carries a permission request over the bus as code 59: the permissions that are required, a
 * rationale text, and further permissions that are optional.
 */
package ru.calbeto.observer;

/**
 * Bus message 59: asks the open screen to obtain the given permissions.
 */
public class PermissionRequest extends BusMessage {
    /**
     * A PermissionResult carries a requestCode field too, so the answer can be matched to this
     * request.
     */
    public int requestCode;
    public String[] permissions;
    public String rationale;
    public String[] optionalPermissions;

    public PermissionRequest(int requestCode, String[] permissions, String rationale, String[] optionalPermissions) {
        super(59);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.rationale = rationale;
        this.optionalPermissions = optionalPermissions;
    }
}
