package com.nortevik.client.dsi.exceptions;

/** Thrown when a value can not be converted. */
public class ConversionFailed extends Exception {

	/**
	 * Keep fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -917891538070470108L;

	public ConversionFailed() {
	}

	public ConversionFailed(Throwable cause) {
		super(cause);
	}

}
