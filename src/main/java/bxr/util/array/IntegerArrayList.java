/*
 * The int counterpart of DoubleArrayList: a growable array of primitive ints with append,
 * positional insert and a binary search that assumes the values are in ascending order.
 */
package bxr.util.array;

public class IntegerArrayList {
    private int[] arr;
    /**
     * Number of stored values; slots from len onward are unused capacity.
     */
    private int len;

    public IntegerArrayList () {
        arr = new int[16];
        len = 0;
    }

    public int size () {
        return len;
    }

    public int get(int pos) {
        if (pos >= len) {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return arr[pos];
    }

    public void clear () {
        arr = new int[16];
        len = 0;
    }

    public void insert (int pos, int val) {
        // At the end there is nothing to shift, so the plain append is used.
        if (pos == len) {
            add(val);
            return;
        }
        ensureCapacity(len + 1);
        // Moves entries pos..len-1 up one slot; ensureCapacity has already made room for the last
        // one.
        System.arraycopy(arr, pos, arr, pos + 1, len - pos);
        arr[pos] = val;
        len++;
    }

    public void add (int val) {
        ensureCapacity(len + 1);
        arr[len++] = val;
    }

    public int binarySearch (int val) {
        return binarySearch(val, 0, len);
    }

    // Returns the index of val, or -(insertionPoint + 1) if it is not present.
    public int binarySearch (int val, int from, int to) {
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
            int mVal = arr[m];
            if (mVal < val) {
                low = m + 1;
            } else if (mVal > val) {
                high = m - 1;
            } else {
                return m;
            }
        }
        // low is where val would go to keep the order, offset by one so that insertion point 0
        // still gives a negative result.
        return -(low + 1);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > arr.length) {
            // Grows to twice the current length, or to the requested capacity if that is larger;
            // since callers request len + 1, a full 16-slot array becomes 32.
            int newCapacity = 2 * arr.length;
            if (capacity > newCapacity) {
                newCapacity = capacity;
            }
            int[] newArr = new int[newCapacity];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            arr = newArr;
        }
    }
}
