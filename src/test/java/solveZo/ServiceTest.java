/*
 * Starts the service through the shared fixture and checks its start message. It also checks
 * TestFunc on text files in a temporary folder under target.
 */
package solveZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder(new File("target"));

    @Test
    public void startsAndReadsATextFileThroughTheRegistry() throws Exception {
        theIntf service = Fixture.service();
        assertTrue(Fixture.startOutput.contains("solveZo up and running..."));

        File text = dir.newFile("two.txt");
        Files.writeString(text.toPath(), "first line\nsecond line\n");
        // The trailing newline is dropped and the lines are joined by \n.
        assertEquals("first line\nsecond line", service.TestFunc(text.getPath()));
        try {
            service.TestFunc(new File(dir.getRoot(), "missing.txt").getPath());
            fail("a missing file must give a RemoteException");
        } catch (RemoteException expected) {
        }
        // createTempFile puts this file in the system temp folder rather than under the working
        // folder, so the service has to refuse it.
        File outside = File.createTempFile("outside", ".txt");
        outside.deleteOnExit();
        try {
            service.TestFunc(outside.getPath());
            fail("a file outside the folder the service was started in must give a RemoteException");
        } catch (RemoteException expected) {
        }
    }
}
