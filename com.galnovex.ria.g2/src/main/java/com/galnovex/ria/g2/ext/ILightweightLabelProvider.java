/*
 * Supplies the display text and SWT image for each tree element.
 */
package com.galnovex.ria.g2.ext;

import org.eclipse.swt.graphics.Image;

public interface ILightweightLabelProvider {
	String getText(Object element);

	Image getImage(Object element);
}
