/*
 * Labels JDT source roots with their element name and one fixed plugin icon; any other element
 * gets null text and a null image.
 */
package com.galnovex.ria.g2.extension.lightweight;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.ext.ILightweightLabelProvider;
import com.galnovex.ria.g2.util.ResourceManager;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.swt.graphics.Image;

public class JavaSourceLightweightLabelProvider implements ILightweightLabelProvider {

	public JavaSourceLightweightLabelProvider() {
		super();
	}

	@Override
	public String getText(Object aElement) {
		if(aElement instanceof IPackageFragmentRoot){
			IPackageFragmentRoot sourceFolder=(IPackageFragmentRoot) aElement;
			// For a folder root, the element name is its last segment, for example public for
			// src/public.
			return sourceFolder.getElementName();
		}
		return null;
	}

	@Override
	public Image getImage(Object aElement) {
		if(aElement instanceof IPackageFragmentRoot){
			return ResourceManager.getPluginImage(RIACorePlugin.PLUGIN_ID, "/images/icon/javasource.png");
		}
		return null;
	}

}
