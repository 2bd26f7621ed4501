/*
 * Eclipse project nature that adds the RIA builder to the project in configure and removes it in
 * deconfigure. It also lazily finds the project's components and module name. getComponents walks
 * the root and top-level folders, parses each folder's component description file with an XStream
 * instance limited to the component types, and caches the list. getModuleName reads the module
 * description file with dom4j and caches the trimmed name attribute. Both setters replace these
 * caches; setting null makes the next getter call read the files again.
 */
package com.galnovex.ria.g2.core;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.galnovex.ria.g2.IRIACoreConst;
import com.galnovex.ria.g2.RIACorePlugin;
import com.galnovex.ria.g2.util.IOUtil;
import com.galnovex.ria.g2.util.NatureUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

public class RIAProject extends PlatformObject implements IProjectNature {

	private List<RIAComponent> fComponents;
	private IProject fProject;
	private String fModuleName;

	/**
	 * No-argument form for platform instantiation; the project is supplied later through
	 * setProject.
	 */
	public RIAProject() {
	}

	public RIAProject(IProject project) {
		fProject = project;
	}

	public void configure() throws CoreException {
		// With no project set, no build spec is touched.
		if (fProject != null) {
			NatureUtil.addBuildSpec(fProject,
					IRIACoreConst.BUILDER_ID);
		}
	}

	public void deconfigure() throws CoreException {
		if (fProject != null) {
			NatureUtil.removeBuildSpec(fProject,
					IRIACoreConst.BUILDER_ID);
		}
	}

	public IProject getProject() {
		return fProject;
	}

	public void setProject(IProject project) {
		fProject = project;
	}

	/**
	 * Scans once and caches the result. Passing null to setComponents forces a rescan on the next
	 * call. A component.xml that cannot be parsed is logged and skipped. A failure while reading
	 * the workspace stops the walk, and the components found so far stay cached.
	 */
	public synchronized List<RIAComponent> getComponents() {
		if (fComponents == null) {
			fComponents = new ArrayList<RIAComponent>();
			try {
				fProject.accept(new IResourceVisitor() {
					public boolean visit(IResource resource)
							throws CoreException {
						IPath projectRelativePath = resource
								.getProjectRelativePath();
						if (resource instanceof IFile) {
							// Only files exactly one folder deep match, for example a description
							// file inside comp1; files at the root or deeper are ignored.
							if (projectRelativePath.segmentCount() == 2
									&& projectRelativePath.segment(1).equals(
											IRIACoreConst.COMPONENT_DESCRIPTION_FILENAME)) {
								IFile ifile = (IFile) resource;
								RIAComponent component = null;
								InputStreamReader reader = null;
								try {
									// Each file gets a new XStream. All types are denied first,
									// then null, primitives and only the classes a component file
									// uses are allowed. Any other type named in the file raises an
									// XStreamException, which is logged below.
									XStream xstream = new XStream();
									xstream.addPermission(NoTypePermission.NONE);
									xstream.addPermission(NullPermission.NULL);
									xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
									xstream.allowTypes(new Class[] {
											RIAComponent.class,
											RIACompDependency.class,
											ArrayList.class, String.class,
											Integer.class });
									// Registering the aliases lets the root element component map
									// to RIAComponent and dependency to RIACompDependency.
									xstream.autodetectAnnotations(true);
									xstream.processAnnotations(new Class[] {
											RIAComponent.class,
											RIACompDependency.class });
									reader = new InputStreamReader(ifile
											.getContents(), "UTF-8");
									Object xstreamObject = xstream
											.fromXML(reader);
									// A root of any other type is ignored, leaving component null
									// so nothing is added.
									if (xstreamObject instanceof RIAComponent) {
										component = (RIAComponent) xstreamObject;
									}
								} catch (UnsupportedEncodingException e) {
									RIACorePlugin.log(e);
								} catch (XStreamException e) {
									// A file that cannot be read as a component is logged and skipped.
									RIACorePlugin.log(e);
								} finally {
									// Closing the reader also closes the stream from getContents.
									IOUtil.safeClose(reader);
								}
								if (component != null) {
									// The path keeps only the folder; for example, comp1 plus the
									// description file name becomes comp1.
									component.setPath(projectRelativePath
											.removeLastSegments(1));
									// The back-reference is this nature object, not the IProject.
									component.setProject(RIAProject.this);
									fComponents.add(component);
								}
							}
						} else if (resource instanceof IFolder) {
							// only descend into top-level folders
							if (projectRelativePath.segmentCount() < 2) {
								return true;
							} else {
								return false;
							}
						}
						// Files and the project root return true; the root must, or no folder
						// would be visited.
						return true;
					}
				});
			} catch (CoreException e) {
				RIACorePlugin.log(e);
			}
		}
		return fComponents;
	}

	public void setComponents(List<RIAComponent> components) {
		this.fComponents = components;
	}

	public synchronized String getModuleName() {
		// The name is read once and cached. With no project or no file, this returns null and
		// tries again on the next call.
		if (fModuleName == null && fProject != null) {
			IFile file = fProject.getFile(IRIACoreConst.MODULE_DESCRIPTION_FILENAME);
			if (file != null && file.exists()) {
				SAXReader reader = new SAXReader();
				InputStream contents = null;
				try {
					// External entities and external DTD loading are switched off so parsing never
					// fetches resources outside the file.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					contents = file.getContents();
					Document document = reader.read(contents);
					// The XPath yields the first name attribute in document order on the root
					// module element or any element below it.
					Node selectSingleNode = document
							.selectSingleNode("/module//@name");
					if (selectSingleNode != null
							&& selectSingleNode instanceof Attribute) {
						Attribute attr = (Attribute) selectSingleNode;
						// Surrounding whitespace is trimmed, so a value such as " core " is cached
						// as "core".
						fModuleName = (attr.getValue() == null ? null : attr
								.getValue().trim());
					}
				} catch (Exception e) {
					// Any failure leaves the cached name null, so a later call reads the file
					// again.
					RIACorePlugin.log(e);
				} finally {
					IOUtil.safeClose(contents);
				}
			}
		}
		return fModuleName;
	}

	public void setModuleName(String module) {
		this.fModuleName = module;

	}

}
