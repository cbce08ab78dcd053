package ru.calbeto.taxi.driver.media;

/**
 * Dotted version number, e.g. "3.0.23"; parts that are missing or not numbers count as 0.
 */
public class AppVersion {
    public static final AppVersion UNKNOWN = new AppVersion("");

    final int[] parts;

    public AppVersion(String text) {
        String[] items = text == null || text.trim().length() == 0 ? new String[0] : text.trim().split("\\.");
        parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                parts[i] = Integer.parseInt(items[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    int part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    /**
     * Compares the first count parts: negative if a is older than b, 0 if equal, positive if newer.
     */
    static int compare(AppVersion a, AppVersion b, int count) {
        for (int i = 0; i < count; i++) {
            if (a.part(i) != b.part(i)) {
                return a.part(i) < b.part(i) ? -1 : 1;
            }
        }
        return 0;
    }

    public static int compare(AppVersion a, AppVersion b) {
        return compare(a, b, Math.max(a.parts.length, b.parts.length));
    }

    public static CompareResult compare(String a, String b, int count) {
        int result = compare(new AppVersion(a), new AppVersion(b), count);
        return result < 0 ? CompareResult.Less : result == 0 ? CompareResult.Equal : CompareResult.Greater;
    }
}
