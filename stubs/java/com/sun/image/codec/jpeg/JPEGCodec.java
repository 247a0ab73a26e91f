/*
 * Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), written for solveZo from
 * SunJpegWriter's calls; not Sun's code. It hands the work on to the JDK's ImageIO JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {
    private JPEGCodec() {
    }

    /** The image is not looked at: the parameters start at quality 0.75. */
    public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
