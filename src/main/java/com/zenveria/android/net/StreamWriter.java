package com.zenveria.android.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple thread that writes a byte array to an OutputStream and closes the stream afterwards.
 */
class StreamWriter extends Thread {
    OutputStream stream;
    byte[] data;

    @Override
    public void run() {
        try {
            try {
                stream.write(data);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
