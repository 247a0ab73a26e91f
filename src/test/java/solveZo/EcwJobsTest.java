/*
 * Checks the ECW jobs using one-colour tiles written as PNG, each with an .eww world file beside
 * it. It covers mosaics placed on a background colour, the georeference of a single tile, and
 * clipping of tiles to the requested area.
 */
package solveZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EcwJobsTest {
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A 20 x 20 tile of one colour, one world unit a cell, its top-left cell at (left, 20). */
    private String tile(String name, int rgb, double left) throws Exception {
        // A cell size of 1 across and -1 down puts the tile over x left to left+20 and y 0 to 20
        // in world units.
        BufferedImage image = Fixture.filled(20, 20, BufferedImage.TYPE_INT_RGB, rgb);
        return Fixture.writeGeo(dir.getRoot(), name, image, "png", ".eww", 1, -1, left, 20);
    }

    @Test
    public void mosaicPlacesTilesOnTheBackground() throws Exception {
        theIntf service = Fixture.service();
        String tiles = tile("green.ecw", GREEN, 0) + "|" + tile("blue.ecw", BLUE, 40);

        // Over the window 0..60 by 0..20 at width 60, each pixel is one world unit. Green fills x
        // 0..20, the gap 20..40 shows the red background, and blue fills 40..60.
        BufferedImage red = Fixture.decode(service.getEcwMosaicAsJPegByteArray(tiles, 60, 0, 0, 60, 20, 0.9f, 255, 0, 0));
        assertEquals(60, red.getWidth());
        assertEquals(20, red.getHeight());
        assertTrue(Fixture.near(red.getRGB(10, 10), GREEN));
        assertTrue(Fixture.near(red.getRGB(30, 10), RED));
        assertTrue(Fixture.near(red.getRGB(50, 10), BLUE));

        BufferedImage black = Fixture.decode(service.getEcwMosaicAsJPegByteArray(tiles, 60, 0, 0, 60, 20, 0.9f));
        assertTrue(Fixture.near(black.getRGB(30, 10), 0));

        // A missing file in the list is skipped, and the remaining tile is still drawn on the
        // black default background.
        String oneMissing = dir.getRoot() + "/missing.ecw|" + tile("blue.ecw", BLUE, 40);
        BufferedImage rest = Fixture.decode(service.getEcwMosaicAsJPegByteArray(oneMissing, 60, 0, 0, 60, 20, 0.9f));
        assertTrue(Fixture.near(rest.getRGB(10, 10), 0));
        assertTrue(Fixture.near(rest.getRGB(50, 10), BLUE));
    }

    @Test
    public void ecwInfoGivesTheGeoreferenceOrNull() throws Exception {
        theIntf service = Fixture.service();
        // The first four numbers are the tile's left, top, right and bottom in world units.
        assertArrayEquals(new double[] {40, 20, 60, 0, 20, 20}, service.GetEcwInfo(tile("blue.ecw", BLUE, 40)), 0);

        String text = dir.newFile("text.ecw").getPath();
        // An empty .ecw gives null even with a valid world file beside it.
        Files.writeString(dir.newFile("text.eww").toPath(), "1\n0\n0\n-1\n0\n0\n");
        assertNull(service.GetEcwInfo(text));
    }

    @Test
    public void tilesAreClippedToTheAreaAndPlacedByTheirGeoreference() throws Exception {
        String tiles = tile("half.ecw", GREEN, -10) + "|" + tile("outside.ecw", BLUE, 100);
        // EcwMosaic is called directly, so there is no JPEG loss. The tile at left -10 reaches
        // only x 0..10 of the window and the one at 100 lies outside it, so columns 0..9 are green
        // and the rest stay red.
        BufferedImage image = EcwMosaic.GetEcwMosaic(tiles, 40, 0, 0, 40, 20, Color.red);
        for (int x = 0; x < 40; x++) {
            assertEquals("column " + x, x < 10 ? GREEN : RED, image.getRGB(x, 10) & 0xFFFFFF);
        }
    }
}
