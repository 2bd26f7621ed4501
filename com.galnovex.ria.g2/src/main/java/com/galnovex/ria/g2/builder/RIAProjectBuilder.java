/*
 * Incremental builder that hands the build work to every builder strategy that RIAExtensionCenter
 * returns. For projects that RIACoreUtility resolves to an RIAProject, it either runs a full build
 * or walks the resource delta, sending each changed file and folder to the strategies as a compile
 * or remove call. Each strategy call is wrapped on its own, so a failure is logged and the
 * remaining strategies still run.
 */
package com.galnovex.ria.g2.builder;

import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIABuilderStrategy;
import com.galnovex.ria.g2.ext.center.RIAExtensionCenter;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class RIAProjectBuilder extends IncrementalProjectBuilder {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IncrementalProjectBuilder#build(int,
	 * java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		// Projects that yield no RIAProject are skipped, and nothing is built for them.
		RIAProject riaProject = RIACoreUtility.getRIAProject(project);
		if (riaProject != null) {
			IResourceDelta delta = null;
			// Eclipse gives a null delta when no earlier build state exists, so an incremental or
			// auto build without a delta falls back to a full build below.
			if (kind != FULL_BUILD) {
				delta = getDelta(project);
			}
			if (delta != null && kind != FULL_BUILD) {
				// increment build
				doDeltaBuild(riaProject, delta);
			} else {
				doFullBuild(riaProject);
			}
		}
		// Returning null asks Eclipse for no deltas of other projects in the next build.
		return null;
	}

	/**
	 * full build
	 * 
	 * @param aProject
	 */
	private void doFullBuild(RIAProject aProject) {
		// Each strategy runs in its own try, so one failing strategy is logged and the rest still
		// build, in the order getAllBuilderStrategy returns them.
		for (IRIABuilderStrategy strategy : RIAExtensionCenter.getAllBuilderStrategy()) {
			try {
				strategy.fullBuild(aProject);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}

	/**
	 * delta build
	 * 
	 * @param aProject
	 * @param aDelta
	 * @throws CoreException
	 */
	private void doDeltaBuild(final RIAProject aProject, IResourceDelta aDelta) throws CoreException {
		aDelta.accept(new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta delta) throws CoreException {
				// The root delta's resource is the project itself, which matches neither branch
				// and returns true so its children are visited.
				IResource resource = delta.getResource();
				if (resource instanceof IFile) {
					IFile file = (IFile) resource;
					// ADDED and CHANGED both lead to a compile; only REMOVED leads to removal.
					if (delta.getKind() != IResourceDelta.REMOVED) {
						// 文件被修改或者添加了，都需要编译
						compileFile(aProject, file);
					} else {
						// 移除了
						removeFile(aProject, file);
					}
					// Files have no children, so visiting stops here.
					return false;
				}
				if (resource instanceof IFolder) {
					IFolder folder = (IFolder) resource;
					// The folder is handled first, and returning true below then visits its child
					// deltas, so both folder-level and file-level calls reach the strategies.
					if (delta.getKind() != IResourceDelta.REMOVED) {
						compileFolder(aProject, folder);
					} else {
						removeFolder(aProject, folder);
					}
				}
				return true;
			}
		});
	}

	/**
	 * 文件夹删除
	 * 
	 * @param aProject
	 * @param folder
	 */
	protected void removeFolder(RIAProject aProject, IFolder folder) {
		// Same per-strategy pattern as doFullBuild: every strategy sees the removed folder, and
		// failures are only logged.
		for (IRIABuilderStrategy strategy : RIAExtensionCenter.getAllBuilderStrategy()) {
			try {
				strategy.removeFolder(aProject, folder);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}

	/**
	 * 文件夹添加，修改
	 * 
	 * @param aProject
	 * @param folder
	 */
	protected void compileFolder(RIAProject aProject, IFolder folder) {
		for (IRIABuilderStrategy strategy : RIAExtensionCenter.getAllBuilderStrategy()) {
			try {
				strategy.compileFolder(aProject, folder);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}

	/**
	 * Every strategy is told about the removed file; an exception from one does not stop the
	 * others.
	 */
	protected void removeFile(RIAProject aProject, IFile file) {
		for (IRIABuilderStrategy strategy : RIAExtensionCenter.getAllBuilderStrategy()) {
			try {
				strategy.removeFile(aProject, file);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}

	/**
	 * Called for added and changed files alike; each strategy's failure is logged and skipped.
	 */
	protected void compileFile(RIAProject aProject, IFile file) {
		for (IRIABuilderStrategy strategy : RIAExtensionCenter.getAllBuilderStrategy()) {
			try {
				strategy.compileFile(aProject, file);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}
}
