package unnamed;

import java.io.OutputStream;

/** An `OutputStream` which writes nothing, but remembers how many bytes have been written to it */
public final class ByteCountingStream extends OutputStream {
    public long byteCount = 0;

    public long getByteCount() {
        return byteCount;
    }

    @Override
    public void write(int c) {
        byteCount += 1;
    }

    @Override
    public void write(byte[] buffer) {
        // Counts the whole array; a null buffer throws NullPointerException.
        byteCount += buffer.length;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        // The sum check catches int overflow: offset 1 with length Integer.MAX_VALUE sums
        // negative, which the check before it would let through.
        if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length
                || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        byteCount += length;
    }
}
