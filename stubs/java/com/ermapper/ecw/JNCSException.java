/*
 * Stand-in for the ECW SDK, written for solveZo from EcwMosaic's calls; not the SDK's code.
 */
package com.ermapper.ecw;

public class JNCSException extends Exception {
    public JNCSException(String message) {
        super(message);
    }
}
