/*
 * Declares a resource kind by its type string and display image.
 */
package com.galnovex.ria.g2.ext;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IComponentResource {
	String getType();

	ImageDescriptor getImage();
}
