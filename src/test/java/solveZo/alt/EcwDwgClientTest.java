/*
 * Checks that the altrmi client, pointed at the registry port, returns the same extents, ECW info
 * and mosaic bytes as the RMI stub.
 */
package solveZo.alt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solveZo.Fixture;
import solveZo.theIntf;

public class EcwDwgClientTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void givesWhatTheRmiInterfaceGives() throws Exception {
        theIntf rmi = Fixture.service();
        // The client takes the registry's host and port from this URL; the path is not used.
        theIntf alt = new EcwDwgClient(new URL("http://localhost:" + Fixture.registryPort + "/"));

        File plan = dir.newFile("plan.txt");
        Files.writeString(plan.toPath(), "LAYER walls FF0000\nLINE walls 10 20 90 20\n");
        assertArrayEquals(rmi.getDwgExt(plan.getPath()), alt.getDwgExt(plan.getPath()), 0);

        String ecw = Fixture.writeGeo(dir.getRoot(), "tile.ecw", new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB),
                "png", ".eww", 1, -1, 0, 20);
        assertArrayEquals(rmi.GetEcwInfo(ecw), alt.GetEcwInfo(ecw), 0);
        // This compares the JPEG bytes themselves rather than decoded pixels, so both calls must
        // produce identical output.
        assertArrayEquals(rmi.getEcwMosaicAsJPegByteArray(ecw, 40, 0, 0, 40, 20, 0.8f, Color.red),
                alt.getEcwMosaicAsJPegByteArray(ecw, 40, 0, 0, 40, 20, 0.8f, Color.red));
        // Through this client, TestFunc returns an empty string rather than the file's text.
        assertEquals("", alt.TestFunc(plan.getPath()));
    }
}
