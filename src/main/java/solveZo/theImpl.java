/*
 * Serves image requests over RMI by delegating each to TiffReader, EcwMosaic, DwgToBmp or
 * MosaicThread and returning encoded image bytes. Most methods log a stack trace and rethrow any
 * exception as a RemoteException; GetEcwInfo, getDwgLayers and getDwgExt pass calls through
 * without that wrapping. ECW mosaics are built on a separate MosaicThread that is polled until it
 * finishes or TIMEOUT runs out. TestFunc returns the text of a file, limited to the folder the
 * service was started in.
 */
package solveZo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class theImpl extends UnicastRemoteObject implements theIntf {
  /**
   * Shared by all instances; counts ECW mosaic requests and is reset to 0 at 200, when a garbage
   * collection is requested.
   */
  private static int numOfEcwRequests=0;
  private static long TIMEOUT=1 * 60 * 1000; // 1 minute

  public theImpl() throws java.rmi.RemoteException {
      super();
  }

  public String TestFunc(String aParam) throws java.rmi.RemoteException {
                String RetVal="";
                // Lines are joined with "\n" and no trailing newline, so an empty file returns "".
                try (RandomAccessFile FileToRead = new RandomAccessFile(inServiceFolder(aParam),"r")) {
                    String Temp = FileToRead.readLine();
                    while(Temp!=null) {
                        if (! RetVal.equals("")) RetVal=RetVal+"\n";
                        RetVal=RetVal + Temp;
                        Temp = FileToRead.readLine();
                    }
                    return RetVal;
                } catch (Exception e) {
                   System.err.println("[ERROR] Reading " + aParam + " stack trace follows...");
                   e.printStackTrace();
                   throw new RemoteException("solveZoImpl exception:",e);
                }
  }

  //TestFunc reads only files under the folder the service was started in
  private static File inServiceFolder(String aParam) throws IOException {
      // The canonical form resolves ".." and symbolic links before the check; Path.startsWith
      // compares whole name elements, and new File("") resolves to the current working directory.
      File TheFile = new File(aParam).getCanonicalFile();
      if (! TheFile.toPath().startsWith(new File("").getCanonicalFile().toPath()))
          throw new FileNotFoundException(aParam + " is outside the folder the service was started in");
      return TheFile;
  }




  public byte[] getTiffAreaAsJPegByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,float JPegQuality)
        throws java.rmi.RemoteException{
    TiffReader tr=new TiffReader();
    try {
                BufferedImage tempImage=tr.colortiffArea(FileName,Width,x1,y1,x2,y2);
                if (tempImage==null) {
                      return null;
                } else {
                      // Colour area rendering comes from colortiffArea and is encoded as JPEG at
                      // JPegQuality.
                      return EcwMosaic.EcwMosaicToJPegByteArray(tempImage,JPegQuality);
                }
    } catch (Exception e) {
       System.err.println("[ERROR] Reading " + FileName + " stack trace follows...");
       e.printStackTrace();
       throw new RemoteException("solveZoImpl exception",e);
    }
  }
  public byte[] getTiffAreaAsPngByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
    throws java.rmi.RemoteException{
      // A contrast of 0 is passed on as the default.
      return getTiffAreaAsPngByteArray(FileName,Width,x1,y1,x2,y2,dwgRed,dwgGreen,dwgBlue,0);
      }
  public byte[] getTiffAreaAsPngByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue,float contrast)
        throws java.rmi.RemoteException{
    byte [] retImage=null;
    TiffReader tr=new TiffReader();
    try {
      Color ForeColor=new Color(dwgRed,dwgGreen,dwgBlue);
      retImage=tr.monotiffAreaToPngStream(FileName,Width,x1,y1,x2,y2,ForeColor, contrast);
      return retImage;
    } catch (Exception e) {
      System.err.println("[ERROR] Reading " + FileName + " stack trace follows...");
      e.printStackTrace();
      throw new RemoteException("solveZoImpl exception",e);
    }
  }
  public byte[] getDwgAreaAsPngByteArray(String FileName,int Width,int Height,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
        throws java.rmi.RemoteException{
      // A null LayerList is passed on to DwgToBmp.GetDwgArea.
      return getDwgAreaAsPngByteArray( FileName, null,  Width, Height,x1, y1, x2, y2, dwgRed, dwgGreen, dwgBlue);
      }

  public byte[] getDwgAreaAsPngByteArray(String FileName,String LayerList,int Width,int Height,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
    throws java.rmi.RemoteException{
    BufferedImage retImage=null;
    try {
      retImage=DwgToBmp.GetDwgArea(FileName, LayerList, Width, Height, x1, y1, x2, y2, dwgRed, dwgGreen, dwgBlue);
    // A negative component means no ink colour and passes null; a component above 255 makes new
    // Color throw, which is rethrown as a RemoteException.
    Color ForeColor=((dwgRed>=0)&&(dwgGreen>=0)&&(dwgBlue>=0)?new Color(dwgRed,dwgGreen,dwgBlue):null);

    if (retImage==null) return null;
    return DwgToBmp.DwgAreaToPngByteArray(retImage,ForeColor);
    } catch (Exception e) {
          System.err.println("[ERROR] Reading " + FileName + " stack trace follows...");
          e.printStackTrace();
          throw new RemoteException("solveZoImpl exception",e);
    }
  }

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality)
    throws java.rmi.RemoteException{
      // Black is the default background colour.
      return getEcwMosaicAsJPegByteArray(  FileNameList,  Width,  x1,  y1,  x2,  y2,  JPegQuality, Color.black) ;
  }

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality,int red,int green,int blue)
        throws java.rmi.RemoteException{
    return getEcwMosaicAsJPegByteArray(  FileNameList,  Width,  x1,  y1,  x2,  y2,  JPegQuality, new Color(red,green,blue)) ;
  }

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality,Color backColor)
        throws java.rmi.RemoteException{
    numOfEcwRequests++;
    if (numOfEcwRequests>=200) { numOfEcwRequests=0; System.gc(); }

    BufferedImage retImage=null;
    MosaicThread mt = null;

    try {
      // The mosaic is built on its own thread while this one polls every 5 ms; after TIMEOUT
      // (60000 ms) the thread is stopped, no image is taken, and null is returned.
      mt = new MosaicThread(FileNameList,Width,x1,y1,x2,y2,backColor);
      mt.start();

      long start = System.currentTimeMillis();
      while (mt.isAlive()&&(System.currentTimeMillis()-start<TIMEOUT)) {
        Thread.sleep(5);
      }
      if (mt.isAlive()) {
        System.out.println("Used more than "+(TIMEOUT/1000)+ " sec. to serve: "+ FileNameList);
        mt.stop();
      } else {
        retImage=mt.getImage();
      }

      if (retImage==null) return null;

      return EcwMosaic.EcwMosaicToJPegByteArray(retImage,JPegQuality);
    } catch (Exception e) {
      System.err.println("[ERROR] Reading one of " + FileNameList + " stack trace follows...");
      e.printStackTrace();
      throw new RemoteException("solveZoImpl exception",e);
    } finally {
      mt=null;
      retImage=null;
    }
  }

  public double[] GetEcwInfo(String Filename)
  throws java.rmi.RemoteException {
    return EcwMosaic.GetECWInfo(Filename);
  }

  public String getDwgLayers(String FileName,boolean listAll) throws java.rmi.RemoteException {
    return DwgToBmp.dwgGetLayers(FileName,listAll);
  }

  /**
   * Returns the extents as {xMin, yMin, xMax, yMax} after readExt has filled them in.
   */
  public double[] getDwgExt(String FileName) throws  java.rmi.RemoteException {
    DwgToBmp MyDwg=new DwgToBmp();
      MyDwg.readExt(FileName);
      double [] retval = new double [4];
      retval[0]=MyDwg.xMin;
      retval[1]=MyDwg.yMin;
      retval[2]=MyDwg.xMax;
      retval[3]=MyDwg.yMax;
      return retval;
  }

}
