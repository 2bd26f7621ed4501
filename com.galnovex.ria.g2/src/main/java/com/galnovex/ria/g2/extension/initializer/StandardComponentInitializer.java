/*
 * Creates the component's own folder in its project and writes the component description file into
 * it.
 */
package com.galnovex.ria.g2.extension.initializer;

import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIAComponentInitializer;
import com.galnovex.ria.g2.util.RIACoreUtility;
import com.galnovex.ria.g2.util.ResourceUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;

public class StandardComponentInitializer implements IRIAComponentInitializer {

	public StandardComponentInitializer() {
		super();
	}

	@Override
	public void create(RIAComponent aComp) throws CoreException {
		// The component and its project must both be non-null; Assert fails before any folder is
		// touched.
		Assert.isNotNull(aComp);
		RIAProject riaproject = aComp.getProject();
		Assert.isNotNull(riaproject);
		IProject project = riaproject.getProject();
		IFolder folder = project.getFolder(aComp.getPath());
		// The folder must exist before the description file is written into it.
		ResourceUtil.createFolder(folder);
		RIACoreUtility.createComponentDescriptionFile(folder, aComp);
	}

}
