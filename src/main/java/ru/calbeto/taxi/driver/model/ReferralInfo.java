/*
 * Holds the friend-invitation data passed around as one object: the SMS text and the Vector of
 * statuses, both returned exactly as given.
 */
package ru.calbeto.taxi.driver.model;

import java.util.Vector;

/**
 * Данные приглашения друзей (текст SMS, статусы приглашённых - references.FriendStatusItem).
 */
public class ReferralInfo {
    final String smsText;
    final Vector friendStatuses;

    public ReferralInfo(String smsText, Vector friendStatuses) {
        this.smsText = smsText;
        this.friendStatuses = friendStatuses;
    }

    public String getSmsText() {
        return smsText;
    }

    public Vector getFriendStatuses() {
        return friendStatuses;
    }
}
