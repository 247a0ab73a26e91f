/*
 * Runs the filter over one row of white, black and three grays, with white as background and red
 * as fore colour. It checks the opacity each pixel gets with and without contrast or inversion,
 * and that a given destination image is the one returned.
 */
package solveZo.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MonoTiffToTransparentFilterTest {

    /** One row: white, black, and the grays 64, 128 and 191. */
    private static final int[] ROW = {0xFFFFFF, 0x000000, 0x404040, 0x808080, 0xBFBFBF};

    private static BufferedImage filter(boolean invert, float contrast) {
        BufferedImage src = new BufferedImage(ROW.length, 1, BufferedImage.TYPE_INT_RGB);
        src.setRGB(0, 0, ROW.length, 1, ROW, 0, ROW.length);
        return new MonoTiffToTransparentFilter(Color.white, Color.red, invert, contrast).filter(src, null);
    }

    private static int alpha(BufferedImage image, int x) {
        return image.getRGB(x, 0) >>> 24;
    }

    @Test
    public void backgroundTurnsTransparentAndTheRestForeColourByDistance() {
        BufferedImage plain = filter(false, 0);
        assertEquals(BufferedImage.TYPE_INT_ARGB, plain.getType());
        assertEquals(0, alpha(plain, 0));
        assertEquals(0xFFFF0000, plain.getRGB(1, 0));
        // Gray 64 lies 191 of 255 away from white, so its alpha is 191, which is 0xBF.
        assertEquals(0xBFFF0000, plain.getRGB(2, 0));
        assertEquals(127, alpha(plain, 3));
        assertEquals(64, alpha(plain, 4));

        // Contrast 0.5 scales the distance from the middle by 1.5. Gray 64 gives (0.749 - 0.5) *
        // 1.5 + 0.5, about 0.874, so alpha 223; gray 191 gives about 0.127, so alpha 32.
        BufferedImage contrasted = filter(false, 0.5f);
        assertEquals(0, alpha(contrasted, 0));
        assertEquals(255, alpha(contrasted, 1));
        assertEquals(223, alpha(contrasted, 2));
        assertEquals(32, alpha(contrasted, 4));

        BufferedImage inverted = filter(true, 0);
        assertEquals(255, alpha(inverted, 0));
        assertEquals(0, alpha(inverted, 1));

        BufferedImage dst = new BufferedImage(ROW.length, 1, BufferedImage.TYPE_INT_ARGB);
        BufferedImage src = new BufferedImage(ROW.length, 1, BufferedImage.TYPE_INT_RGB);
        assertSame(dst, new MonoTiffToTransparentFilter(Color.white, Color.red, false, 0).filter(src, dst));
    }
}
