/*
 * Unchecked exception that carries only a message string, for errors in the D2W model.
 */
package com.apple.wo.d2w.server;

public class D2WModelException extends RuntimeException {
    public D2WModelException(String message)
    {
	super(message);
    }
}
