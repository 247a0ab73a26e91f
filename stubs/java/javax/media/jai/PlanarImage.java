/*
 * Stand-in for Java Advanced Imaging (JAI), written for solveZo from its callers; not JAI's code.
 * An image held whole in memory as a BufferedImage, with the position of its top-left corner.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;

public class PlanarImage {
    final BufferedImage image;
    final int minX;
    final int minY;

    PlanarImage(BufferedImage image, int minX, int minY) {
        this.image = image;
        this.minX = minX;
        this.minY = minY;
    }

    /** Only BufferedImages are wrapped: they are all that solveZo hands in. */
    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        return new PlanarImage((BufferedImage) image, 0, 0);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }

    /** The part of the image inside r, in the image's own coordinates; cm is not used (null at every caller). */
    public BufferedImage getAsBufferedImage(Rectangle r, ColorModel cm) {
        Rectangle part = r.intersection(bounds());
        return copy(image, part.width, part.height, minX - part.x, minY - part.y);
    }

    Rectangle bounds() {
        return new Rectangle(minX, minY, image.getWidth(), image.getHeight());
    }

    /** A new width x height image with like's colour model. */
    static BufferedImage blank(BufferedImage like, int width, int height) {
        ColorModel cm = like.getColorModel();
        return new BufferedImage(cm, cm.createCompatibleWritableRaster(width, height), cm.isAlphaPremultiplied(), null);
    }

    /** A width x height image with src's colour model, src's samples placed at (dx, dy). */
    static BufferedImage copy(BufferedImage src, int width, int height, int dx, int dy) {
        BufferedImage out = blank(src, width, height);
        out.getRaster().setRect(dx, dy, src.getRaster());
        return out;
    }
}
