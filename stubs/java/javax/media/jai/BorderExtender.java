/*
 * Stand-in for Java Advanced Imaging (JAI), written for solveZo; not JAI's code.
 * How the "border" operation fills the margins it adds.
 */
package javax.media.jai;

public abstract class BorderExtender {
}
