/*
 * A growable list of primitive doubles backed by an array that starts at 16 slots. Callers append
 * with add or place a value at a position with insert. binarySearch returns a value's index, or
 * its insertion point when the value is absent, provided the stored values are in ascending order.
 */
package bxr.util.array;

public class DoubleArrayList {
    private double[] arr;
    /**
     * Number of used slots; slots from len onward are spare capacity.
     */
    private int len;

    public DoubleArrayList () {
        arr = new double[16];
        len = 0;
    }

    public int size () {
        return len;
    }

    public double get(int pos) {
        if (pos >= len) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return arr[pos];
    }

    public void clear () {
        // Replaces the backing array instead of zeroing it, so capacity gained from growth is
        // released.
        arr = new double[16];
        len = 0;
    }

    public void insert (int pos, double val) {
        if (pos == len) {
            add(val);
            return;
        }
        ensureCapacity(len + 1);
        // Shifts entries pos..len-1 one slot right to open pos; ensureCapacity must run first so
        // the last entry has room to move.
        System.arraycopy(arr, pos, arr, pos + 1, len - pos);
        arr[pos] = val;
        len++;
    }

    public void add (double val) {
        ensureCapacity(len + 1);
        arr[len++] = val;
    }

    public int binarySearch (double val) {
        return binarySearch(val, 0, len);
    }

    // Returns the index of val, or -(insertionPoint + 1) if it is not present.
    public int binarySearch (double val, int from, int to) {
        if (from < 0) {
            throw new ArrayIndexOutOfBoundsException(from);
        }
        if (to > len) {
            throw new ArrayIndexOutOfBoundsException(to);
        }

        int low = from;
        int high = to - 1;

        while (low <= high) {
            int m = (low + high) / 2;
            double mVal = arr[m];
            if (mVal < val) {
                low = m + 1;
            } else if (mVal > val) {
                high = m - 1;
            } else {
                return m;
            }
        }
        // Example on 1, 3, 5 searching for 4: m=1 moves low to 2, m=2 moves high to 1, and -(2+1)
        // = -3 is returned.
        return -(low + 1);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > arr.length) {
            // Doubling makes repeated appends cheap; the 17th add grows 16 slots to 32.
            int newCapacity = 2 * arr.length;
            if (capacity > newCapacity) {
                newCapacity = capacity;
            }
            double[] newArr = new double[newCapacity];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            arr = newArr;
        }
    }
}
