package solveZo.filters;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Turns a monochrome image into a transparent one painted in a single colour: the background
 * colour becomes fully transparent and every other pixel becomes the fore colour, as opaque as
 * the pixel is far from the background (the gray pixels of a zoomed-out area give part-transparent
 * fore colour).
 */
public class MonoTiffToTransparentFilter {
    private final Color bgColor;
    private final Color foreColor;
    private final boolean invert;
    private final float contrast;

    /**
     * @param invert   when true, the background pixels are the painted ones and the others turn
     *                 transparent
     * @param contrast 0 leaves the opacity as it is; a positive value pushes it away from the
     *                 middle toward none or full
     */
    public MonoTiffToTransparentFilter(Color bgColor, Color foreColor, boolean invert, float contrast) {
        this.bgColor = bgColor;
        this.foreColor = foreColor;
        this.invert = invert;
        this.contrast = contrast;
    }

    /** Returns a TYPE_INT_ARGB image of src's size: dst when given, else a new one. */
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        if (dst == null) {
            dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }
        int bg = bgColor.getRGB() & 0xFFFFFF;
        int fore = foreColor.getRGB() & 0xFFFFFF;
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int rgb = src.getRGB(x, y) & 0xFFFFFF;
                double alpha = rgb == bg ? 0 : Math.max(0, Math.min(1, (distance(rgb, bg) - 0.5) * (1 + contrast) + 0.5));
                if (invert) {
                    alpha = 1 - alpha;
                }
                dst.setRGB(x, y, (int) Math.round(alpha * 255) << 24 | fore);
            }
        }
        return dst;
    }

    /** 0 at the background colour, 1 at the far end of the channel that differs most. */
    private static double distance(int rgb, int bg) {
        double most = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (rgb >> shift) & 0xFF, b = (bg >> shift) & 0xFF;
            most = Math.max(most, Math.abs(c - b) / (double) Math.max(b, 255 - b));
        }
        return most;
    }
}
