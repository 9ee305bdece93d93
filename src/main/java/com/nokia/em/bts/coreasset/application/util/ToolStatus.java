package com.nokia.em.bts.coreasset.application.util;

/**
 * The code and message of a failed command of the remote control.
 */
public class ToolStatus {

	private final int code;
	private final String message;

	public ToolStatus(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
