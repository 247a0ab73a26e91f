/*
 * Declares the map-imagery calls a client makes. Each area call takes a world window x1,y1 to
 * x2,y2 and returns encoded JPEG or PNG bytes, while the info calls return extents, georeference
 * numbers or layer names. The tests reach it both through a registry lookup and through the altrmi
 * client, and expect the same answers from both.
 */
package solveZo;

import java.awt.Color;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of solveZo: theImpl serves it through RMI under the name "solveZo", and
 * alt.EcwDwgClient serves the same calls through altrmi.
 */
public interface theIntf extends Remote {

  public String TestFunc(String aParam) throws RemoteException;

  /**
   * FileName may join several georeferenced TIFFs with '|'. The height follows the window's
   * aspect, so an 80 x 20 window at Width 40 comes back 40 x 10.
   */
  public byte[] getTiffAreaAsJPegByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,float JPegQuality)
        throws RemoteException;

  public byte[] getTiffAreaAsPngByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
        throws RemoteException;

  public byte[] getTiffAreaAsPngByteArray(String FileName,int Width,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue,float contrast)
        throws RemoteException;

  /**
   * Passing -1 for all three colour values keeps each layer's own colour. A missing file gives
   * null rather than an exception.
   */
  public byte[] getDwgAreaAsPngByteArray(String FileName,int Width,int Height,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
        throws RemoteException;

  public byte[] getDwgAreaAsPngByteArray(String FileName,String LayerList,int Width,int Height,double x1,double y1,double x2,double y2,int dwgRed,int dwgGreen,int dwgBlue)
        throws RemoteException;

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality)
        throws RemoteException;

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality,int red,int green,int blue)
        throws RemoteException;

  public byte[] getEcwMosaicAsJPegByteArray(String FileNameList,int Width,double x1,double y1,double x2,double y2,float JPegQuality,Color backColor)
        throws RemoteException;

  public double[] GetEcwInfo(String Filename) throws RemoteException;

  public String getDwgLayers(String FileName,boolean listAll) throws RemoteException;

  public double[] getDwgExt(String FileName) throws RemoteException;
}
