/*
 * Stand-in for Java Advanced Imaging (JAI), written for solveZo; not JAI's code.
 * Fills the margins with constant sample values, one a band (the last serves the bands beyond).
 */
package javax.media.jai;

public class BorderExtenderConstant extends BorderExtender {
    final double[] constants;

    public BorderExtenderConstant(double[] constants) {
        this.constants = constants;
    }
}
