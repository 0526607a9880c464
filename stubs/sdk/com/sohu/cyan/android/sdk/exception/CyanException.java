/*
 * Stand-in for the comment service SDK's CyanException (no registry serves it), which logOut
 * declares. It signs nobody in by itself.
 */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	private static final long serialVersionUID = 1L;
}
