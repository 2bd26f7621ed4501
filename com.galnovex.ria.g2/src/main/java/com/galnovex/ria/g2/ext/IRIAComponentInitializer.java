/*
 * Sets up a given component; failures are reported as a CoreException.
 */
package com.galnovex.ria.g2.ext;

import com.galnovex.ria.g2.core.RIAComponent;

import org.eclipse.core.runtime.CoreException;

public interface IRIAComponentInitializer {

	void create(RIAComponent component) throws CoreException;

}
