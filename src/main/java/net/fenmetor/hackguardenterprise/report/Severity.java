/*
 * Orders five severity levels by the integers 0 to 4 and compares a level with plain ints, such as
 * the SEVERITY values stored in result events.
 */
package net.fenmetor.hackguardenterprise.report;

public enum Severity {

    INFO(0), LOW(1), MEDIUM(2), HIGH(3), CRITICAL(4);

    private int level;

    private Severity(int value) {
        this.level = value;
    }

    public static Severity fromValue(int value) {
        for (Severity severity: values()) {
            if (severity.getValue() == value) {
                return severity;
            }
        }
        // Any int outside 0 to 4 gives null.
        return null;
    }

    public boolean isGreaterThan(int otherLevel) {
        return this.level > otherLevel;
    }

    public boolean isAtMost(int otherLevel) {
        return this.level <= otherLevel;
    }

    public boolean isBelow(int otherLevel) {
        return this.level < otherLevel;
    }

    public int getValue() {
        return level;
    }

}
