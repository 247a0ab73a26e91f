/*
 * Converts a requested map rectangle into pixel positions inside georeferenced image files and
 * renders that area at a requested width. For each file in a '|'-separated list, its world file is
 * read into the public fields, the rectangle is mapped to scaled pixel coordinates, and the image
 * is loaded, scaled and then padded or shifted through JAI. colortiffArea overlays later files
 * onto the first one loaded. monotiffAreaToPngStream combines bilevel files with bitwise or/and
 * and writes the result as PNG bytes with the background made transparent. LoadGeoTiffData must
 * run before each file's coordinates are computed, because the fields always hold the values of
 * the last world file read.
 */
package solveZo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.media.jai.BorderExtender;
import javax.media.jai.BorderExtenderConstant;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import solveZo.filters.MonoTiffToTransparentFilter;

public class TiffReader 
{
	/**
	 * Fill values used when padding: 0 or 1 for bilevel images, picked in _LoadTiffRenderedOp so
	 * the pad matches the paper index, and 255 for all other images.
	 */
	private static final BorderExtender BORDER_EXTENDER_0 = new BorderExtenderConstant(new double[] {0.0});
	private static final BorderExtender BORDER_EXTENDER_1 = new BorderExtenderConstant(new double[] {1.0});
	private static final BorderExtender BORDER_EXTENDER_WHITE = new BorderExtenderConstant(new double[] {255.0});
	
	/**
	 * World-file values of the last loaded image: LeftX and TopY are the map coordinates of the
	 * top-left pixel, PixValX and PixValY the map size of one pixel along x and y.
	 */
	public double LeftX;
	public double TopY;
	public double PixValX;
	public double PixValY;
	
		
	public TiffReader()
	{
		// TopY is left out of this chain, but as a field it already starts at 0.0.
		LeftX=PixValX=PixValY=0.0;
	}	
		
	/**
	 * Overwrites the four public fields from the image's world file; a missing or malformed world
	 * file throws and the fields keep whatever was set before the failure.
	 */
	public void LoadGeoTiffData (String nameImage) 
			throws FileNotFoundException, IOException
	{
		String TFWFile=getTFWFileName(nameImage);
		
		boolean readOk=readTFWFile(TFWFile);
		
		if (! readOk)
		{
			LeftX=TopY=PixValX=PixValY=0.0;
		}		
	}
	
	private String getTFWFileName(String nameImage) 
	{
    // Deletes characters from the end through the last '.', then appends ".tfw", so "maps/a.tif"
    // becomes "maps/a" and then "maps/a.tfw".
    StringBuffer strFile=new StringBuffer(nameImage);
    int index = strFile.length()-1;
    char car = strFile.charAt(index);
    strFile.deleteCharAt(index);
    if(car!='.')
    {
      while(car!='.')
      { 
        index--;
        car = strFile.charAt(index);
        strFile.deleteCharAt(index);
      }
    }
    String nameTFW=strFile.toString();
    nameTFW=nameTFW+".tfw";

    return nameTFW;
	}
	private boolean readTFWFile(String TFWFile)
	throws FileNotFoundException, IOException 
	{
		// World-file line order: x pixel size, two rotation terms (read and dropped at the next
		// two reads), y pixel size, then the x and y of the top-left pixel; a missing line gives
		// null and a non-numeric one makes Double.valueOf throw.
		RandomAccessFile FileTFW=new RandomAccessFile(TFWFile,"r");
		try
		{
			String line=FileTFW.readLine();
			PixValX=Double.valueOf(line).doubleValue();
			line=FileTFW.readLine();
			line=FileTFW.readLine();
			line=FileTFW.readLine();
			PixValY=Double.valueOf(line).doubleValue();
			line=FileTFW.readLine();
			LeftX=Double.valueOf(line).doubleValue();
			line=FileTFW.readLine();
			TopY=Double.valueOf(line).doubleValue();
		}
		finally
		{
			FileTFW.close();
		}
		return true;
	}	
	
	/**
	 * Output height follows the rectangle's aspect: a 1000 by 500 map-unit area at Width 400 gives
	 * aspect 2 and Height 200.
	 */
	public BufferedImage colortiffArea(String FileName,int Width,double x1,double y1,double x2,double y2) 
		throws FileNotFoundException, IOException 
	{
		// After these swaps x1 <= x2 and y1 <= y2, so y2 is the top edge used for the row offset
		// below.
		if(x2 < x1) {
			double Temp; 
			Temp=x2; 
			x2=x1; 
			x1=Temp;
		}
		if(y2 < y1) {
			double Temp; 
			Temp=y2; 
			y2=y1; 
			y1=Temp;
		}
		
		double dDestAspect = (x2 - x1)/(y2-y1); 
		if(dDestAspect < 0) 
			dDestAspect = -dDestAspect;

		int Height = (int) (Width / dDestAspect);
	
		BufferedImage retImage=null;
		RenderedOp tempImage=null;
		
		StringTokenizer fileList=new StringTokenizer(FileName,"|");
		
		while (fileList.hasMoreTokens()) 
		{
			FileName=fileList.nextToken();

			if (! FileName.equals(""))
			{
				try
				{
					LoadGeoTiffData (FileName);
					// Map to source pixels: with LeftX 1000, PixValX 0.5 and x1 1100 the column is
					// 200; rows use y2 and PixValY. Scale is Width over the source span, so 200
					// source pixels at Width 400 give Scale 2 and xs1 becomes 400 in scaled
					// pixels.
					double xs1=(x1-LeftX)/PixValX;
					double xs2=(x2-LeftX)/PixValX;
					double ys2=(y2-TopY)/PixValY;
			
					double Scale=((double)Width/(xs2-xs1));
			
					xs1=Scale*xs1;
					ys2=Scale*ys2;
				
			
					// The first file is padded and cropped to exactly Width by Height; later files
					// are only scaled and shifted by (-xs1, -ys2), then overlaid on the
					// accumulated image.
					if (retImage==null)
					{
						retImage = _LoadTiffImage(FileName, Scale, 
								(int) Math.floor(xs1+0.5), (int) Math.floor(ys2+0.5),
								Width, Height,true);
					}
					else
					{
						RenderedOp itiffOp;
					
						tempImage = _LoadTiffRenderedOp(FileName, Scale, 
								(int) Math.floor(xs1+0.5), (int) Math.floor(ys2+0.5),
								Width, Height,false);
				

						if (tempImage!=null)
						{
							PlanarImage img1=PlanarImage.wrapRenderedImage (retImage);	
							// JAI's Overlay draws the second source over the first and keeps the
							// first source's bounds, so the first image fixes the output size.
							itiffOp = JAI.create("Overlay", img1, tempImage);			
							retImage = itiffOp.getAsBufferedImage();
						}
					}
				}
				catch (Exception e)
				{
					// A file that fails is reported and skipped; the remaining files are still
					// processed.
					System.out.println(e.getMessage());
				}
			}
		}	
	
		if (retImage==null)
		{
			// When no file loaded, a zero-filled, all-black RGB image of the requested size is
			// returned instead of null.
			retImage=new BufferedImage(Width,Height,BufferedImage.TYPE_INT_RGB);
		}
	
		return retImage;
	}	
	public byte [] monotiffAreaToPngStream(String FileName,int Width,double x1,double y1,double x2,double y2
			,Color ForeColor) 
			throws FileNotFoundException, IOException 
	{
		return monotiffAreaToPngStream(FileName,Width,x1,y1,x2,y2,ForeColor, 0);
	}	
	
	/**
	 * Returns PNG bytes, or null when no image was loaded or PNG writing failed; exceptions from
	 * LoadGeoTiffData are not caught here and reach the caller.
	 */
	public byte [] monotiffAreaToPngStream(String FileName,int Width,double x1,double y1,double x2,double y2
			,Color ForeColor, float contrast) 
			throws FileNotFoundException, IOException 
	{
		String errorMsg="";
		ByteArrayOutputStream PNGBuffer=new ByteArrayOutputStream();
		boolean AllRight=true;
		
		if(x2 < x1) {
			double Temp; 
			Temp=x2; 
			x2=x1; 
			x1=Temp;
		}
		if(y2 < y1) {
			double Temp; 
			Temp=y2; 
			y2=y1; 
			y1=Temp;
		}
		
		double dDestAspect = (x2 - x1)/(y2-y1); 
		if(dDestAspect < 0) 
			dDestAspect = -dDestAspect;

		int Height = (int) (Width / dDestAspect);
	
		BufferedImage retImage=null;
		BufferedImage tempImage=null;
		
		
		StringTokenizer fileList=new StringTokenizer(FileName,"|");
		// StringTokenizer skips empty tokens, so an empty list or one such as "|" yields no files
		// and a blank bilevel image is encoded instead.
		if (! fileList.hasMoreTokens())
		{
			retImage=new BufferedImage(Width,Height,BufferedImage.TYPE_BYTE_BINARY);
		}
		while (fileList.hasMoreTokens()) 
		{
			FileName=fileList.nextToken();

			if (! FileName.equals(""))
			{
				LoadGeoTiffData (FileName);
				double xs1=(x1-LeftX)/PixValX;
				double xs2=(x2-LeftX)/PixValX;
				double ys2=(y2-TopY)/PixValY;
			
				double Scale=((double)Width/(xs2-xs1));
			
				xs1=Scale*xs1;
				ys2=Scale*ys2;
				
				tempImage = _LoadTiffImage(FileName, Scale, 
						(int) Math.floor(xs1+0.5), (int) Math.floor(ys2+0.5),
						Width, Height,true);
				// inverted is decided from the file being added, not from the accumulated image,
				// and selects "and" or "or" for combining it.
				boolean inverted=false;
				if (tempImage!=null)
				{
					ColorModel cm = tempImage.getColorModel();
					if(cm!=null)
					{
						if(cm.getPixelSize() == 1 || cm.getNumComponents() == 1) { //bitonal, or gray when zoomed out
							if(cm.getRed(0) == 0) { //black: the ink is 0 (dark), the paper 1, or 255 in gray (white): "and" keeps the ink of every file
								inverted=true;
							}
						}
					}
				}
				if (retImage==null)
				{
					retImage=tempImage;
				}
				else if (tempImage!=null) //a file that failed to load is skipped
				{
					PlanarImage img1=PlanarImage.wrapRenderedImage (retImage);	
					PlanarImage img2=PlanarImage.wrapRenderedImage (tempImage);
					
					RenderedOp itiffOp;
					if(inverted==false) {
						itiffOp = JAI.create("or", img1, img2);
					}
					else {
						itiffOp = JAI.create("and", img1, img2);
					}
					retImage = itiffOp.getAsBufferedImage();
				}
			}
		}	
	
		if (retImage==null)
		{
			AllRight=false;
			errorMsg="File not found.";
		}
		else
		{
			try
			{
				Color bgColor=Color.white;
				if(retImage!=null)
					if(retImage.getColorModel()!=null) {
						ColorModel cm = retImage.getColorModel();
						if(cm.getPixelSize() == 1) { //bitonal
							if(cm.getRed(0) == 0) { //black: pixel is 0 if there is something to draw, 1 otherwise: the background is the paper, 1
								bgColor=new Color(cm.getRGB(1));
							}
						}
					}
				// Image, background colour, ink colour and contrast are passed to
				// MonoTiffToTransparentFilter through setTransparent, and the filter's output is
				// what gets encoded as PNG.
				ImageIO.write(setTransparent(retImage, bgColor, ForeColor, contrast),"png",PNGBuffer);
				PNGBuffer.close();
			}		
			catch (IOException _e)
			{
				AllRight=false;
				errorMsg=_e.getMessage();
			}			
		}
		
		if (! AllRight)
		{
			System.out.println(errorMsg);
			return null;
		}
		else
		{
			return PNGBuffer.toByteArray();
		}
	}

	private RenderedImage setTransparent(BufferedImage img, Color bgColor, Color foreColor, float contrast){
		return new MonoTiffToTransparentFilter(bgColor, foreColor, false, contrast).filter(img, null);
	}
	
	/**
	 * Crops the prepared op to (x1, y1, w, h); without borders the op was shifted so that
	 * rectangle starts at 0,0. Returns null when the op is null or any step throws, and the whole
	 * image when w or h is not positive.
	 */
	private BufferedImage _LoadTiffImage(String nameImage, double scale, int x1, int y1, int w, int h,boolean addBorders) 
		{
		try
		{
			RenderedOp theTiff = _LoadTiffRenderedOp(nameImage, scale, x1, y1, w, h, addBorders);
		
			// Finally the crop - note we have to do this from our dest. coords back to
			// the source coords (the images are different sizes in general.
			Rectangle portion = new Rectangle(x1,y1,w,h);
			if (! addBorders)
			{
				portion.x=0;
				portion.y=0;
			}
	
			if (theTiff == null) 
				return null;
		
			if (w <= 0 || h <= 0)
				return theTiff.getAsBufferedImage();	
					
			BufferedImage bi=theTiff.getAsBufferedImage(portion,null);
		
			return bi;
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			return null;
		}
		}
	
	/**
	 * Loads a file, scales it by scale on both axes, then either pads it with a border so the
	 * rectangle (x1, y1, w, h) lies inside it, or shifts it by (-x1, -y1). Returns null if loading
	 * or scaling throws; a later failure returns the op built up to that point.
	 */
	private RenderedOp _LoadTiffRenderedOp(String nameImage, double scale, int x1, int y1, int w, int h,boolean addBorders) {		
		RenderedOp tiffOp = null;
		try
		{
			int BorderX = 0;
			int BorderY = 0;
			int BorderX2 = 0;
			int BorderY2 = 0;
		
			// Padding example: x1 = -30 means the area starts 30 pixels left of the image, so 30
			// columns are added on the left; JAI's border op then starts the image at x = -30,
			// which the crop in _LoadTiffImage relies on.
			if (x1 < 0)
				BorderX = -x1;
			if (y1 < 0)
				BorderY = -y1;
			
			RenderedOp op=JAI.create("fileload", nameImage);
			
			//Scale 
			Float oScale = new Float(scale);
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(op);
			pb.add(oScale);
			pb.add(oScale);
			// Bilevel images shrunk by scale <= 1 become gray through SubsampleBinaryToGray; all
			// other cases go through the plain "scale" op.
			if(scale <= 1.0 && op.getColorModel().getPixelSize() == 1) //SubsampleBinaryToGray takes bilevel images only
			{
				//NB if scale is 1.0 then scale operator appears to have no effect??
				tiffOp = JAI.create("SubsampleBinaryToGray", pb);
			} 
			else 
			{
				tiffOp = JAI.create("scale", pb);
			}
			
			// Right/bottom padding example: scaled width 1000, x1 200, w 900 gives BorderX2 = 100.
			if (w + x1 > tiffOp.getWidth()) 
				BorderX2 = w + x1 - tiffOp.getWidth();
			if (h + y1 > tiffOp.getHeight()) 
				BorderY2 = h + y1 - tiffOp.getHeight();
			
			if ((BorderX <= 0 && BorderY <= 0 && BorderX2 <= 0 && BorderY2 <= 0) || ! addBorders)
			{
				//if we are not adding borders the following translate will just move the
				//source rectangle around from 0,0 ...
				if (! addBorders)
				{
					if (x1 != 0 || y1 !=0)
					{
						pb = new ParameterBlock();
						pb.addSource(tiffOp);
						pb.add(-(float)x1);
						pb.add(-(float)y1);
						// The shift places the requested top-left point at 0,0; colortiffArea
						// overlays this op without any further crop.
						tiffOp = JAI.create("translate", pb);
					}
				}
			}
			else
			{
				//add border for negative offsets and if the offset + requested
				//size is more than we currently have
				pb = new ParameterBlock();
				pb.addSource(tiffOp);
				pb.add(BorderX);
				pb.add(BorderX2);
				pb.add(BorderY);
				pb.add(BorderY2);
				if(tiffOp.getColorModel().getPixelSize() == 1) { //bitonal
					if(tiffOp.getColorModel().getRed(0) == 0) { //black: pixel is 0 if there is something to draw, 1 otherwise!
						pb.add(BORDER_EXTENDER_1);
					}
					else {
						pb.add(BORDER_EXTENDER_0);
					}
				}
				else {
					pb.add(BORDER_EXTENDER_WHITE);
				}
				tiffOp = JAI.create("border", pb);
			}
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		return tiffOp;
	}
}
