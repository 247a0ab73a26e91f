/*
 * Stand-in for Java Advanced Imaging (JAI), written for solveZo; not JAI's code.
 * What JAI.create returns: the result of an operation, already computed.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {
    RenderedOp(BufferedImage image, int minX, int minY) {
        super(image, minX, minY);
    }
}
