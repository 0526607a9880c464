package com.lordenor;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
