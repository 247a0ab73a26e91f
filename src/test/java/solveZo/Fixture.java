package solveZo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import javax.imageio.ImageIO;

/** The service, started once for all tests as the README starts it, and the files the tests write. */
public final class Fixture {
    public static int registryPort;
    static String startOutput;
    private static theIntf service;

    /** A registry on a free port, solveZoMain bound to it, and a client's lookup of "solveZo". */
    public static synchronized theIntf service() throws Exception {
        if (service == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                registryPort = socket.getLocalPort();
            }
            LocateRegistry.createRegistry(registryPort);
            PrintStream out = System.out;
            ByteArrayOutputStream captured = new ByteArrayOutputStream();
            System.setOut(new PrintStream(captured, true));
            try {
                solveZoMain.main(new String[] {"0", String.valueOf(registryPort)});
            } finally {
                System.setOut(out);
            }
            startOutput = captured.toString();
            service = (theIntf) Naming.lookup("rmi://localhost:" + registryPort + "/solveZo");
        }
        return service;
    }

    /** Writes the image in the format, and beside it the world file with that extension. */
    public static String writeGeo(File dir, String name, BufferedImage image, String format, String worldExtension,
            double cellX, double cellY, double left, double top) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(image, format, file);
        String world = cellX + "\n0\n0\n" + cellY + "\n" + left + "\n" + top + "\n";
        Files.writeString(new File(dir, name.substring(0, name.lastIndexOf('.')) + worldExtension).toPath(), world);
        return file.getPath();
    }

    static BufferedImage filled(int width, int height, int type, int rgb) {
        BufferedImage image = new BufferedImage(width, height, type);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    static BufferedImage decode(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    /** True when the pixel's colour lies within 40 of rgb in each channel (JPEG is lossy). */
    static boolean near(int pixel, int rgb) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }
}
