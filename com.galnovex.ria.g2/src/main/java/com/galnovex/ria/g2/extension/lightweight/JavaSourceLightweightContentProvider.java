/*
 * Lists the JDT source roots that lie under a component's folder, so they can appear beneath the
 * component; no child elements are ever supplied below them.
 */
package com.galnovex.ria.g2.extension.lightweight;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.ILightweightContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class JavaSourceLightweightContentProvider implements ILightweightContentProvider{

	@Override
	public Object[] getComponetRootElments(RIAComponent parentElement) {
		List<Object> results = new ArrayList<Object>();
		RIAProject riaProject = parentElement.getProject();
		IJavaProject javaproject = JavaCore.create(riaProject.getProject());
		IPath compPath = parentElement.getPath();
		try {
			for(IPackageFragmentRoot root:javaproject.getPackageFragmentRoots()){
				// Only source roots of this project count, meaning the first path segment equals
				// the project name. The rest must then start with the component path; for example,
				// /P/a/b/src/public becomes a/b/src/public, which a/b prefixes.
				if((root.getKind()==IPackageFragmentRoot.K_SOURCE)&&root.getPath().segment(0).equals(riaProject.getProject().getName())){
					if(compPath.isPrefixOf(root.getPath().removeFirstSegments(1))){
						results.add(root);
					}
				}
			}
		} catch (JavaModelException e) {
			// On a Java model error, any roots matched before the failure are still returned.
			RIACorePlugin.log(e);
		}
		return results.toArray();
	}

	@Override
	public Object[] getElementsByParent(Object aParentElement) {
		return new Object[0];
	}

}
