/*
 * Stand-in for JAI's codec package, written for solveZo; not JAI's code.
 * How JAI.create("encode", image, out, "PNG", param) writes the PNG.
 */
package com.sun.media.jai.codec;

public abstract class PNGEncodeParam {

    /** A colour PNG; the pixels of the transparent RGB become fully transparent. */
    public static class RGB extends PNGEncodeParam {
        private int[] transparentRGB;

        public void setTransparentRGB(int[] transparentRGB) {
            this.transparentRGB = transparentRGB;
        }

        public int[] getTransparentRGB() {
            return transparentRGB;
        }
    }

    /** A palette PNG: the image's pixel values index the palette, given as r,g,b triples. */
    public static class Palette extends PNGEncodeParam {
        private int bitDepth = 8;
        private int[] palette;
        private byte[] paletteTransparency;

        public void setBitDepth(int bitDepth) {
            this.bitDepth = bitDepth;
        }

        public int getBitDepth() {
            return bitDepth;
        }

        public void setPalette(int[] palette) {
            this.palette = palette;
        }

        public int[] getPalette() {
            return palette;
        }

        /** One alpha a palette entry; the entries beyond are opaque. */
        public void setPaletteTransparency(byte[] paletteTransparency) {
            this.paletteTransparency = paletteTransparency;
        }

        public byte[] getPaletteTransparency() {
            return paletteTransparency;
        }
    }
}
