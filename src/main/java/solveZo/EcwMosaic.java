/*
 * Builds one RGB raster for a world-coordinate rectangle from one or more ECW images, and encodes
 * rasters as JPEG. GetEcwMosaic sizes the output from the requested width and the rectangle's
 * aspect ratio. For each file it clips the file's extent to the rectangle and asks the ECW library
 * for a view no finer than either the file or the output. It then copies the view's lines into
 * place, repeating rows and columns when the file is coarser. Files are painted in list order, so
 * later ones overwrite earlier ones where they overlap.
 */
package solveZo;

import com.ermapper.ecw.JNCSException;
import com.ermapper.ecw.JNCSFile;
import com.ermapper.ecw.JNCSInvalidSetViewException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileCacheImageOutputStream;

import solveZo.legacy.SunJpegWriter;

public class EcwMosaic {

    /**
     * Directory where FileCacheImageOutputStream keeps its cache while a JPEG is written.
     */
    private static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));

    //Encodes the image as JPEG into a byte array.
    public static byte[] EcwMosaicToJPegByteArray(BufferedImage theImage, float JPegQuality) throws Exception {
        //Output to a byte array
        ByteArrayOutputStream JPEGBuffer = new ByteArrayOutputStream();

        // The first registered JPEG writer is used, and quality follows ImageWriteParam, from 0
        // (smallest) to 1 (best).
        Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
        if (iter.hasNext()) {
            ImageWriter writer = iter.next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(JPegQuality);

            FileCacheImageOutputStream out = new FileCacheImageOutputStream(JPEGBuffer, TMP_DIR);
            writer.setOutput(out);
            IIOImage image = new IIOImage(theImage, null, null);
            try {
                writer.write(null, image, param);
            } finally {
                writer.dispose();
                // Closing the cache stream flushes the cached JPEG bytes into JPEGBuffer, so it
                // must happen before toByteArray.
                out.close();
            }
        } else {
            // Used only when ImageIO offers no JPEG writer.
            new SunJpegWriter().writeJPEG(theImage, JPegQuality, JPEGBuffer);
        }

        JPEGBuffer.close();
        return JPEGBuffer.toByteArray();

    }

    public static BufferedImage GetEcwMosaic(String FileNameList,
            int Width,
            double x1,
            double y1,
            double x2,
            double y2)
            throws Exception {
        // Black is the default background, and for black the main overload skips the fill.
        return GetEcwMosaic(FileNameList,
                Width,
                x1,
                y1,
                x2,
                y2,
                Color.black);
    }

    public static BufferedImage GetEcwMosaic(String FileNameList,
            int Width,
            double x1,
            double y1,
            double x2,
            double y2,
            Color backColor)
            throws Exception {

        //Height is derived from Width so that it keeps the aspect ratio of the requested area
        //Make sure x1 <= x2 and y1 <= y2

        double Temp = 0;

        // Corners are normalized so x1,y1 holds the smaller values and x2,y2 the larger. The code
        // below relies on this: y2 is treated as the top edge and y1 as the bottom.
        if (x2 < x1) {
            Temp = x2;
            x2 = x1;
            x1 = Temp;
        }
        if (y2 < y1) {
            Temp = y2;
            y2 = y1;
            y1 = Temp;
        }

        double dDestAspect = Math.abs(x2 - x1) / Math.abs(y1 - y2);
        if (dDestAspect < 0) {
            dDestAspect = -dDestAspect;
        }
        // Height is truncated. For a 1000 by 500 area and Width 400, the aspect is 2 and Height is
        // 200. When y1 equals y2 the aspect is infinite and Height is 0, which the BufferedImage
        // constructor rejects.
        int Height = (int) ((Width / dDestAspect));

        // World units per output pixel; in the example above both are 2.5.
        double pvX = Math.abs(x2 - x1) / Width;
        double pvY = Math.abs(y2 - y1) / Height;
        // Holds one decoded line of the current view, and its length is the output width.
        int[] pRGBArray = new int[Width];

        BufferedImage ecwImage = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_RGB);

        // A new TYPE_INT_RGB image starts all zero, which is black, so a fill is needed only for
        // another color.
        if (backColor.getRGB() != Color.black.getRGB()) {
            Graphics g = ecwImage.createGraphics();

            Color oldColor = g.getColor();
            g.setColor(backColor);
            g.fillRect(0, 0, Width, Height);
            g.setColor(oldColor);
        }


        JNCSFile ecwFile = null;

        StringTokenizer stk = new StringTokenizer(FileNameList, "|");
        while (stk.hasMoreTokens()) {
            ecwFile = null;
            String fileName = stk.nextToken();

            File file = new File(fileName);
            // Names starting with ecwp: (in any case) skip the existence check. A missing local
            // file is reported and skipped without failing the mosaic.
            if ( !fileName.toLowerCase().startsWith("ecwp:") && !file.exists() ) {
                System.out.println("ECW ERROR: file " + fileName +" does not exist.");
                continue;
            }
            try {
                 ecwFile = new JNCSFile(fileName, false);

                //create the band list and set the view
                int[] bandlist = new int[ecwFile.numBands];
                // Requests every band of the file, in order.
                for (int i = 0; i < ecwFile.numBands; i++) {
                    bandlist[i] = i;
                }

                double dWorldTLX = ecwFile.originX;
                double dWorldTLY = ecwFile.originY;
                // The bottom-right is taken at the last cell, hence size minus one. Later uses of
                // -cellIncrementY treat cellIncrementY as negative, so world Y falls going down
                // the image.
                double dWorldBRX = ecwFile.originX + (ecwFile.width - 1) * ecwFile.cellIncrementX;
                double dWorldBRY = ecwFile.originY + (ecwFile.height - 1) * ecwFile.cellIncrementY;

                // Clips the file extent to the requested rectangle, with y2 as the top and y1 as
                // the bottom. For a file wholly outside the rectangle the clipped extent turns
                // negative, the load sizes below round to zero or less, and the file is skipped.
                if (dWorldTLX < x1) {
                    dWorldTLX = x1;
                }
                if (dWorldTLY > y2) {
                    dWorldTLY = y2;
                }
                if (dWorldBRX > x2) {
                    dWorldBRX = x2;
                }
                if (dWorldBRY < y1) {
                    dWorldBRY = y1;
                }

                // The view is loaded at the coarser of the output pixel size and the file cell
                // size. For example, a clipped width of 1000 with pvX 2.5 and cellIncrementX 5
                // gives LoadWidth 200, while DestWidth is 400, so each loaded column is used
                // twice.
                int LoadWidth = (int) (((dWorldBRX - dWorldTLX) / Math.max(pvX, ecwFile.cellIncrementX)) + 0.5);
                int LoadHeight = (int) (((dWorldTLY - dWorldBRY) / Math.max(pvY, -ecwFile.cellIncrementY)) + 0.5);
                int DestWidth = (int) (((dWorldBRX - dWorldTLX) / (pvX)) + 0.5);
                int DestHeight = (int) (((dWorldTLY - dWorldBRY) / (pvY)) + 0.5);
                // Offset of the clipped area from the output's left and top edges, in output
                // pixels, rounded to the nearest pixel.
                int DestX = (int) (((dWorldTLX - x1) / (pvX)) + 0.5);
                int DestY = (int) (((y2 - dWorldTLY) / (pvY)) + 0.5);

                // Grows the block by one pixel on each axis; the clamps below keep the grown block
                // inside the output image.
                DestWidth += 1;
                DestHeight += 1;

                if (DestX < 0) {
                    DestX = 0;
                }
                if (DestY < 0) {
                    DestY = 0;
                }
                if ((DestX + DestWidth) > Width) {
                    DestWidth = Width - DestX;
                }
                if ((DestY + DestHeight) > Height) {
                    DestHeight = Height - DestY;
                }
                // ReadLine is the view line currently held in pRGBArray; -1 means none has been
                // read yet.
                int ReadLine = -1;
                int SourceLine = 0;
                int SourceCol = 0;

                if (LoadWidth > 0 && LoadHeight > 0) {
                    // setView gets the clipped world box and the pixel size to load, so the
                    // library delivers the view at LoadWidth by LoadHeight.
                    ecwFile.setView(ecwFile.numBands, bandlist, dWorldTLX, dWorldTLY, dWorldBRX, dWorldBRY, LoadWidth, LoadHeight);

                    // Polls every 100 ms until the view reports 100 percent, so lines are read
                    // only once the view is complete. A view that never completes blocks here.
                    int perc = ecwFile.getPercentComplete();
                    while (perc < 100) {
                        Thread.sleep(100);
                        perc = ecwFile.getPercentComplete();
                    }
                    for (int line = 0; (line < DestHeight) && DestY + line < Height; line++) {
                        if (pvY < -ecwFile.cellIncrementY) {
                            SourceLine = (int) ((line / -ecwFile.cellIncrementY) * pvY);
                        } else {
                            SourceLine = line;
                        }
                        if (SourceLine < 0) {
                            SourceLine = 0;
                        }
                        if (SourceLine >= LoadHeight) {
                            SourceLine = LoadHeight - 1;
                        }
                        // readLineRGBA returns the view's lines in order, so it is called only
                        // when the source line changes. A repeated source line reuses the buffer,
                        // which keeps the reads in step with SourceLine.
                        if (SourceLine != ReadLine) {
                            ecwFile.readLineRGBA(pRGBArray);
                        }
                        ReadLine = SourceLine;

                        // Equal widths mean columns map one to one, so the line is copied in one
                        // call. Otherwise each pixel is placed from its mapped column, the same
                        // way lines are mapped.
                        if (DestWidth != LoadWidth) {
                            for (int column = 0; column < DestWidth; column++) {
                                if (pvX < ecwFile.cellIncrementX) {
                                    SourceCol = (int) ((column / ecwFile.cellIncrementX) * pvX);
                                } else {
                                    SourceCol = column;
                                }

                                if (SourceCol < 0) {
                                    SourceCol = 0;
                                }
                                if (SourceCol >= LoadWidth) {
                                    SourceCol = LoadWidth - 1;
                                }
                                ecwImage.setRGB(DestX + column, DestY + line, 1, 1, pRGBArray, SourceCol, 1);
                            }
                        } else {
                            ecwImage.setRGB(DestX, DestY + line, DestWidth, 1, pRGBArray, 0, LoadWidth);
                        }
                    }
                }
            } catch (JNCSInvalidSetViewException ex) {
                // Errors for one file are logged and the loop moves on, so that file's area keeps
                // the background or the earlier files.
                System.out.println("ECW ERROR:" + ex.getMessage());
            } catch (JNCSException ex) {
                System.out.println("ECW ERROR:" + ex.getMessage());
            } catch (Exception ex) {
                System.out.println("Generic Exception:" + ex.getMessage());
                ex.printStackTrace();
            } finally {
                try {
					// Runs whether or not the file loaded; a failure while closing is only logged.
					if (ecwFile != null) {
						ecwFile.close(true);
					}
				}catch (Exception ex) {
		            System.out.println("Generic Exception:" + ex.getMessage());
		            ex.printStackTrace();
				}
            }

        }
        return ecwImage;
    }

    /**
     * Returns originX, originY, the far X and Y edges, then width and height in cells. Unlike
     * GetEcwMosaic, the far edges here use the full cell count. Returns null if the library throws
     * JNCSException.
     */
    public static double[] GetECWInfo(String Filename) {
        double[] RetVal = new double[6];
        try {
            JNCSFile ecwFile = new JNCSFile(Filename, false);
            RetVal[4] = ecwFile.width;
            RetVal[5] = ecwFile.height;
            RetVal[0] = ecwFile.originX;
            RetVal[1] = ecwFile.originY;
            RetVal[2] = ecwFile.originX + ecwFile.cellIncrementX * ecwFile.width;
            RetVal[3] = ecwFile.originY + ecwFile.cellIncrementY * ecwFile.height;
            ecwFile.close(true);
        } catch (JNCSException ex) {
            System.out.println("ECW ERROR:" + ex.getMessage());
            RetVal = null;
        }

        return RetVal;
    }
}
