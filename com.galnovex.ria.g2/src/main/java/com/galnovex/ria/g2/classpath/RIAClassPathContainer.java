/*
 * Classpath container holding the library entries computed for one RIAClassPathContainerID, whose
 * name and path it reports to JDT as its description and container path.
 */
package com.galnovex.ria.g2.classpath;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

public class RIAClassPathContainer implements IClasspathContainer {

	/**
	 * Starts empty, but the constructor replaces it with the given array, stored by reference.
	 */
	protected IClasspathEntry[] fEntries = new IClasspathEntry[0];
	private RIAClassPathContainerID fContainerID;

	public RIAClassPathContainer(RIAClassPathContainerID id,
			IClasspathEntry[] entries) {
		fContainerID = id;
		fEntries = entries;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.core.IClasspathContainer#getKind()
	 */
	public int getKind() {
		// K_APPLICATION marks these as ordinary application libraries rather than system
		// libraries.
		return K_APPLICATION;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.core.IClasspathContainer#getClasspathEntries()
	 */
	public IClasspathEntry[] getClasspathEntries() {
		return fEntries;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.core.IClasspathContainer#getDescription()
	 */
	public String getDescription() {
		// The enum constant's name, such as Framework_Library, is shown as the description.
		return fContainerID.name();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jdt.core.IClasspathContainer#getPath()
	 */
	public IPath getPath() {
		return fContainerID.getPath();
	}

	public void setClasspathEntries(IClasspathEntry[] entries) {
		fEntries = entries;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// For Framework_Library with three entries this gives Framework_Library[3].
		return MessageFormat.format("{0}[{1}]", fContainerID.name(), fEntries.length);
	}

}
