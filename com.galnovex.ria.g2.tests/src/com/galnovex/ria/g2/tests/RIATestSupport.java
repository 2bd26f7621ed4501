package com.galnovex.ria.g2.tests;

import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import nc.uap.plugin.studio.CommonPlugin;
import nc.uap.plugin.studio.StudioUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

/** Workspace and NC home set-up shared by the tests, as the studio's wizards would do it. */
final class RIATestSupport {

	static final IClasspathEntry JRE = JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));

	static {
		// builds are started by the tests themselves
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription desc = workspace.getDescription();
		desc.setAutoBuilding(false);
		try {
			workspace.setDescription(desc);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A handle to a project of that name, deleted first if an earlier run left it. */
	static IProject newProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		return project;
	}

	/** createRIAProject, then the raw classpath of a new-project wizard: JRE and the RIA containers, output bin. */
	static RIAProject newRIAProject(String name, String module) throws CoreException {
		IProject project = newProject(name);
		RIACoreUtility.createRIAProject(project, null, module, null);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		entries.add(JRE);
		Collections.addAll(entries, RIACoreUtility.getDefaultRIAClasspathEntries());
		JavaCore.create(project).setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		return RIACoreUtility.getRIAProject(project);
	}

	/** A new empty folder that the studio preference FIELD_NC_HOME points at. */
	static File newNCHome() throws IOException {
		File home = Files.createTempDirectory("nchome").toFile();
		CommonPlugin.getDefault().getPreferenceStore().setValue(StudioUtil.FIELD_NC_HOME, home.getAbsolutePath());
		return home;
	}

	/** Creates each path below root: a folder when it ends with '/', else a file holding its own path. */
	static void layout(File root, String... paths) throws IOException {
		for (String path : paths) {
			File file = new File(root, path);
			if (path.endsWith("/")) {
				file.mkdirs();
			} else {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** The files below root, as sorted relative paths. */
	static List<String> files(File root) throws IOException {
		List<String> result = new ArrayList<String>();
		try (Stream<java.nio.file.Path> walk = Files.walk(root.toPath())) {
			walk.filter(Files::isRegularFile).forEach(p -> result.add(root.toPath().relativize(p).toString()));
		}
		Collections.sort(result);
		return result;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private RIATestSupport() {
	}
}
