package com.lordenor.parser;

public class ParseException extends Exception {

	/**
	 * getCause reports only the throwable given to the constructor. A cause set later through
	 * initCause is not returned.
	 */
	private final Throwable mCause;

	/**
	 * Creates a ParseException with a null detail message.
	 */
	public ParseException() {
		super();
		this.mCause = null;
	}

	/**
	 * Creates a ParseException with the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public ParseException(String detailMessage) {
		super(detailMessage);
		this.mCause = null;
	}

	/**
	 * Creates a new ParseException with the specified detail message and cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception
	 */
	public ParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.mCause = throwable;
	}

	@Override
	public Throwable getCause() {
		return mCause;
	}

	@Override
	public String toString() {
		// The cause is appended after a space, for example "com.lordenor.parser.ParseException:
		// bad java.io.IOException: closed".
		return super.toString() + (mCause != null ? (" " + mCause.toString()) : "");
	}
}
