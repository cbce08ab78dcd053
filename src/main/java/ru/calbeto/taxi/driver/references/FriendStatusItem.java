/*
 * Immutable value for one referred friend: all five fields are final and set once by the
 * constructor, and the getters return them unchanged; ReportPacket builds one for each field 0 of
 * packet 83.
 */
package ru.calbeto.taxi.driver.references;

/**
 * A referred friend: name, date, trips done of the planned count, whether the plan is completed.
 */
public class FriendStatusItem {
    final String name;
    /**
     * Raw value that ReportPacket reads from eight bytes at offset 4; no conversion is done here.
     */
    final long date;
    final int doneCount;
    final int planCount;
    final boolean completed;

    public FriendStatusItem(String name, long date, int doneCount, int planCount, boolean completed) {
        this.name = name;
        this.date = date;
        this.doneCount = doneCount;
        this.planCount = planCount;
        this.completed = completed;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public int getPlanCount() {
        return planCount;
    }

    public boolean isCompleted() {
        return completed;
    }
}
