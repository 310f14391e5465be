// Stand-in for com.sun.image.codec.jpeg.JPEGCodec, the JDK's JPEG codec removed after Java 6;
// its encoders write through javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
