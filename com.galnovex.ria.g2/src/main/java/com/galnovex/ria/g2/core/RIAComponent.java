/*
 * Describes one component parsed by XStream from a component description file: its name and
 * displayname attributes and its dependency list. The path and project fields are left out of the
 * XML and are filled in by RIAProject after parsing.
 */
package com.galnovex.ria.g2.core;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

@XStreamAlias("component")
public class RIAComponent {

	@XStreamAsAttribute
	private String name;
	@XStreamAsAttribute
	private String displayname;
	/**
	 * Project-relative folder that holds this component's description file; set after parsing,
	 * never read from XML.
	 */
	@XStreamOmitField
	private IPath path;
	@XStreamOmitField
	private RIAProject project;
	/**
	 * Starts as an empty list; the getter hands out this same list object, so callers that add to
	 * it change the component.
	 */
	@XStreamAlias("dependencies")
	private List<RIACompDependency> dependencies = new ArrayList<RIACompDependency>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public IPath getPath() {
		return path;
	}

	public void setPath(IPath path) {
		this.path = path;
	}

	public void setProject(RIAProject project) {
		this.project = project;
	}

	public RIAProject getProject() {
		return project;
	}

	public List<RIACompDependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(List<RIACompDependency> dependencies) {
		this.dependencies = dependencies;
	}

}
