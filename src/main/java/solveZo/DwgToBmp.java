/*
 * Renders a region of a drawing through the native library loaded below and turns the result into
 * Java images and PNG bytes. GetDwgArea picks the layered or plain native renderer and reads the
 * BMP file whose path the native call returns. It can recolor that image into a two-entry palette,
 * and then deletes the file. DwgAreaToPngByteArray encodes such an image as an in-memory PNG with
 * white made transparent. readExt is separate: it asks the native side for the drawing extent and
 * keeps it in the four public bound fields, which are the only instance state.
 */
package solveZo;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.StringTokenizer;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class DwgToBmp {

    static {
        // Runs once when the class is initialized. Every native method below needs this library,
        // so if it cannot be found the first use of the class fails with UnsatisfiedLinkError.
        System.loadLibrary("DwgToBmpJNI2");
    }

    public static native String dwgToBmp(String fileName, double width, double height, double x1, double y1, double x2, double y2, int Red, int Green, int Blue);

    public static native String dwgExt(String dwgName);

    public static native String dwgToBmpLay(String fileName, String Layers, double width, double height, double x1, double y1, double x2, double y2, int red, int green, int blue);

    public static native String dwgGetLayers(String dwgName, boolean doColor);

    public double xMin = 0;
    public double yMin = 0;
    public double xMax = 0;
    public double yMax = 0;

    /**
     * Parses the native extent string as four '|'-separated numbers in the order xMin, yMin, xMax,
     * yMax. The fields are zeroed first, so they read 0 if the native call throws. A string with
     * fewer than four tokens throws NoSuchElementException after the earlier fields are set, and a
     * non-numeric token throws NumberFormatException.
     */
    public void readExt(String dwgName) {
        xMin = 0;
        yMin = 0;
        xMax = 0;
        yMax = 0;
        String ext = dwgExt(dwgName);
        StringTokenizer st = new StringTokenizer(ext, "|");
        xMin = Double.valueOf(st.nextToken());
        yMin = Double.valueOf(st.nextToken());
        xMax = Double.valueOf(st.nextToken());
        yMax = Double.valueOf(st.nextToken());
    }

    /**
     * With no foreground color the image is written as a truecolor PNG. With a foreground color it
     * is written as a 1-bit palette PNG whose index 0 is white and index 1 is ForeColor, the same
     * palette order GetDwgArea builds.
     */
    public static byte[] DwgAreaToPngByteArray(BufferedImage theImage, Color ForeColor) throws Exception {
        if (ForeColor == null) {
            //Output to a byte array
            ByteArrayOutputStream PNGBuffer = new ByteArrayOutputStream();
            DataOutputStream ThePNGStream = new DataOutputStream(PNGBuffer);
            PNGEncodeParam.RGB pngparam = new PNGEncodeParam.RGB();
            //White is the transparent color
            pngparam.setTransparentRGB(new int[]{255, 255, 255});
            //Encode
            JAI.create("encode", theImage, ThePNGStream, "PNG", pngparam);
            // Pushes any buffered bytes into PNGBuffer before its contents are copied out.
            ThePNGStream.flush();
            return PNGBuffer.toByteArray();
        } else {
            //Output to a byte array
            ByteArrayOutputStream PNGBuffer = new ByteArrayOutputStream();
            DataOutputStream ThePNGStream = new DataOutputStream(PNGBuffer);
            PNGEncodeParam.Palette pngparam = new PNGEncodeParam.Palette();
            pngparam.setBitDepth(1);
            // Palette entries are RGB triples: index 0 is white and index 1 is the foreground
            // color.
            pngparam.setPalette(new int[]{255, 255, 255, ForeColor.getRed(), ForeColor.getGreen(), ForeColor.getBlue()});
            // Alpha per palette index: index 0 (white) is fully transparent and index 1 is opaque.
            pngparam.setPaletteTransparency(new byte[]{0, (byte) 255});
            //Encode
            JAI.create("encode", theImage, ThePNGStream, "PNG", pngparam);
            ThePNGStream.flush();
            return PNGBuffer.toByteArray();
        }
    }

    /**
     * Returns null when the native renderer returns an empty path. The three color components go
     * to the native call. When all three are zero or more, they are also used to recolor the
     * result; any negative component keeps the image exactly as read from the BMP.
     */
    public static BufferedImage GetDwgArea( String FileName,
                                            String LayerList,
                                            double Width,
                                            double Height,
                                            double x1,
                                            double y1,
                                            double x2,
                                            double y2,
                                            int dwgRed,
                                            int dwgGreen,
                                            int dwgBlue) throws Exception {

        //Calls the native function to render the DWG area to a BMP file
        String BmpFilename = "";
        BufferedImage retImage = null;

        //If a Layer List is provided, then pass it to dwgToBmpLay
        if (LayerList != null) {
            BmpFilename = dwgToBmpLay(FileName, LayerList, Width, Height, x1, y1, x2, y2, dwgRed, dwgGreen, dwgBlue);
        } else {
            BmpFilename = dwgToBmp(FileName, Width, Height, x1, y1, x2, y2, dwgRed, dwgGreen, dwgBlue);
        }

        // An empty path is taken as no output, so no file is read or deleted.
        if (BmpFilename.equals("")) {
            retImage = null;
        } else {

            //Open the resulting bmp
            FileSeekableStream BmpStream = new FileSeekableStream(BmpFilename);
            // The BMP is decoded by the JAI BMP operation from the seekable file stream.
            // getAsBufferedImage forces the pixels to be read, so the stream is closed only after
            // it.
            RenderedOp image = JAI.create("BMP", BmpStream);
            retImage = image.getAsBufferedImage();

            BmpStream.close();

            if (dwgRed >= 0 && dwgGreen >= 0 && dwgBlue >= 0) {
                // Recolor the black and white image: white stays white, the other index gets the requested color.
                // Step 1: create colormodel
                byte[] r = {(byte) 255, (byte) dwgRed};
                byte[] g = {(byte) 255, (byte) dwgGreen};
                byte[] b = {(byte) 255, (byte) dwgBlue};
                // This model has 1 bit per pixel and 2 entries: index 0 is white and index 1 is
                // the requested color. Drawing the source into an image with this model maps each
                // pixel to the closer of the two entries. Components are narrowed to bytes, so
                // each must lie in 0..255; for example, 300 would wrap to 44.
                IndexColorModel cm = new IndexColorModel(1, 2, r, g, b);

                // Step 2: create an image with corresponding colormodel
                BufferedImage temp = new BufferedImage(retImage.getWidth(), retImage.getHeight(), BufferedImage.TYPE_BYTE_INDEXED, cm);

                // Step 3: draw the image
                temp.getGraphics().drawImage(retImage, 0, 0, null);
                // Step 4: replace original image.
                retImage = temp;
            }
        }

        // The native call leaves the BMP on disk, so it is removed once decoded; a failed delete
        // is ignored.
        if (!BmpFilename.equals("")) {
            // delete the output file
            File tmpFile = new File(BmpFilename);
            tmpFile.delete();
        }

        return retImage;

    }
}
