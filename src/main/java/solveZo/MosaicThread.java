/*
 * Runs one GetEcwMosaic call on a daemon thread with the arguments given at construction. The
 * caller is not blocked while the mosaic is built, and the thread does not keep the JVM alive.
 */
package solveZo;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class MosaicThread extends Thread {

    private BufferedImage img;
    private String FileNameList;
    private int Width;
    private double x1;
    private double y1;
    private double x2;
    private double y2;
    private Color backColor;

    public MosaicThread(String FileNameList, int Width, double x1, double y1, double x2, double y2, Color backColor) {
        this.FileNameList = FileNameList;
        this.Width = Width;
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
        this.backColor = backColor;
        setDaemon(true);
    }

    /**
     * Null until run finishes, and still null if the mosaic failed. Call join() first so the value
     * written by run is visible.
     */
    public BufferedImage getImage() {
        return img;
    }

    public void run() {
        img = null;
        try {

            img = EcwMosaic.GetEcwMosaic(FileNameList,
                    Width,
                    x1,
                    y1,
                    x2,
                    y2,
                    backColor);
        } catch (Exception e) {
            img = null;
            e.printStackTrace();
        }
    }
}
