/*
 * Builds a 64×48 gradient picture in memory and encodes it as JPEG bytes with ImageIO, for use as
 * a face upload.
 */
package com.jaldano.and_drivingsystem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

/** A small real JPEG, made with the JDK, for face uploads. */
public final class TestImages {
    /**
     * Holds only a static helper; it is never instantiated.
     */
    private TestImages() {
    }

    public static byte[] jpeg() {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 48; y++) {
                    // Red rises with x (x*4, 0 to 252), green rises with y (y*5, 0 to 235), and
                    // blue is fixed at 0x80. For example, pixel (10, 2) is 0x280A80.
                    image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            // Any encoding failure becomes an AssertionError, so the calling test fails instead of
            // having to declare IOException.
            throw new AssertionError(e);
        }
    }
}
