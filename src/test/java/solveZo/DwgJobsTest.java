/*
 * Checks the drawing jobs against a small text plan written to a temporary folder. It covers the
 * plan's extents, its layer list with and without colours, and PNG renderings of a window in one
 * colour, for one layer, or in each layer's own colour.
 */
package solveZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DwgJobsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Walls: a red segment along y 20; doors: a green one along x 50. */
    private String drawing() throws Exception {
        File file = dir.newFile("plan.txt");
        Files.writeString(file.toPath(), "LAYER walls FF0000\nLAYER doors 00FF00\n"
                + "LINE walls 10 20 90 20\nLINE doors 50 0 50 80\n");
        return file.getPath();
    }

    /**
     * Counts the files in /tmp whose names start with dwgtobmp, so the rendering test can check
     * that none is left behind. A null listing counts as zero.
     */
    private static int bmpsInTmp() {
        String[] names = new File("/tmp").list((d, name) -> name.startsWith("dwgtobmp"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void extentsAndLayers() throws Exception {
        theIntf service = Fixture.service();
        String plan = drawing();
        // The extents come back as smallest x and y, then largest x and y, taken over both lines:
        // x from 10 to 90, y from 0 to 80.
        assertArrayEquals(new double[] {10, 0, 90, 80}, service.getDwgExt(plan), 0);
        assertEquals("walls|doors", service.getDwgLayers(plan, false));
        assertEquals("walls:FF0000|doors:00FF00", service.getDwgLayers(plan, true));
    }

    @Test
    public void areaBecomesAPngInTheColourOrTheLayersOwn() throws Exception {
        theIntf service = Fixture.service();
        String plan = drawing();
        int bmps = bmpsInTmp();

        // The window 0..100 on 100 x 100 pixels: walls at row 80, doors at column 50.
        BufferedImage blue = Fixture.decode(service.getDwgAreaAsPngByteArray(plan, 100, 100, 0, 0, 100, 100, 0, 0, 255));
        // One colour on a transparent background is expected as an image of one bit a pixel.
        assertEquals(1, blue.getColorModel().getPixelSize());
        assertEquals(0, blue.getRGB(5, 5) >>> 24);
        assertEquals(0xFF0000FF, blue.getRGB(30, 80));
        assertEquals(0xFF0000FF, blue.getRGB(50, 50));

        BufferedImage walls = Fixture.decode(service.getDwgAreaAsPngByteArray(plan, "walls", 100, 100, 0, 0, 100, 100, 0, 0, 255));
        assertEquals(0xFF0000FF, walls.getRGB(30, 80));
        assertEquals(0, walls.getRGB(50, 50) >>> 24);

        // -1 in each colour channel asks for each layer's own colour, so walls come out red and
        // doors green.
        BufferedImage own = Fixture.decode(service.getDwgAreaAsPngByteArray(plan, 100, 100, 0, 0, 100, 100, -1, -1, -1));
        assertEquals(0xFFFF0000, own.getRGB(30, 80));
        assertEquals(0xFF00FF00, own.getRGB(50, 50));
        assertEquals(0, own.getRGB(5, 5) >>> 24);

        // Rendering must leave no new dwgtobmp file in /tmp, and a missing drawing gives null
        // instead of an exception.
        assertEquals(bmps, bmpsInTmp());
        assertNull(service.getDwgAreaAsPngByteArray(dir.getRoot() + "/missing.txt", 100, 100, 0, 0, 100, 100, 0, 0, 255));
    }
}
