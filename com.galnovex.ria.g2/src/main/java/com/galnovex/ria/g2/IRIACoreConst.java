/*
 * Holds the identifier strings shared across the RIA tooling: the library classpath container
 * prefix, the Java and RIA nature IDs, the builder ID, and the component and module descriptor
 * file names.
 */
package com.galnovex.ria.g2;

public interface IRIACoreConst {
	public static final String LIBRARY_CONTAINER_ID = "com.galnovex.ria.g2.container";
	public static final String JAVA_NATRUE_ID = "org.eclipse.jdt.core.javanature";

	public static final String BUILDER_ID = "com.galnovex.ria.g2.riabuilder";

	public static final String RIA_NATURE_ID = "com.galnovex.ria.g2.rianature";

	public static final String COMPONENT_DESCRIPTION_FILENAME = "component.xml";
	
	public static final String MODULE_DESCRIPTION_FILENAME = "META-INF/module.xml";
}
