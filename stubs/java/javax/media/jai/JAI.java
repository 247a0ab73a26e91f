/*
 * Stand-in for Java Advanced Imaging (JAI), written for solveZo from its callers; not JAI's code.
 * Runs the operations that TiffReader and DwgToBmp ask for at once, on ImageIO and Java2D.
 * Images are held whole in memory, so a very large zoom-in needs memory to match.
 */
package javax.media.jai;

import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Runs each requested operation at once on Java2D and ImageIO and returns a RenderedOp that
 * already holds the finished pixels, unlike JAI, whose operation chains are rendered on demand;
 * the overloads with sources and plain parameters only pack them into a ParameterBlock for the
 * overload that dispatches by name.
 */
public final class JAI {

    private JAI() {
    }

    public static RenderedOp create(String name, Object source) {
        return create(name, new ParameterBlock().addSource(source));
    }

    public static RenderedOp create(String name, Object source0, Object source1) {
        return create(name, new ParameterBlock().addSource(source0).addSource(source1));
    }

    public static RenderedOp create(String name, Object source, Object p0, Object p1, Object p2) {
        return create(name, new ParameterBlock().addSource(source).add(p0).add(p1).add(p2));
    }

    /** An unknown operation or an unreadable input throws IllegalArgumentException. */
    public static RenderedOp create(String name, ParameterBlock pb) {
        try {
            switch (name) {
                case "fileload":
                    return new RenderedOp(read(ImageIO.read(new File((String) pb.getSource(0))), pb), 0, 0);
                case "BMP":
                    return new RenderedOp(read(ImageIO.read((InputStream) pb.getSource(0)), pb), 0, 0);
                case "scale":
                    // Only the two scale factors are read: the translation and interpolation
                    // parameters that JAI's scale takes are ignored, and sampling is always
                    // nearest neighbour.
                    return scale(source(pb, 0), pb.getFloatParameter(0), pb.getFloatParameter(1));
                case "SubsampleBinaryToGray":
                    return subsample(source(pb, 0), pb.getFloatParameter(0), pb.getFloatParameter(1));
                case "translate":
                    PlanarImage s = source(pb, 0);
                    // Fractional offsets are rounded to whole pixels in this stub, where JAI would
                    // interpolate between pixels.
                    return new RenderedOp(s.image, s.minX + Math.round(pb.getFloatParameter(0)),
                            s.minY + Math.round(pb.getFloatParameter(1)));
                case "border":
                    return border(source(pb, 0), pb.getIntParameter(0), pb.getIntParameter(1), pb.getIntParameter(2),
                            pb.getIntParameter(3), (BorderExtenderConstant) pb.getObjectParameter(4));
                case "Overlay":
                case "or":
                case "and":
                    return combine(name, source(pb, 0), source(pb, 1));
                case "encode":
                    BufferedImage image = source(pb, 0).image;
                    // The format name in parameter 1 is ignored and a PNG is always written,
                    // unlike JAI's encode, which writes the format it is given.
                    encodePng(image, (OutputStream) pb.getObjectParameter(0), pb.getObjectParameter(2));
                    return new RenderedOp(image, 0, 0);
                default:
                    throw new IllegalArgumentException("unknown operation " + name);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    private static BufferedImage read(BufferedImage image, ParameterBlock pb) {
        if (image == null) {
            throw new IllegalArgumentException("not an image: " + pb.getSource(0));
        }
        return image;
    }

    private static PlanarImage source(ParameterBlock pb, int index) {
        Object source = pb.getSource(index);
        return source instanceof PlanarImage ? (PlanarImage) source : PlanarImage.wrapRenderedImage((RenderedImage) source);
    }

    /** Nearest neighbour; the colour model stays, so a bilevel image stays bilevel. */
    private static RenderedOp scale(PlanarImage s, double xScale, double yScale) {
        int width = (int) Math.round(s.getWidth() * xScale);
        int height = (int) Math.round(s.getHeight() * yScale);
        BufferedImage out = PlanarImage.blank(s.image, width, height);
        Raster from = s.image.getRaster();
        WritableRaster to = out.getRaster();
        Object pixel = null;
        for (int y = 0; y < height; y++) {
            int sy = Math.min((int) (y / yScale), s.getHeight() - 1);
            for (int x = 0; x < width; x++) {
                pixel = from.getDataElements(Math.min((int) (x / xScale), s.getWidth() - 1), sy, pixel);
                to.setDataElements(x, y, pixel);
            }
        }
        return new RenderedOp(out, (int) Math.round(s.minX * xScale), (int) Math.round(s.minY * yScale));
    }

    /**
     * Each output pixel is the 8-bit gray average of the source pixels it covers (white paper stays
     * white). As in JAI, the source must be bilevel.
     */
    private static RenderedOp subsample(PlanarImage s, double xScale, double yScale) {
        if (s.getColorModel().getPixelSize() != 1) {
            throw new IllegalArgumentException("SubsampleBinaryToGray: the source is not bilevel");
        }
        int width = Math.max(1, (int) Math.round(s.getWidth() * xScale));
        int height = Math.max(1, (int) Math.round(s.getHeight() * yScale));
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < height; y++) {
            int y0 = Math.min((int) (y / yScale), s.getHeight() - 1);
            int y1 = Math.max(y0 + 1, Math.min((int) ((y + 1) / yScale), s.getHeight()));
            for (int x = 0; x < width; x++) {
                int x0 = Math.min((int) (x / xScale), s.getWidth() - 1);
                int x1 = Math.max(x0 + 1, Math.min((int) ((x + 1) / xScale), s.getWidth()));
                long r = 0, g = 0, b = 0;
                for (int sy = y0; sy < y1; sy++) {
                    for (int sx = x0; sx < x1; sx++) {
                        int rgb = s.image.getRGB(sx, sy);
                        r += (rgb >> 16) & 0xFF;
                        g += (rgb >> 8) & 0xFF;
                        b += rgb & 0xFF;
                    }
                }
                long n = (long) (y1 - y0) * (x1 - x0);
                out.setRGB(x, y, (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n));
            }
        }
        return new RenderedOp(out, (int) Math.round(s.minX * xScale), (int) Math.round(s.minY * yScale));
    }

    private static RenderedOp border(PlanarImage s, int left, int right, int top, int bottom, BorderExtenderConstant extender) {
        int width = s.getWidth() + left + right;
        int height = s.getHeight() + top + bottom;
        BufferedImage out = PlanarImage.blank(s.image, width, height);
        WritableRaster to = out.getRaster();
        int[] fill = new int[width * height];
        for (int band = 0; band < to.getNumBands(); band++) {
            Arrays.fill(fill, (int) extender.constants[Math.min(band, extender.constants.length - 1)]);
            to.setSamples(0, 0, width, height, band, fill);
        }
        to.setRect(left, top, s.image.getRaster());
        return new RenderedOp(out, s.minX - left, s.minY - top);
    }

    /**
     * source0's bounds and colour model; where source1 covers them, "Overlay" takes source1's
     * colour, "or" and "and" combine the two samples bitwise, band by band.
     */
    private static RenderedOp combine(String name, PlanarImage s0, PlanarImage s1) {
        BufferedImage out = PlanarImage.copy(s0.image, s0.getWidth(), s0.getHeight(), 0, 0);
        WritableRaster to = out.getRaster();
        Raster other = s1.image.getRaster();
        Rectangle both = s0.bounds().intersection(s1.bounds());
        for (int y = both.y; y < both.y + both.height; y++) {
            for (int x = both.x; x < both.x + both.width; x++) {
                int x0 = x - s0.minX, y0 = y - s0.minY, x1 = x - s1.minX, y1 = y - s1.minY;
                if (name.equals("Overlay")) {
                    out.setRGB(x0, y0, s1.image.getRGB(x1, y1));
                    continue;
                }
                for (int band = 0; band < to.getNumBands(); band++) {
                    int a = to.getSample(x0, y0, band), b = other.getSample(x1, y1, band);
                    to.setSample(x0, y0, band, name.equals("or") ? a | b : a & b);
                }
            }
        }
        return new RenderedOp(out, s0.minX, s0.minY);
    }

    private static void encodePng(BufferedImage image, OutputStream out, Object param) throws IOException {
        int width = image.getWidth(), height = image.getHeight();
        BufferedImage png;
        if (param instanceof PNGEncodeParam.Palette) {
            PNGEncodeParam.Palette p = (PNGEncodeParam.Palette) param;
            int size = p.getPalette().length / 3;
            byte[] r = new byte[size], g = new byte[size], b = new byte[size], a = new byte[size];
            Arrays.fill(a, (byte) 255);
            for (int i = 0; i < size; i++) {
                r[i] = (byte) p.getPalette()[3 * i];
                g[i] = (byte) p.getPalette()[3 * i + 1];
                b[i] = (byte) p.getPalette()[3 * i + 2];
                if (p.getPaletteTransparency() != null && i < p.getPaletteTransparency().length) {
                    a[i] = p.getPaletteTransparency()[i];
                }
            }
            png = new BufferedImage(width, height, p.getBitDepth() < 8 ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(p.getBitDepth(), size, r, g, b, a));
            png.getRaster().setRect(image.getRaster());
        } else {
            int[] t = ((PNGEncodeParam.RGB) param).getTransparentRGB();
            int transparent = t[0] << 16 | t[1] << 8 | t[2];
            png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = image.getRGB(x, y) & 0xFFFFFF;
                    png.setRGB(x, y, rgb == transparent ? rgb : 0xFF000000 | rgb);
                }
            }
        }
        ImageIO.write(png, "png", out);
    }
}
