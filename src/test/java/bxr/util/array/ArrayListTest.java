/*
 * Checks that DoubleArrayList and IntegerArrayList work as sorted lists. Each value is inserted at
 * the slot that binarySearch reports for a miss. After that, get, size, binarySearch hits and
 * misses, clear and out-of-range get are asserted. The two tests are identical apart from the list
 * type.
 */
package bxr.util.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ArrayListTest {

    // Values 0, 2, ..., 78 in a scrambled order, so that inserts land at the front, middle and end.
    private static int value (int k) {
        // Since 17 and 40 share no factor, k*17 mod 40 visits 0..39 once each. For example, k = 1,
        // 2, 3 give 34, 68, 22.
        return 2 * ((k * 17) % 40);
    }

    @Test
    void doubleListKeepsSortedInsertsAndSearches () {
        DoubleArrayList list = new DoubleArrayList();
        for (int k = 0; k < 40; k++) {
            int pos = list.binarySearch(value(k));
            // Values are distinct, so every search must miss. -pos - 1 turns the miss back into
            // its insertion point, e.g. -1 becomes 0 on the empty list.
            assertEquals(-1, Integer.signum(pos));
            list.insert(-pos - 1, value(k));
        }
        assertEquals(40, list.size());
        for (int k = 0; k < 40; k++) {
            assertEquals(2 * k, list.get(k));
        }
        assertEquals(21, list.binarySearch(42));
        // 43 falls between index 21 (42) and index 22 (44), so the miss encodes insertion point
        // 22. 100 lies past all 40 values, giving insertion point 40, and on the cleared list 42
        // gives -(0 + 1).
        assertEquals(-(22 + 1), list.binarySearch(43));
        assertEquals(-(40 + 1), list.binarySearch(100));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(40));

        list.clear();
        assertEquals(0, list.size());
        assertEquals(-1, list.binarySearch(42));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(0));
    }

    @Test
    void integerListKeepsSortedInsertsAndSearches () {
        IntegerArrayList list = new IntegerArrayList();
        for (int k = 0; k < 40; k++) {
            int pos = list.binarySearch(value(k));
            assertEquals(-1, Integer.signum(pos));
            list.insert(-pos - 1, value(k));
        }
        assertEquals(40, list.size());
        for (int k = 0; k < 40; k++) {
            assertEquals(2 * k, list.get(k));
        }
        assertEquals(21, list.binarySearch(42));
        assertEquals(-(22 + 1), list.binarySearch(43));
        assertEquals(-(40 + 1), list.binarySearch(100));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(40));

        list.clear();
        assertEquals(0, list.size());
        assertEquals(-1, list.binarySearch(42));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> list.get(0));
    }
}
