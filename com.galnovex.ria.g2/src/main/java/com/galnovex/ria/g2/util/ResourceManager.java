package com.galnovex.ria.g2.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Caches the images loaded from bundles until dispose() releases them.
 */
public class ResourceManager {

	private static Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * Returns the image at the path inside the bundle, loading it on the first call; null when the
	 * bundle or the file is missing.
	 */
	public static synchronized Image getPluginImage(String aBundleId, String aPath) {
		String key = aBundleId + ':' + aPath;
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(aBundleId, aPath);
			if (descriptor != null) {
				image = descriptor.createImage(false);
				if (image != null) {
					images.put(key, image);
				}
			}
		}
		return image;
	}

	public static synchronized void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}
}
