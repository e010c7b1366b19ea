package com.norbevia.localizationkit;

/**
 * ExternalProcessException
 * Exceptions thrown from external java processes
 */
public class ExternalProcessException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ExternalProcessException
	 * constructor with message
	 * @param msg
	 */
	public ExternalProcessException(String msg){
		super(msg);
	}
	/**
	 * The cause is kept so that getCause can return it.
	 */
	public ExternalProcessException(String msg, Throwable cause) {
		super(msg,cause);
	}
}
