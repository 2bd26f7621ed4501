/*
 * Creates and maintains RIA projects and their components in the Eclipse workspace: the Java and
 * RIA natures, the module and component description files, and the RIA classpath containers.
 * getRIAProject keeps one RIAProject per IProject in a shared synchronized map. A resource
 * listener, registered when the class loads, drops a project's entry when that project is about to
 * close or be deleted. The component methods put a component in its owning RIAProject's list, or
 * take it out, and write or delete the component.xml file in its folder. The classpath methods
 * rebuild each RIA project's raw classpath so the default RIA containers come last.
 */
package com.galnovex.ria.g2.util;

import com.thoughtworks.xstream.XStream;
import com.galnovex.ria.g2.IRIACoreConst;
import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.classpath.RIAClassPathContainerID;
import com.galnovex.ria.g2.core.RIACompDependency;
import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.IRIAComponentInitializer;
import com.galnovex.ria.g2.ext.center.RIAExtensionCenter;
import com.galnovex.ria.g2.extension.initializer.CustomFolderInitializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.utils.FileUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Helper utility class for RIA projects, components and their description
 * files and classpaths.
 */
public class RIACoreUtility {

	/**
	 * Registered with the workspace in the static initializer and unregistered only by dispose().
	 */
	private static IResourceChangeListener listener;

	/**
	 * Cache of RIAProject wrappers, filled lazily by getRIAProject, so repeated lookups for one
	 * IProject return the same instance and its component list.
	 */
	private static Map<IProject, RIAProject> projects;

	private static class RIACoreUtilityResourceListener implements
			IResourceChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.core.resources.IResourceChangeListener#resourceChanged
		 * (org.eclipse.core.resources.IResourceChangeEvent)
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			// For PRE_CLOSE and PRE_DELETE events the resource is the project itself, which is why
			// only IProject resources are matched.
			IResource resource = event.getResource();
			int type = event.getType();

			if (resource != null && resource instanceof IProject
					&& (type == IResourceChangeEvent.PRE_DELETE || type == IResourceChangeEvent.PRE_CLOSE)) {
				IProject project = (IProject) resource;
				// Evicting on close or delete means a reopened or recreated project gets a fresh
				// RIAProject on its next lookup, not stale component state.
				if (projects.containsKey(project)) {
					projects.remove(project);
				}
			}
		}
	}

	static {
		// Runs once at class load, so the cache is cleared on project close or delete from the
		// first use of this class onward.
		listener = new RIACoreUtilityResourceListener();
		projects = Collections.synchronizedMap(new HashMap<IProject, RIAProject>());
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener);
	}

	/**
	 * 释放資源
	 */
	public static void dispose() {
		// Removes only the listener; entries already in the cache stay in the map.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
	}

	/**
	 * 创建一个RIA项目。
	 * 
	 * @param aProject
	 *            不能为null，项目不一定已经存在和打开，没有指明的任何内容将被创建。
	 * @param aLocationURI
	 *            项目创建的位置，可以为null，null或工作空间路径表示在默认位置创建。
	 * @param aModuleName
	 *            项目模块名
	 * @param aMonitor
	 *            可为空。
	 * @throws CoreException
	 *             创建失败抛出
	 */
	public static void createRIAProject(final IProject aProject,
			URI aLocationURI, String aModuleName, IProgressMonitor aMonitor)
			throws CoreException {
		// A null monitor is swapped for a NullProgressMonitor so the workspace calls below can
		// take it directly.
		IProgressMonitor monitor = aMonitor;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask("创建新RIA项目", 10);

		try {
			if (!aProject.exists()) {
				IProjectDescription desc = aProject.getWorkspace()
						.newProjectDescription(aProject.getName());
				// A location equal to the workspace root's own URI is turned into null, which the
				// workspace reads as the default location; any other non-null URI places the
				// project outside the workspace.
				if (aLocationURI != null
						&& ResourcesPlugin.getWorkspace().getRoot()
								.getLocationURI().equals(aLocationURI)) {
					aLocationURI = null;
				}
				desc.setLocationURI(aLocationURI);
				aProject.create(desc, monitor);
			}

			if (!aProject.isOpen()) {
				aProject.open(monitor);
				monitor = null;
			}

			// The Java nature is added before the RIA nature, and each only when missing, so
			// calling this on an existing RIA project adds no duplicate nature.
			if (!aProject.hasNature(JavaCore.NATURE_ID)) {
				NatureUtil.addNature(aProject, JavaCore.NATURE_ID);
			}

			if (!aProject.hasNature(IRIACoreConst.RIA_NATURE_ID)) {
				NatureUtil.addNature(aProject, IRIACoreConst.RIA_NATURE_ID);
			}
			// Runs on every call, so an existing module description file is overwritten with an
			// empty module of the given name.
			createModuleDescriptionFile(aProject, aModuleName);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * 获取RIA默认的ClasspathEntry，每个RIA类路径容器对应一个。
	 * 
	 * @return IClasspathEntry数组对象
	 */
	public static IClasspathEntry[] getDefaultRIAClasspathEntries() {
		// Yields one container entry per RIAClassPathContainerID value, in the enum's declaration
		// order; getRefreshedRawClasspathEntry appends them to the end of the classpath.
		RIAClassPathContainerID[] containerIds = RIAClassPathContainerID
				.values();
		IClasspathEntry[] entries = new IClasspathEntry[containerIds.length];
		for (int i = 0; i < containerIds.length; i++) {
			entries[i] = JavaCore.newContainerEntry(containerIds[i].getPath());
		}
		return entries;
	}

	/**
	 * 创建一个空的默认的组件并且进行创建其相关的文件夹文件， 主要用于添加组件
	 * 
	 * @param aProject
	 *            所属项目
	 * @param aName
	 *            组件名称，同时为相对于项目的路径
	 * @param aDisplayName
	 *            组件显示名称
	 * @param isCreateResource
	 *            是否创建文件夹
	 * 
	 * @return 创建完成的组件
	 * @throws CoreException
	 *             创建失败
	 */
	public static RIAComponent createComponent(RIAProject aProject,
			String aName, String aDisplayName, boolean isCreateResource)
			throws CoreException {
		RIAComponent component = new RIAComponent();
		component.setDisplayname(aDisplayName);
		component.setName(aName);
		// The name doubles as the project-relative folder path, so a name such as "a/b" gives a
		// two-segment path to a nested folder.
		component.setPath(new Path(aName));
		component.setProject(aProject);

		// Initializers run before the component is added to the project's list. The component is
		// added even if some initializers failed. The list is read first, so the component.xml
		// that they write is not read back as a second copy of the component.
		List<RIAComponent> components = aProject.getComponents();
		createComponent(component, isCreateResource);

		components.add(component);

		return component;
	}

	/**
	 * 创建组件（包含组件的默认内容）
	 * 
	 * @param component
	 *            创建的组件
	 * @param isCreateResource
	 *            是否创建文件夹
	 * @throws CoreException
	 *             创建失败
	 */
	protected static void createComponent(RIAComponent component,
			boolean isCreateResource) throws CoreException {
		// The component must already have its path and RIAProject set, and that RIAProject must
		// wrap a real IProject; the public createComponent sets all of them first.
		Assert.isNotNull(component);
		Assert.isNotNull(component.getPath());
		RIAProject riaProject = component.getProject();
		Assert.isNotNull(riaProject);
		IProject project = riaProject.getProject();
		Assert.isNotNull(project);

		// With isCreateResource false, nothing is written to disk, and the public caller still
		// adds the component to the project's list.
		if (!isCreateResource) {
			return;
		}

		IRIAComponentInitializer[] allInitializers = RIAExtensionCenter
				.getAllComponentInitializers();

		// A failing initializer is logged and the loop moves on, so one contributed extension
		// cannot stop the others from creating their part of the component.
		for (IRIAComponentInitializer initializer : allInitializers) {
			try {
				initializer.create(component);
			} catch (Exception e) {
				RIACorePlugin.log(e);
			}
		}
	}

	/**
	 * 创建组件描述文件
	 * 
	 * @param folder
	 * @param component
	 * @throws CoreException
	 *             文件写入失败
	 */
	public static void createComponentDescriptionFile(IFolder folder,
			RIAComponent component) throws CoreException {
		// Annotations on RIAComponent and RIACompDependency set the XML element and attribute
		// names, so the file written here follows those annotated mappings.
		XStream xstream = new XStream();
		xstream.autodetectAnnotations(true);
		xstream.processAnnotations(new Class[] { RIAComponent.class,
				RIACompDependency.class });
		IFile file = folder.getFile(IRIACoreConst.COMPONENT_DESCRIPTION_FILENAME);
		String xml = xstream.toXML(component);
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			if (file.exists()) {
				// An existing component.xml is replaced in full, so fields that are absent on the
				// in-memory component disappear from the file.
				file.setContents(is, IResource.NONE, null);
			} else {
				file.create(is, true, null);
			}
		} catch (UnsupportedEncodingException e) {
			// ignored
		} finally {
			IOUtil.safeClose(is);
		}
	}

	/**
	 * 创建模块描述文件
	 * 
	 * @param project
	 * @param moduleName
	 * @throws CoreException
	 */
	public static void createModuleDescriptionFile(IProject project,
			String moduleName) throws CoreException {
		// The module file sits at the project root, beside the component folders.
		IFile file = project.getFile(IRIACoreConst.MODULE_DESCRIPTION_FILENAME);
		ResourceUtil.createFile(file);
		// The module name is escaped for the attribute value.
		String xml = MessageFormat
				.format("<?xml version=\"1.0\" encoding=\"gb2312\"?><module name=\"{0}\"><public></public><private></private></module>",
						moduleName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(xml.getBytes("gb2312"));
			if (file.exists()) {
				file.setContents(is, false, false, null);
			} else {
				file.create(is, false, null);
			}
		} catch (IOException e) {
			// ignored
		} finally {
			FileUtil.safeClose(is);
		}
	}

	/**
	 * Returns the RIAProject associated with a specified project resource.
	 * 
	 * @param aProject
	 *            the IProject.
	 * @return the RIAProject, null is returned if the IProject does not have
	 *         the RIA nature.
	 */
	public static RIAProject getRIAProject(IProject aProject) {
		// Returns null, not an exception, for a project without the RIA nature or whose nature
		// cannot be read, such as a closed project; the failure is logged in the second case.
		Assert.isNotNull(aProject);

		try {
			if (!aProject.hasNature(IRIACoreConst.RIA_NATURE_ID))
				return null;
		} catch (CoreException e) {
			RIACorePlugin.log(e);
			return null;
		}

		RIAProject riaProject = projects.get(aProject);
		// On a cache miss, a new wrapper is built and stored, so the next call returns that same
		// object.
		if (riaProject == null) {
			riaProject = new RIAProject(aProject);
			projects.put(aProject, riaProject);
		}

		return riaProject;
	}

	/**
	 * 判断指定的名称是否是组件路径
	 * 
	 * @param aRiaProject
	 *            目标项目。
	 * @param segment
	 *            组件路径或名称。
	 * @return 如果项目内的该名称文件夹存在且包含组件描述文件（component.xml)，则该文件夹即该segment是该项目
	 *         下指定名称或路径的组件。
	 * 
	 * 
	 */
	public static boolean isComponentFolder(RIAProject aRiaProject,
			String segment) {
		// The segment is resolved relative to the project root and may hold several segments, e.g.
		// "ui/main".
		IFolder folder = aRiaProject.getProject().getFolder(segment);
		if (folder.exists()) {
			IFile componentDescFile = folder.getFile(IRIACoreConst.COMPONENT_DESCRIPTION_FILENAME);
			// A folder counts as a component only when it directly holds the component description
			// file.
			return componentDescFile.exists();
		}

		return false;
	}

	/**
	 * 移除一个组件：删除组件描述文件，并将组件从所属RIA项目中移除。
	 * The component is not associated with an RIA project after it is
	 * removed. Other resources of the component are left intact.
	 * 
	 * @param aComponent
	 *            the component definition to remove,not allow null.
	 */
	public static void removeComponent(RIAComponent aComponent) {
		Assert.isNotNull(aComponent);
		// The project is read before setProject(null) below, so the component can still be removed
		// from the list of the project it belonged to.
		RIAProject riaProject = aComponent.getProject();
		Assert.isNotNull(riaProject);

		IFile componentFile = riaProject.getProject().getFile(
				aComponent.getPath().append(IRIACoreConst.COMPONENT_DESCRIPTION_FILENAME));
		if (componentFile.exists()) {
			try {
				// A failed delete is logged and the component is still detached, so the in-memory
				// model can differ from disk afterwards.
				componentFile.delete(true, null);
			} catch (CoreException e) {
				RIACorePlugin.log(e);
			}
		}

		aComponent.setProject(null);
		riaProject.getComponents().remove(aComponent);
	}

	/**
	 * 获取所有非组件的项目根目录下的文件夹。
	 * 
	 * @param aRiaProject
	 *            不能为空。
	 * @return 文件夹数组，返回结果至少是一个空的数组。
	 */
	public static IFolder[] getTopNonComponentTopFolders(RIAProject aRiaProject)
			throws CoreException {
		Assert.isNotNull(aRiaProject);
		IProject project = aRiaProject.getProject();
		Assert.isNotNull(project);
		final List<IFolder> results = new ArrayList<IFolder>();

		// The visitor sees the project, its direct members and their children. It adds only
		// one-segment folders that lack component.xml and stops descending below two segments.
		// Example: "src" (one segment) is added if it has no component.xml; "src/x" (two segments)
		// is visited but not added; "src/x/y" is never reached.
		project.accept(new IResourceVisitor() {

			@Override
			public boolean visit(IResource resource) throws CoreException {
				IPath projectRelativePath = resource.getProjectRelativePath();
				if (resource instanceof IFolder) {
					IFolder folder = (IFolder) resource;
					if (projectRelativePath.segmentCount() == 1
							&& !folder.getFile(IRIACoreConst.COMPONENT_DESCRIPTION_FILENAME).exists()) {
						results.add(folder);
					}
				}

				if (projectRelativePath.segmentCount() > 1) {
					return false;
				} else {
					return true;
				}
			}
		});

		// An empty array, not null, is returned when every top folder is a component or the
		// project has none.
		return results.toArray(new IFolder[0]);
	}

	/**
	 * 添加选中的存在文件夹为组件。组件的名称即为选中文件夹名称。
	 * 
	 * @param aProject
	 *            目标项目。
	 * @param aSelections
	 *            选中的待添加为文件夹的资源。
	 * @throws CoreException
	 */
	public static void addExistComponent(RIAProject aProject,
			IFolder[] aSelections) throws CoreException {
		Assert.isNotNull(aProject);
		Assert.isNotNull(aSelections);

		for (IFolder folder : aSelections) {
			// Only the folder's simple name is used as both the name and the path from the project
			// root. A selected folder such as "a/b" therefore becomes a component at "b", and each
			// selected folder runs every component initializer.
			createComponent(aProject, folder.getName(), folder.getName(), true);
		}
	}

	/**
	 * 修改组件的显示名称。
	 * 
	 * @param aComponent
	 *            不能为空。
	 * @param newDisplayName
	 *            不能为空。
	 * @throws CoreException
	 */
	public static void modifyComponentDisplayname(RIAComponent aComponent,
			String newDisplayName) throws CoreException {
		Assert.isNotNull(aComponent);
		Assert.isNotNull(newDisplayName);
		// Throws a NullPointerException if the component has already been detached by
		// removeComponent.
		IProject project = aComponent.getProject().getProject();
		IFolder aFolder = project.getFolder(aComponent.getPath());

		// The display name is changed in memory first, then the whole component is written back to
		// its folder's component.xml.
		aComponent.setDisplayname(newDisplayName);
		createComponentDescriptionFile(aFolder, aComponent);
	}

	/**
	 * 为指定组件创建初始化资源。
	 * 
	 * @param aComponent
	 *            不能为空。
	 * @throws CoreException
	 */
	public static void createComponentInitResources(RIAComponent aComponent)
			throws CoreException {
		// Runs only this one initializer, unlike createComponent, which runs every contributed
		// initializer.
		CustomFolderInitializer coreInit = new CustomFolderInitializer();
		coreInit.create(aComponent);
	}

	/**
	 * 更新工作空间类路径。
	 * 
	 * @param monitor
	 *            进度显示或取消的监视器，可以为null。
	 */
	public static void resfreshWorkspaceClasspath(IProgressMonitor monitor) {
		IProject[] workspaceProjects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		// Each open project is refreshed from disk and then has its classpath rebuilt. A
		// CoreException on one project is logged and the loop goes on to the next; closed projects
		// are skipped.
		for (IProject project : workspaceProjects) {
			try {
				if (project != null) {
					if (project.isOpen()) {
						if (monitor != null) {
							monitor.beginTask("更新项目"
									+ project.getName() + "类路径。", 100);
						}

						project.refreshLocal(IResource.DEPTH_INFINITE,
								monitor == null ? null
										: new SubProgressMonitor(monitor, 50));
						// Non-RIA projects are refreshed but left unchanged here, since the called
						// method checks the RIA nature.
						refreshProjectRawClasspathEntry(project, monitor);
					}
				}
			} catch (CoreException e) {
				RIACorePlugin.getDefault().getLog().log(e.getStatus());
			}
		}
	}

	/**
	 * 更新项目类路径。
	 * 
	 * @param project
	 *            不能为空，项目必须打开。
	 * @param monitor
	 *            可以为空。
	 * @throws JavaModelException
	 * @throws CoreException
	 */
	public static void refreshProjectRawClasspathEntry(IProject project,
			IProgressMonitor monitor) throws JavaModelException, CoreException {
		Assert.isNotNull(project);
		// Projects without the RIA nature are left alone, and the raw classpath is replaced in one
		// setRawClasspath call.
		if (project.hasNature(IRIACoreConst.RIA_NATURE_ID)) {
			IJavaProject javaProject = JavaCore.create(project);

			if (javaProject != null) {
				javaProject.setRawClasspath(
						getRefreshedRawClasspathEntry(project), monitor);
			}
		}
	}

	/**
	 * 获取项目的RawClasspathEntry，原有的RIA容器entry被替换为默认的RIA类路径entry，并放在最后。
	 * 
	 * @param project
	 *            项目。不能为空。
	 * @return 原始类路径的array。
	 * @throws CoreException
	 */
	protected static IClasspathEntry[] getRefreshedRawClasspathEntry(
			IProject project) throws CoreException {
		Assert.isNotNull(project);

		IJavaProject javaproject = JavaCore.create(project);
		IClasspathEntry[] rawClasspath = javaproject.getRawClasspath();
		ArrayList<IClasspathEntry> collector = new ArrayList<IClasspathEntry>();

		for (IClasspathEntry classpath : rawClasspath) {
			// Container entries whose first path segment is LIBRARY_CONTAINER_ID are dropped; all
			// other entries keep their relative order. Example: [src, JRE container, RIA
			// container] becomes [src, JRE container] before the defaults are added.
			if (classpath.getEntryKind() == IClasspathEntry.CPE_CONTAINER
					&& classpath.getPath().segment(0)
							.equals(IRIACoreConst.LIBRARY_CONTAINER_ID)) {
				continue;
			}

			collector.add(classpath);
		}

		// The defaults always go at the end, after the project's own source, library and other
		// container entries.
		Collections.addAll(collector, getDefaultRIAClasspathEntries());

		// The candidate classpath is checked against the project's current output location before
		// it is returned.
		IJavaModelStatus validation = JavaConventions.validateClasspath(
				javaproject, collector.toArray(new IClasspathEntry[0]),
				javaproject.getOutputLocation());

		if (validation.isOK()) {
			return collector.toArray(new IClasspathEntry[0]);
		} else {
			// The validation status is wrapped and thrown, so refreshProjectRawClasspathEntry
			// never passes a classpath that fails validation to setRawClasspath.
			throw new CoreException(validation);
		}
	}
}
