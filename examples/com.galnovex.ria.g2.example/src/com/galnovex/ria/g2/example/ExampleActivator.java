/*
 * Works as a command-line driver for the RIA plug-in: start() registers the activator as a
 * Callable, and call() reads the launcher arguments, stores the NC home preference, creates or
 * reuses the RIA project and adds the named components. It then refreshes the project and runs a
 * full build, bracketed by two snapshots of the NC home. Finally it prints the module, each
 * component's source folders, each RIA classpath container and the files the build wrote, and
 * saves the workspace. A missing argument makes it return 2.
 */
package com.galnovex.ria.g2.example;

import com.galnovex.ria.g2.classpath.RIAClassPathContainerID;
import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.ILightweightContentProvider;
import com.galnovex.ria.g2.ext.ILightweightLabelProvider;
import com.galnovex.ria.g2.ext.center.RIAExtensionCenter;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import nc.uap.plugin.studio.CommonPlugin;
import nc.uap.plugin.studio.StudioUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Does what the studio's wizards do with the plug-in: java -jar example.jar NC_HOME PROJECT MODULE COMPONENT...
 * The bnd launcher calls call() on its main thread and exits with what it returns.
 */
public class ExampleActivator implements BundleActivator, Callable<Integer> {

	/**
	 * Set by start() and read by call(), so call() must run after start().
	 */
	private BundleContext context;

	@Override
	public void start(BundleContext aContext) {
		context = aContext;
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("main.thread", Boolean.TRUE);
		aContext.registerService(Callable.class, this, properties);
	}

	@Override
	public void stop(BundleContext aContext) {
	}

	@Override
	public Integer call() throws Exception {
		// The filter matches any service that has a launcher.arguments property, and only the
		// first match is read; with no match the arguments are empty and call() returns 2.
		ServiceReference<?>[] launcher = context.getAllServiceReferences(null, "(launcher.arguments=*)");
		String[] args = launcher == null ? new String[0] : (String[]) launcher[0].getProperty("launcher.arguments");
		// Needs the home, project, module and at least one component; for example, three arguments
		// print the usage and return 2.
		if (args.length < 4) {
			System.err.println("usage: java -jar example.jar <NC home> <project> <module> <component>...");
			return 2;
		}
		// A relative home is resolved against the current directory, so the preference and the
		// snapshots use one absolute path.
		File home = new File(args[0]).getAbsoluteFile();
		CommonPlugin.getDefault().getPreferenceStore().setValue(StudioUtil.FIELD_NC_HOME, home.getPath());

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(args[1]);
		// Recorded before createRIAProject, so the classpath is set only for a project made by
		// this run and a reused project keeps its own.
		boolean existed = project.exists();
		RIACoreUtility.createRIAProject(project, null, args[2], null);
		IJavaProject javaProject = JavaCore.create(project);
		if (!existed) {
			List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
			entries.add(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
			Collections.addAll(entries, RIACoreUtility.getDefaultRIAClasspathEntries());
			// The output folder is bin directly under the project.
			javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		}

		RIAProject ria = RIACoreUtility.getRIAProject(project);
		for (int i = 3; i < args.length; i++) {
			String name = args[i];
			// A component whose name is already present is skipped, so running again adds none
			// twice.
			if (ria.getComponents().stream().noneMatch(c -> name.equals(c.getName()))) {
				RIACoreUtility.createComponent(ria, name, name, true);
			}
		}
		// files added by hand since the last run are picked up, as the studio's refresh does
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// Taken after the refresh and before the build, so later differences come from the build.
		Map<String, Long> before = snapshot(home);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		System.out.println("Module: " + ria.getModuleName());
		// Only the first registered content and label providers are used.
		ILightweightContentProvider content = RIAExtensionCenter.getAllLightweightContentProviders()[0];
		ILightweightLabelProvider label = RIAExtensionCenter.getAllLightweightLabelProviders()[0];
		for (RIAComponent component : ria.getComponents()) {
			System.out.println("Component " + component.getName() + " (" + component.getDisplayname() + ")");
			for (Object root : content.getComponetRootElments(component)) {
				System.out.println("  source folder " + label.getText(root));
			}
		}
		for (RIAClassPathContainerID id : RIAClassPathContainerID.values()) {
			IClasspathContainer container = JavaCore.getClasspathContainer(id.getPath(), javaProject);
			System.out.println("Container " + container.getDescription());
			for (IClasspathEntry entry : container.getClasspathEntries()) {
				// Prints only the first access rule of an entry.
				System.out.println("  " + entry.getPath().toOSString() + (entry.getAccessRules().length == 0 ? "" : " " + entry.getAccessRules()[0]));
			}
		}
		System.out.println("Published:");
		snapshot(home).forEach((file, time) -> {
			// A new file has no earlier time, so before.get gives null and it is listed; deleted
			// files are not, since only the later snapshot is walked.
			if (!time.equals(before.get(file))) {
				System.out.println("  " + file);
			}
		});
		workspace.save(true, null);
		return 0;
	}

	/** The files below the NC home with their modification times. */
	private static Map<String, Long> snapshot(File home) throws IOException {
		// The TreeMap keeps the output sorted by relative path.
		Map<String, Long> files = new TreeMap<String, Long>();
		// A missing home gives an empty map, so every file present after the build counts as
		// published.
		if (home.isDirectory()) {
			try (Stream<java.nio.file.Path> walk = Files.walk(home.toPath())) {
				walk.filter(Files::isRegularFile).forEach(file -> files.put(home.toPath().relativize(file).toString(), file.toFile().lastModified()));
			}
		}
		return files;
	}
}
