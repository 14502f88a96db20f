/*
 * Holds one server reply: a success flag, a payload of type T and a numeric error code. There are
 * no setters, and isStatus and isSuccess return the same flag.
 */
package com.velnorio.api;

public class ApiResponse<T> {
	private boolean status;

	private T message;

	private int error_code;

	public ApiResponse(boolean status, T message, int error_code) {
		super();
		this.status = status;
		this.message = message;
		this.error_code = error_code;
	}

	public int getError_code() {
		return error_code;
	}

	public T getMessage() {
		return message;
	}

	public boolean isStatus() {

		return status;
	}
	public boolean isSuccess(){
		return status;
	}
}
