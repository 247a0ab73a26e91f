/*
 * Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), written for solveZo; not Sun's
 * code. Holds the quality that JPEGImageEncoder writes with.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    float quality = 0.75f;

    /** forceBaseline is not used: ImageIO writes baseline JPEGs. */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
