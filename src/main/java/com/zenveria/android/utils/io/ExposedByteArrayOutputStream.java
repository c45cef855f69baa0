/*
 * Gives direct access to the internal buffer; only its first size() bytes hold data, and
 * toInputStream reads just those bytes without copying them.
 */
package com.zenveria.android.utils.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] getBuffer() { return buf; }
    public ByteArrayInputStream toInputStream() {
        return new ByteArrayInputStream(getBuffer(), 0, size());
    }
}
