/*
 * Defines the numeric error codes and messages that the game service client reports, plus a
 * mutable error holder. ResponseParser and the connection tasks fill in the holder and then pass
 * it to callbacks. All codes are negative. A new instance starts at code 0 with a null message,
 * and the connection treats 0 as success.
 */
package com.pritatro.gameservice.client;

public class GameServiceError {
	/**
	 * Used by the parser when reading or parsing the response throws; the message is then the
	 * exception's own.
	 */
	public static final int ERROR_UNKNOWN = -1;
	
	/**
	 * Set locally when no response body was obtained, not read from the server.
	 */
	public static final int ERROR_NO_CONNECTION = -1000;
	public static final String ERRORMESSAGE_NO_CONNECTION = "No connection to the server.";

	public static final int ERROR_INVALID_API_KEY = -2;
	public static final String ERRORMESSAGE_INVALID_API_KEY = "Invalid API key";

	public static final int ERROR_PROFILE_FIELD_EMPTY = -100;
	public static final String ERRORMESSAGE_PROFILE_FIELD_EMPTY = "Username, password or e-mail cannot be empty.";
	public static final int ERROR_PROFILE_USERNAME_EXISTS = -101;
	public static final String ERRORMESSAGE_PROFILE_USERNAME_EXISTS = "Username already exists.";
	public static final int ERROR_PROFILE_EMAIL_EXISTS = -102;
	public static final String ERRORMESSAGE_PROFILE_EMAIL_EXISTS = "Email already exists.";
	public static final int ERROR_PROFILE_EMAIL_INVALID = -103;
	public static final String ERRORMESSAGE_PROFILE_EMAIL_INVALID = "Invalid Email address.";
	public static final int ERROR_PROFILE_PASSWORD_INVALID = -104;
	public static final String ERRORMESSAGE_PROFILE_PASSWORD_INVALID = "Invalid Password. Password length should be between 6 and 16 characters without whitespace.";
	public static final int ERROR_PROFILE_USERNAME_INVALID = -105;
	public static final String ERRORMESSAGE_PROFILE_USERNAME_INVALID = "Invalid Username. Username length should be between 6 and 16 characters without whitespace.";
	public static final int ERROR_PROFILE_USERID_EXISTS = -106;
	public static final String ERRORMESSAGE_PROFILE_USERID_EXISTS = "User ID already exists.";
	public static final int ERROR_PROFILE_NOT_FOUND = -110;
	public static final String ERRORMESSAGE_PROFILE_NOT_FOUND = "User not found.";
	public static final int ERROR_PROFILE_INVALID_USERNAME_PASSWORD = -111;
	public static final String ERRORMESSAGE_PROFILE_INVALID_USERNAME_PASSWORD = "Invalid username/password combination.";

	/**
	 * Filled from the first attribute of an error element, or from the constants above.
	 */
	private int errorCode;
	private String message;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
