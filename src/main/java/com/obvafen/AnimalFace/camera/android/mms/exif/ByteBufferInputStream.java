/*
 * Reads a ByteBuffer as an InputStream. Each read moves the buffer's position forward, and reads
 * return -1 once nothing remains.
 */
package com.obvafen.AnimalFace.camera.android.mms.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {

    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
	public int read() {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        // Masking keeps the result in 0 to 255, so a 0xFF byte is never mistaken for the -1 end
        // marker.
        return mBuf.get() & 0xFF;
    }

    @Override
	public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        // Clamping to remaining() keeps get from underflowing, so a read near the end returns
        // fewer bytes than asked.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
