/*
 * Declares a serializable item that exposes one icon URL string.
 */
package com.lordenor.data;

import java.io.Serializable;

public interface IIconItem extends Serializable {

	public String getIconUrl();

}
