package com.valnenix.exception;

public class NetConnectionException extends Exception {

	public NetConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
