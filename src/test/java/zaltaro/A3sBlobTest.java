/*
 * Round-trips values through A3sBlob: a writer blob with no extension is filled, then a reader
 * blob built from its bytes must give the same values back in the same order. Further tests pin
 * the big-endian byte layout and local-time handling of times. They also cover the type bits of
 * packed floats, the header sizes of binary lengths, the bounds of Seek, and the IOException each
 * mode raises for the other mode's calls.
 */
package zaltaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.sql.Time;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class A3sBlobTest {
    /**
     * The first written value lands at byte 0, as the layout check below relies on.
     */
    private static A3sBlob writer() {
        return new A3sBlob(A3sBlob.A3S_BLOB_NO_EXTENSION);
    }

    /**
     * Starts reading at the first byte, so reads must follow the order of the writes.
     */
    private static A3sBlob reader(A3sBlob written) {
        return new A3sBlob(written.GetBytes());
    }

    @Test
    public void valuesReadBackAsWrittenBigEndian() throws Exception {
        A3sBlob blob = writer();
        blob.WriteByte((byte) -2);
        blob.WriteChar('Z');
        blob.WriteShort((short) -3);
        // Both the top and the bottom bit are set, so byte order shows in the first and last byte
        // of the int.
        blob.WriteInt(0x80000001);
        blob.WriteLong(0x8000000000000002L);
        blob.StringPack("h\u00e9llo");
        blob.AnsiStringPack("plain");
        // The deprecated constructor takes years since 1900 and a zero-based month; only year,
        // month and day are checked back.
        blob.WriteDate(new Date(126, 11, 16));
        blob.WriteChar('\u00e9');
        // Only the first eight bytes are pinned: the byte, 'Z' in a single byte, -3 as FF FD, then
        // the int starting with 0x80, proving big-endian order.
        assertArrayEquals(new byte[] {-2, 'Z', (byte) 0xFF, (byte) 0xFD, (byte) 0x80, 0, 0, 1}, java.util.Arrays.copyOf(blob.GetBytes(), 8));

        A3sBlob read = reader(blob);
        assertEquals(-2, read.ReadByte());
        assertEquals('Z', read.ReadChar());
        assertEquals(-3, read.ReadShort());
        assertEquals(0x80000001, read.ReadInt());
        assertEquals(0x8000000000000002L, read.ReadLong());
        assertEquals("h\u00e9llo", read.StringUnpack());
        assertEquals("plain", read.AnsiStringUnpack());
        Date date = read.ReadDate();
        assertEquals(126, date.getYear());
        assertEquals(11, date.getMonth());
        assertEquals(16, date.getDate());
        assertEquals('\u00e9', read.ReadChar());
        // Nothing left over proves every read consumed exactly what its write produced, strings
        // and date included.
        assertEquals(0, read.GetRemaining());
    }

    @Test
    public void timesReadBackAsTheLocalTimeOfDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Runs under a non-UTC default zone so the hour checks depend on local-time handling;
        // finally restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            A3sBlob blob = writer();
            blob.WriteTime(new Time(10, 30, 0));
            blob.WriteDateTime(new Date(126, 11, 16, 18, 45, 0));
            A3sBlob read = reader(blob);
            Time time = read.ReadTime();
            assertEquals(10, time.getHours());
            assertEquals(30, time.getMinutes());
            Date date = read.ReadDateTime();
            assertEquals(16, date.getDate());
            assertEquals(18, date.getHours());
            assertEquals(45, date.getMinutes());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void floatsTakeTheTypeOfTheirIntegerPartAndKeepTheSign() throws Exception {
        // type in bits 28-30: 7 for |x| < 1, then 6 down to 1 as the integer part grows
        float[] values = {0.25f, -0.5f, 2.5f, -15.75f, 200.5f, 4000.25f, 60000.5f, 1000000.5f, 10000000f, -100000000f};
        // The last value reaches type 0, one step past the 1 that the comment's scale ends on.
        int[] types = {7, 7, 6, 6, 5, 4, 3, 2, 1, 0};
        A3sBlob blob = writer();
        for (int i = 0; i < values.length; i++) {
            byte[] packed = A3sBlob.floatPack(values[i]);
            // Bits 4-6 of the first byte are bits 28-30 of the packed word when it is stored
            // big-endian.
            assertEquals(values[i] + "", types[i], (packed[0] >>> 4) & 0x7);
            assertEquals(values[i] < 0, (packed[0] & 0x80) != 0);
            blob.WriteFloat(values[i]);
        }
        // The first byte is 0x62, so (0x62 >>> 4) & 7 gives type 6, and bit 7 is clear for a
        // positive value.
        assertArrayEquals(new byte[] {0x62, (byte) 0x80, 0, 0}, A3sBlob.floatPack(2.5f));
        A3sBlob read = reader(blob);
        // The tolerance grows with size: for -100000000 it is 100.000001, for 0.25 about
        // 0.00000125.
        for (float value : values) assertEquals(value, read.ReadFloat(), Math.abs(value) * 1e-6 + 1e-6);
    }

    @Test
    public void binaryLengthsUseOneTwoOrFourByteHeadersBelowStrictLimits() throws Exception {
        // 126 and 16382 are the largest sizes that keep a one-byte and a two-byte header; one more
        // moves to the next header size.
        int[] sizes = {0, 126, 127, 16382, 16383};
        int[] headers = {1, 1, 2, 2, 4};
        for (int i = 0; i < sizes.length; i++) {
            A3sBlob blob = writer();
            byte[] data = new byte[sizes[i]];
            java.util.Arrays.fill(data, (byte) 7);
            blob.WriteBinary(data);
            // For example, 16383 bytes of data plus a four-byte header give 16387.
            assertEquals(sizes[i] + "", sizes[i] + headers[i], blob.GetBytes().length);
            byte[] back = reader(blob).ReadBinary();
            // An empty binary reads back as null, not as an empty array.
            if (sizes[i] == 0) assertNull(back); else assertArrayEquals(data, back);
        }
        // A blob holding only 0x80 unpacks to an empty string rather than throwing.
        assertEquals("", new A3sBlob(new byte[] {(byte) 0x80}).StringUnpack());
        // no flag bit: nothing read, position kept
        A3sBlob none = new A3sBlob(new byte[] {0x10, 1});
        assertNull(none.ReadBinary());
        assertEquals(0, none.GetPosition());
    }

    @Test
    public void aLengthPastTheEndIsRefused() {
        try {
            // The header announces a length past the two bytes that follow, so ReadBinary throws
            // instead of returning a short array.
            new A3sBlob(new byte[] {(byte) 0x85, 1, 2}).ReadBinary();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void seekStaysWithinTheBuffer() throws Exception {
        A3sBlob blob = new A3sBlob(new byte[] {1, 2, 3, 4});
        // Seeking to exactly the size is allowed and leaves nothing to read.
        blob.Seek(4, A3sBlob.A3S_BLOB_SEEK_FROMBEGIN);
        assertEquals(0, blob.GetRemaining());
        // Counts back from the end: 1 from the end of four bytes lands on index 3, which holds 4.
        blob.Seek(1, A3sBlob.A3S_BLOB_SEEK_FROMEND);
        assertEquals(4, blob.ReadByte());
        // Reading moved the position to 4; -2 goes back to index 2, which holds 3.
        blob.Seek(-2, A3sBlob.A3S_BLOB_SEEK_FROMCURRENT);
        assertEquals(3, blob.ReadByte());
        // The position is now 3, so 5 from the start, 3 + 2 and 4 - 5 all leave the range 0 to 4.
        for (int[] bad : new int[][] {{5, A3sBlob.A3S_BLOB_SEEK_FROMBEGIN}, {2, A3sBlob.A3S_BLOB_SEEK_FROMCURRENT}, {5, A3sBlob.A3S_BLOB_SEEK_FROMEND}}) {
            try {
                blob.Seek(bad[0], bad[1]);
                fail("seek " + bad[0] + " from " + bad[1]);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void eachBlobRefusesTheOtherModesCalls() throws Exception {
        // Built with extension and count, the write blob already holds an int 1 and the string
        // belsato before anything else is written, as the reader shows.
        A3sBlob written = new A3sBlob(A3sBlob.A3S_BLOB_EXTENSION_AND_COUNT);
        A3sBlob read = reader(written);
        assertEquals(1, read.ReadInt());
        assertEquals("belsato", read.StringUnpack());
        // A write blob refuses reads, GetRemaining and seeks, and a read blob refuses writes, each
        // with an IOException.
        for (Runnable call : new Runnable[] {
                () -> check(() -> written.ReadByte()), () -> check(() -> written.GetRemaining()),
                () -> check(() -> written.Seek(0, A3sBlob.A3S_BLOB_SEEK_FROMBEGIN)),
                () -> check(() -> read.WriteByte((byte) 1)), () -> check(() -> read.StringPack("x"))}) {
            call.run();
        }
    }

    /**
     * Runnable cannot throw checked exceptions, so this interface lets check wrap calls that
     * declare IOException.
     */
    private interface Call {
        void run() throws IOException;
    }

    /**
     * Passes only on IOException; the AssertionError from fail, or any other unchecked exception,
     * propagates and fails the test.
     */
    private static void check(Call call) {
        try {
            call.run();
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
