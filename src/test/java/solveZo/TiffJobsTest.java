/*
 * Checks the TIFF jobs on two 40 x 20 TIFFs placed side by side by their .tfw world files. Colour
 * files become one JPEG, and bilevel files become a transparent PNG in a chosen colour. A file
 * later in the list that fails to load is skipped, and a TIFF without a world file is refused.
 */
package solveZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.rmi.RemoteException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TiffJobsTest {
    private static final int RED = 0xFF0000, BLUE = 0x0000FF;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Two 40 x 20 TIFFs side by side, one cell a world unit: a over x 0..40, b over x 40..80, y 0..20. */
    private String twoTiffs(BufferedImage a, BufferedImage b) throws Exception {
        // The first file's top-left cell sits at (0, 20) and the second's at (40, 20), so the list
        // joined with '|' covers x 0..80 without overlap.
        return Fixture.writeGeo(dir.getRoot(), "a.tif", a, "tiff", ".tfw", 1, -1, 0, 20) + "|"
                + Fixture.writeGeo(dir.getRoot(), "b.tif", b, "tiff", ".tfw", 1, -1, 40, 20);
    }

    @Test
    public void colourTiffsBecomeOneJpegWithEachFileInPlace() throws Exception {
        theIntf service = Fixture.service();
        String files = twoTiffs(Fixture.filled(40, 20, BufferedImage.TYPE_INT_RGB, RED),
                Fixture.filled(40, 20, BufferedImage.TYPE_INT_RGB, BLUE));

        // The 80 x 20 window at width 40 gives half a pixel a unit, so the height is 10. Red
        // covers pixels 0..19 and blue covers 20..39.
        BufferedImage out = Fixture.decode(service.getTiffAreaAsJPegByteArray(files, 40, 0, 0, 80, 20, 0.9f));
        assertEquals(40, out.getWidth());
        assertEquals(10, out.getHeight());
        assertTrue(Fixture.near(out.getRGB(10, 5), RED));
        assertTrue(Fixture.near(out.getRGB(30, 5), BLUE));

        // The window 20..60 holds the right half of a and the left half of b. At width 160, four
        // pixels a unit, the height is 80 and the split falls at pixel 80.
        out = Fixture.decode(service.getTiffAreaAsJPegByteArray(files, 160, 20, 0, 60, 20, 0.9f));
        assertEquals(160, out.getWidth());
        assertEquals(80, out.getHeight());
        assertTrue(Fixture.near(out.getRGB(40, 40), RED));
        assertTrue(Fixture.near(out.getRGB(120, 40), BLUE));
    }

    /** A 40 x 20 bilevel image as ImageIO writes it: white paper, black ink in columns 9 to 11. */
    private static BufferedImage inkBar() {
        BufferedImage image = Fixture.filled(40, 20, BufferedImage.TYPE_BYTE_BINARY, 0xFFFFFF);
        for (int y = 0; y < 20; y++) {
            for (int x = 9; x <= 11; x++) {
                image.setRGB(x, y, 0);
            }
        }
        return image;
    }

    private static int alpha(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) >>> 24;
    }

    @Test
    public void bilevelTiffsBecomeATransparentPngWithTheInkOfBothFiles() throws Exception {
        theIntf service = Fixture.service();
        String files = twoTiffs(inkBar(), inkBar());

        // Zoomed in, two output pixels a cell: the ink of a at x 18..23, of b at 98..103.
        BufferedImage in = Fixture.decode(service.getTiffAreaAsPngByteArray(files, 160, 0, 0, 80, 20, 0, 0, 255));
        assertEquals(160, in.getWidth());
        assertEquals(40, in.getHeight());
        assertEquals(0, alpha(in, 5, 20));
        assertEquals(0, alpha(in, 60, 20));
        // Pixel 20 is cell 10, inside the ink, so it is painted fully opaque in the requested
        // blue. Pixels 5 and 60 lie on paper and stay transparent.
        assertEquals(0xFF0000FF, in.getRGB(20, 20));
        assertEquals(0xFF0000FF, in.getRGB(100, 20));

        // Zoomed out, half a pixel a cell: cells 10 and 11 give pixel 5 in a, 25 in b.
        BufferedImage out = Fixture.decode(service.getTiffAreaAsPngByteArray(files, 40, 0, 0, 80, 20, 0, 0, 255));
        assertEquals(0, alpha(out, 2, 5));
        assertEquals(0, alpha(out, 15, 5));
        assertEquals(0xFF0000FF, out.getRGB(5, 5));
        assertEquals(0xFF0000FF, out.getRGB(25, 5));

        // A quarter of a pixel a cell: cells 8..11 hold three of ink, part-transparent unless contrast pushes it.
        BufferedImage soft = Fixture.decode(service.getTiffAreaAsPngByteArray(files, 20, 0, 0, 80, 20, 0, 0, 255));
        BufferedImage hard = Fixture.decode(service.getTiffAreaAsPngByteArray(files, 20, 0, 0, 80, 20, 0, 0, 255, 1f));
        // Three of the four cells are ink, so the soft pixel is only partly opaque. With contrast
        // 1 it reaches full opacity, while pixel 5, covering paper cells 20..23, stays
        // transparent.
        assertTrue(alpha(soft, 2, 2) > 150 && alpha(soft, 2, 2) < 230);
        assertEquals(255, alpha(hard, 2, 2));
        assertEquals(0, alpha(hard, 5, 2));
    }

    @Test
    public void aLaterBilevelFileThatFailsToLoadIsSkipped() throws Exception {
        String files = twoTiffs(inkBar(), inkBar());
        // Deleting b.tif after its world file is written makes only the second load fail. The ink
        // of a stays at pixel 20, and b's place at pixel 100 stays transparent.
        new File(dir.getRoot(), "b.tif").delete();
        BufferedImage in = Fixture.decode(Fixture.service().getTiffAreaAsPngByteArray(files, 160, 0, 0, 80, 20, 0, 0, 255));
        assertEquals(0xFF0000FF, in.getRGB(20, 20));
        assertEquals(0, alpha(in, 100, 20));
    }

    @Test
    public void aTiffWithoutWorldFileGivesARemoteException() throws Exception {
        // Written without Fixture.writeGeo, so no .tfw lies beside it.
        File lone = dir.newFile("lone.tif");
        ImageIO.write(inkBar(), "tiff", lone);
        try {
            Fixture.service().getTiffAreaAsPngByteArray(lone.getPath(), 40, 0, 0, 80, 20, 0, 0, 255);
            fail("a TIFF with no .tfw must give a RemoteException");
        } catch (RemoteException expected) {
        }
    }
}
