// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, the JDK's JPEG encoder removed after
// Java 6; writes the image as JPEG (quality 0.75, the default of both) through javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {

    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    /** Writes image to the stream; an image with alpha is first drawn onto plain RGB. */
    public void encode(BufferedImage image) throws IOException {
        BufferedImage rgb = image;
        if (image.getColorModel().hasAlpha()) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = rgb.createGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
        if (!ImageIO.write(rgb, "jpeg", out)) {
            throw new IOException("No JPEG writer for image type " + image.getType());
        }
    }
}
