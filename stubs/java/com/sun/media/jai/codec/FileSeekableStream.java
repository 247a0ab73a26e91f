/*
 * Stand-in for JAI's codec package, written for solveZo; not JAI's code.
 * A stream over a file, read by JAI.create("BMP", stream).
 */
package com.sun.media.jai.codec;

import java.io.FileInputStream;
import java.io.IOException;

public class FileSeekableStream extends FileInputStream {
    public FileSeekableStream(String name) throws IOException {
        super(name);
    }
}
