/*
 * Stand-in for the ECW SDK, written for solveZo from EcwMosaic's calls; not the SDK's code.
 * Thrown by JNCSFile.setView for a view it cannot give.
 */
package com.ermapper.ecw;

public class JNCSInvalidSetViewException extends JNCSException {
    public JNCSInvalidSetViewException(String message) {
        super(message);
    }
}
