package solveZo.legacy;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.OutputStream;

public class SunJpegWriter {
	public SunJpegWriter() {
	}

	/**
	* Writes the given image as JPEG on the given OutputStream and closes it.
	* The quality is applied only when it lies between 0 and 1.
	*/
	public void writeJPEG(BufferedImage theImage, float quality,
			OutputStream out) throws Exception {	

		final DataOutputStream TheJPEGStream = new DataOutputStream(out);
		JPEGEncodeParam jparam = JPEGCodec.getDefaultJPEGEncodeParam(theImage);
		// Values outside 0–1, and NaN (every comparison with it is false), leave the encoder's
		// default quality in place instead of failing.
		if (quality >= 0.0f && quality <= 1.0f) {
			jparam.setQuality(quality, false);
		}
		final JPEGImageEncoder Encoder = JPEGCodec.createJPEGEncoder(TheJPEGStream);
		Encoder.encode(theImage, jparam);
		// Closing the wrapper also closes the caller's stream, so out cannot be written to
		// afterwards.
		TheJPEGStream.flush();
		TheJPEGStream.close();
	}
}
