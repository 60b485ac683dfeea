/*
 * Covers four small value helpers: HashBuilder's hash folding, TagNumber equality,
 * ByteCountingStream's byte count and bounds checks, and Config's builder with its read-only item
 * list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SmallHelpersTest {

    @Test
    public void hashBuilderFoldsEachValueLikeListHashCode() {
        // The built hash must equal List.hashCode for the same values, in which a null element
        // contributes 0.
        assertEquals(Arrays.asList("a", null, 7).hashCode(),
                new HashBuilder().append("a").append((Object) null).append(7).getHash());
        // For a single true the result is 31 × 1 + 1 = 32, so true folds in as 1.
        assertEquals(32, new HashBuilder().append(true).getHash());
    }

    @Test
    public void tagNumberIsEqualByValueOnly() {
        assertEquals(new TagNumber(1L << 40), new TagNumber(1L << 40));
        // The hash matches Long.hashCode of the value, yet a Long holding the same value is not
        // equal to the TagNumber.
        assertEquals(new TagNumber(1L << 40).hashCode(), Long.hashCode(1L << 40));
        assertNotEquals(new TagNumber(1), new TagNumber(2));
        assertNotEquals(new TagNumber(1), Long.valueOf(1));
    }

    @Test
    public void byteCountingStreamCountsAndChecksBounds() {
        ByteCountingStream stream = new ByteCountingStream();
        stream.write(1);
        stream.write(new byte[5]);
        stream.write(new byte[10], 2, 3);
        // The count is 1 + 5 + 3 = 9, because only the requested length of a slice counts and not
        // the size of its array.
        assertEquals(9, stream.getByteCount());
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(new byte[4], 3, 2));
        // An offset plus length running past the array end throws, including a length that would
        // overflow, and the count stays unchanged.
        assertThrows(IndexOutOfBoundsException.class, () -> stream.write(new byte[4], 1, Integer.MAX_VALUE));
        assertEquals(9, stream.getByteCount());
    }

    @Test
    public void configBuilderWrapsItsItemsReadOnly() {
        assertEquals("", Config.EMPTY.getName());
        assertTrue(Config.EMPTY.getItems().isEmpty());
        List<Object> items = new ArrayList<>(Arrays.asList("x"));
        Config config = Config.builder().name("n").items(items).build();
        assertEquals("n", config.getName());
        assertEquals(items, config.getItems());
        // getItems is read-only, so adding through it throws.
        assertThrows(UnsupportedOperationException.class, () -> config.getItems().add("y"));
    }
}
