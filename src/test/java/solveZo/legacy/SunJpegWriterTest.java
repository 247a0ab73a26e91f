/*
 * Checks that SunJpegWriter encodes an all-green image as a readable JPEG of the same size and
 * closes the stream it is given. This holds even when the quality is outside the range 0 to 1.
 */
package solveZo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SunJpegWriterTest {
    /** Remembers whether it was closed. */
    private static class Out extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    private static BufferedImage written(float quality, Out out) throws Exception {
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 30, 20);
        new SunJpegWriter().writeJPEG(image, quality, out);
        assertTrue(out.closed);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void writesAJpegOfTheImageAndClosesTheStream() throws Exception {
        BufferedImage jpeg = written(0.9f, new Out());
        assertEquals(30, jpeg.getWidth());
        assertEquals(20, jpeg.getHeight());
        int rgb = jpeg.getRGB(15, 10);
        // JPEG is lossy, so the green is checked by ranges: the green channel high, red and blue
        // low.
        assertTrue((rgb >> 8 & 0xFF) > 200 && (rgb >> 16 & 0xFF) < 50 && (rgb & 0xFF) < 50);

        assertEquals(30, written(5f, new Out()).getWidth());
    }
}
