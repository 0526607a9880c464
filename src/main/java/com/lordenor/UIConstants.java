package com.lordenor;

/**
 * Implemented by BaseListActivity; it declares nothing yet.
 */
public interface UIConstants {
}
