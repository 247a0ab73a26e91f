/*
 * Stand-in for the ECW SDK's JNCSFile, written for solveZo from EcwMosaic's calls; not the SDK's
 * code, and it decodes no ECW. It reads any raster that ImageIO reads, whatever its extension,
 * georeferenced by the world file beside it with the extension .eww (six lines as in a .tfw:
 * cell size x, two rotations, cell size y (negative), x and y of the top-left cell).
 */
package com.ermapper.ecw;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

public class JNCSFile {
    public int numBands;
    public int width;
    public int height;
    public double originX;
    public double originY;
    public double cellIncrementX;
    public double cellIncrementY;

    private BufferedImage image;
    private int[] columns;
    private int[] rows;
    private int nextLine;

    /** progressive is not used: the stand-in reads at once. */
    public JNCSFile(String name, boolean progressive) throws JNCSException {
        try {
            image = ImageIO.read(new File(name));
            if (image == null) {
                throw new JNCSException("not an image: " + name);
            }
            List<String> world = Files.readAllLines(new File(name.replaceFirst("\\.[^./\\\\]*$", "") + ".eww").toPath());
            cellIncrementX = Double.parseDouble(world.get(0).trim());
            cellIncrementY = Double.parseDouble(world.get(3).trim());
            originX = Double.parseDouble(world.get(4).trim());
            originY = Double.parseDouble(world.get(5).trim());
        } catch (IOException | RuntimeException e) {
            throw new JNCSException("cannot read " + name + ": " + e);
        }
        numBands = image.getRaster().getNumBands();
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Prepares width x height samples spread evenly from the top-left cell to the bottom-right cell,
     * both included (world coordinates of cell origins), each the nearest cell.
     */
    public void setView(int nBands, int[] bands, double worldTLX, double worldTLY, double worldBRX, double worldBRY,
            int width, int height) throws JNCSInvalidSetViewException {
        double left = (worldTLX - originX) / cellIncrementX, right = (worldBRX - originX) / cellIncrementX;
        double top = (worldTLY - originY) / cellIncrementY, bottom = (worldBRY - originY) / cellIncrementY;
        double slack = 1e-6;
        if (width < 1 || height < 1 || left < -slack || top < -slack
                || right > this.width - 1 + slack || bottom > this.height - 1 + slack) {
            throw new JNCSInvalidSetViewException("view outside the file or empty: " + width + " x " + height);
        }
        columns = samples(left, right, width, this.width);
        rows = samples(top, bottom, height, this.height);
        nextLine = 0;
    }

    private static int[] samples(double first, double last, int count, int cells) {
        int[] at = new int[count];
        for (int i = 0; i < count; i++) {
            double cell = count == 1 ? first : first + i * (last - first) / (count - 1);
            at[i] = Math.max(0, Math.min(cells - 1, (int) Math.round(cell)));
        }
        return at;
    }

    public int getPercentComplete() {
        return columns == null ? 0 : 100;
    }

    /** The next line of the view as packed RGB ints. */
    public void readLineRGBA(int[] line) throws JNCSException {
        if (rows == null || nextLine >= rows.length) {
            throw new JNCSException("no line left in the view");
        }
        for (int i = 0; i < columns.length; i++) {
            line[i] = image.getRGB(columns[i], rows[nextLine]) & 0xFFFFFF;
        }
        nextLine++;
    }

    /** freeCache is not used: the stand-in keeps no cache. */
    public void close(boolean freeCache) {
        image = null;
    }
}
