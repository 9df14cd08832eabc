/*
 * Checked exception that carries an integer recorder code along with its message and an optional
 * cause, attached through initCause.
 */
package com.alvaza.recorder;

import android.os.RemoteException;

public class RecorderException extends RemoteException {
	private int code;

	public RecorderException(int code, String message, Throwable cause) {
		super(message);
		this.code = code;
		initCause(cause);
	}

	public int getCode() {
		return code;
	}

	public RecorderException(int code, String message) {
		this(code, message, null);
	}
}
