package com.lordenor.data;

import java.io.Serializable;

/**
 * Base of the list entries that the rows hold and the screens tell apart with instanceof.
 */
public class Entry implements Serializable {

}
