/*
 * Appends to arrays that are filled from the front while the caller tracks how many slots are in
 * use. When the array is full it is replaced by a larger copy, so callers must keep the returned
 * array.
 */
package android.support.v7.content.res;

import java.lang.reflect.Array;

final class GrowingArrayUtils {
    private GrowingArrayUtils() {
    }

    /**
     * A capacity of 4 or less jumps to 8, and anything larger doubles; for example, 20 becomes 40.
     */
    public static int growSize(int currentSize) {
        if (currentSize <= 4) {
            return 8;
        }
        return currentSize * 2;
    }

    public static int[] append(int[] array, int currentSize, int element) {
        assert currentSize <= array.length;
        int[] newArray;
        if (currentSize + 1 > array.length) {
            newArray = new int[growSize(currentSize)];
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    public static Object[] append(Object[] array, int currentSize, Object element) {
        assert currentSize <= array.length;
        Object[] newArray;
        if (currentSize + 1 > array.length) {
            // The new array keeps the old one's component type, so an int[][] stays an int[][] and
            // the caller's cast back succeeds.
            newArray = (Object[]) Array.newInstance(array.getClass().getComponentType(), growSize(currentSize));
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }
}
