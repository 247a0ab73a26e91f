/*
 * Forwards each image or drawing request to a remote server through the inherited execute call,
 * passing the remote class id, a method name and an Object array of arguments, then casts the
 * returned Object to the type the caller expects. Primitive parameters are boxed as Integer,
 * Double, Float or Boolean so they fit in that array, and their order must match the order the
 * server reads them in. Overloads that share a remote method name differ only in how many
 * arguments they send. The Color overload splits the colour into components and delegates to the
 * int overload, while TestFunc contacts nothing.
 */
package solveZo.alt;

import com.abacogroup.altrmi.client.Client;

import java.awt.Color;
import java.net.URL;

import solveZo.theIntf;

/**
 *
 * The framework-specific client class.
 *
 */
public class EcwDwgClient extends Client implements theIntf {

	/**
	 * Sent as the first argument of every execute call here, naming the remote class that receives
	 * the request.
	 */
	private static final String REMOTE_CLASS_ID = "solveZo";

    /**
     * Constructor of the client.
     * @param server The url of the server.
     */
    public EcwDwgClient(URL server) {
		// The server URL goes only to the base class; this class keeps no state of its own besides
		// the constant id.
		super(server);
	}

    /**
     * If the server returns anything other than a double array, the cast throws
     * ClassCastException.
     */
    public double[] GetEcwInfo(java.lang.String Filename)
			throws java.rmi.RemoteException {
		// Cast needed as result is treated as Object.
		return (double[]) execute(REMOTE_CLASS_ID, "GetEcwInfo", new Object[] {Filename});
	}

	public java.lang.String TestFunc(java.lang.String param)
			throws java.rmi.RemoteException {
		// Returns an empty string without any remote call, whatever param is.
		return "";
	}

	public byte[] getDwgAreaAsPngByteArray(java.lang.String FileName,
			int Width, int Height, double x1, double y1, double x2, double y2,
			int dwgRed, int dwgGreen, int dwgBlue)
			throws java.rmi.RemoteException {
		// Ten arguments are sent: the file name, the two sizes, the corner coordinates x1, y1, x2,
		// y2 and the three colour components, in exactly this order.
		byte ret[] = 	(byte[]) execute(REMOTE_CLASS_ID, "getDwgAreaAsPngByteArray", 
				new Object[] {FileName, new Integer(Width), new Integer(Height),  
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Integer(dwgRed), new Integer(dwgGreen), new Integer(dwgBlue)     
				});		
		return ret;
	}

	public byte[] getDwgAreaAsPngByteArray(java.lang.String FileName,
			java.lang.String LayerList, int Width, int Height, double x1,
			double y1, double x2, double y2, int dwgRed, int dwgGreen,
			int dwgBlue) throws java.rmi.RemoteException {
		
		// Uses the same remote name as the overload above, but LayerList is placed second, so
		// eleven arguments are sent instead of ten.
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getDwgAreaAsPngByteArray", 
				new Object[] {FileName, LayerList, new Integer(Width), new Integer(Height),  
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Integer(dwgRed), new Integer(dwgGreen), new Integer(dwgBlue)      
				});
		return ret;
	}

	public double[] getDwgExt(java.lang.String FileName)
			throws java.rmi.RemoteException {
		return (double[]) execute(REMOTE_CLASS_ID, "getDwgExt", new Object[] {FileName});
	}

	public java.lang.String getDwgLayers(java.lang.String FileName,
			boolean listAll) throws java.rmi.RemoteException {
		// listAll is boxed as a Boolean, and the reply is cast to String.
		return (String) execute(REMOTE_CLASS_ID, "getDwgLayers", new Object[] {FileName, new Boolean(listAll)});
	}

	public byte[] getEcwMosaicAsJPegByteArray(java.lang.String FileNameList,
			int Width, double x1, double y1, double x2, double y2,
			float JPegQuality) throws java.rmi.RemoteException {
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getEcwMosaicAsJPegByteArray", 
				new Object[] {FileNameList, new Integer(Width),
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Float(JPegQuality) 
				});
		return ret;
	}

	public byte[] getEcwMosaicAsJPegByteArray(java.lang.String FileNameList,
			int Width, double x1, double y1, double x2, double y2,
			float JPegQuality, Color backColor) throws java.rmi.RemoteException {
		// Color components range from 0 to 255, so red 255, green 128, blue 0 are sent as three
		// Integers; a null backColor throws NullPointerException before any remote call.
		return getEcwMosaicAsJPegByteArray(FileNameList, Width, x1, y1, x2, y2,
		    JPegQuality, backColor.getRed(), backColor.getGreen(), backColor.getBlue());
	}

	public byte[] getEcwMosaicAsJPegByteArray(java.lang.String FileNameList, int Width, 
			 double x1, double y1, double x2, double y2,
			 float JPegQuality , int red, int green, int blue) throws java.rmi.RemoteException {
		// Sends ten arguments, where the overload without colour sends seven, by appending red,
		// green and blue after the quality.
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getEcwMosaicAsJPegByteArray", 
				new Object[] {FileNameList, new Integer(Width),
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Float(JPegQuality),
							  new Integer(red), new Integer(green), new Integer(blue)
				});
		return ret;
	}

	public byte[] getTiffAreaAsJPegByteArray(java.lang.String FileName,
			int Width, double x1, double y1, double x2, double y2,
			float JPegQuality) throws java.rmi.RemoteException {
		// The trailing comma in the initializer is legal Java and adds no element, so seven
		// arguments are sent.
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getTiffAreaAsJPegByteArray", 
				new Object[] {FileName, new Integer(Width),
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Float(JPegQuality), 
				});
		return ret;
	}

	public byte[] getTiffAreaAsPngByteArray(java.lang.String FileName,
			int Width, double x1, double y1, double x2, double y2, int dwgRed,
			int dwgGreen, int dwgBlue) throws java.rmi.RemoteException {
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getTiffAreaAsPngByteArray", 
				new Object[] {FileName, new Integer(Width),
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Integer(dwgRed), new Integer(dwgGreen), new Integer(dwgBlue)
				});
		return ret;
	}

	public byte[] getTiffAreaAsPngByteArray(java.lang.String FileName,
			int Width, double x1, double y1, double x2, double y2, int dwgRed,
			int dwgGreen, int dwgBlue, float contrast)
			throws java.rmi.RemoteException {
		// contrast is appended as a tenth argument after the colour components of the
		// nine-argument overload.
		byte ret[] = (byte[]) execute(REMOTE_CLASS_ID, "getTiffAreaAsPngByteArray", 
				new Object[] {FileName, new Integer(Width),
							  new Double(x1), new Double(y1), new Double(x2), new Double(y2),
							  new Integer(dwgRed), new Integer(dwgGreen), new Integer(dwgBlue),
							  new Float(contrast)
				});
		return ret;
	}

	/*
	 * Debug logging is disabled.
	 */
	protected void logDebug(String msg) {
	}

}
