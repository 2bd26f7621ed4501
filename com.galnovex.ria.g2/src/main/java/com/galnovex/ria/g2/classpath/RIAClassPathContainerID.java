package com.galnovex.ria.g2.classpath;

import com.galnovex.ria.g2.IRIACoreConst;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public enum RIAClassPathContainerID {
	Ant_Library,
	Product_Common_Library,
	Middleware_Library,
	Framework_Library,

	Module_Public_Library,
	Module_Client_Library,
	Module_Private_Library,
	Module_Lang_Library,

	Generated_EJB;

	/**
	 * Example: Framework_Library gives com.galnovex.ria.g2.container/Framework_Library, which the
	 * initializer splits back into two segments.
	 */
	public IPath getPath() {
		return new Path(IRIACoreConst.LIBRARY_CONTAINER_ID).append(name());
	}
}
