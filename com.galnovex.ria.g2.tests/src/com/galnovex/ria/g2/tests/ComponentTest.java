/*
 * Checks how components of a RIA project are created, read back from their component.xml files,
 * adopted from existing folders, renamed, removed and shown in the navigator. Every test works on
 * its own freshly made project, and ncHome first points the NC home preference at an empty folder.
 * Results are checked both on the cached RIAProject and on a new RIAProject(project), which reads
 * the descriptions from disk.
 */
package com.galnovex.ria.g2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnovex.ria.g2.core.RIACompDependency;
import com.galnovex.ria.g2.core.RIAComponent;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.ext.ILightweightContentProvider;
import com.galnovex.ria.g2.ext.ILightweightLabelProvider;
import com.galnovex.ria.g2.ext.center.RIAExtensionCenter;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComponentTest {

	/** OtherInitializer's layout of a component folder. */
	private static final String[] LAYOUT = { "META-INF", "METADATA", "script/conf", "script/dbcreate", "script/dbml",
			"script/business", "config/pfxx", "doc", "designmodel/ace", "designmodel/coderule", "designmodel/funcmodel",
			"designmodel/systemplatebase", "designmodel/templet" };

	/**
	 * Source folders in the order they are expected at the head of the raw classpath, each
	 * compiled into the component's classes folder.
	 */
	private static final String[] SOURCES = { "src/public", "src/client", "src/private", "src/test", "resources" };

	@BeforeAll
	static void ncHome() throws Exception {
		RIATestSupport.newNCHome();
	}

	private static void assertLayout(IProject project, String component) {
		// The folder name is passed as the failure message, so a miss names the missing folder.
		for (String folder : LAYOUT) {
			assertTrue(project.getFolder(component + "/" + folder).exists(), folder);
		}
	}

	@Test
	void createComponentMakesDescriptionSourceFoldersAndLayout() throws Exception {
		RIAProject ria = RIATestSupport.newRIAProject("comp-create", "m");
		IProject project = ria.getProject();
		RIAComponent comp = RIACoreUtility.createComponent(ria, "comp1", "Component One", true);

		String xml = RIATestSupport.read(project.getFile("comp1/component.xml").getLocation().toFile());
		assertTrue(xml.contains("name=\"comp1\"") && xml.contains("displayname=\"Component One\""), xml);
		IClasspathEntry[] raw = JavaCore.create(project).getRawClasspath();
		// 5 source folders, the JRE entry and the 9 RIA entries newRIAProject added make 15 in
		// all, with sources first and JRE right after.
		assertEquals(SOURCES.length + 1 + 9, raw.length);
		IPath compPath = project.getFullPath().append("comp1");
		for (int i = 0; i < SOURCES.length; i++) {
			assertEquals(IClasspathEntry.CPE_SOURCE, raw[i].getEntryKind());
			assertEquals(compPath.append(SOURCES[i]), raw[i].getPath());
			assertEquals(compPath.append("classes"), raw[i].getOutputLocation());
		}
		assertEquals(RIATestSupport.JRE, raw[SOURCES.length]);
		assertLayout(project, "comp1");
		assertEquals(List.of(comp), ria.getComponents());

		// A component built by hand, with no description file, gets only the folder layout from
		// createComponentInitResources.
		RIAComponent bare = new RIAComponent();
		bare.setName("comp2");
		bare.setPath(new Path("comp2"));
		bare.setProject(ria);
		RIACoreUtility.createComponentInitResources(bare);
		assertLayout(project, "comp2");
		assertFalse(project.getFile("comp2/component.xml").exists());
	}

	@Test
	void getComponentsReadsDescriptionsOneFolderDown() throws Exception {
		IProject project = RIATestSupport.newRIAProject("comp-read", "m").getProject();
		File root = project.getLocation().toFile();
		// x/y/component.xml sits two levels down and c's description is malformed, so only a and b
		// are expected.
		RIATestSupport.layout(root, "a/", "b/", "c/", "x/y/");
		Files.write(new File(root, "a/component.xml").toPath(), ("<component name=\"a\" displayname=\"Comp A\"><dependencies>"
				+ "<dependency module=\"mm\" component=\"cc\" dep-mask=\"5\" unit-code=\"2\"/>"
				+ "<dependency module=\"nn\" component=\"dd\" dep-mask=\"0\" unit-code=\"0\"/>"
				+ "<dependency module=\"oo\" component=\"ee\"/>"
				+ "</dependencies></component>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "b/component.xml").toPath(), "<component name=\"b\" displayname=\"B\"/>".getBytes(StandardCharsets.UTF_8));
		Files.copy(new File(root, "b/component.xml").toPath(), new File(root, "x/y/component.xml").toPath());
		// a malformed description is skipped, and the walk goes on
		Files.write(new File(root, "c/component.xml").toPath(), "<component name=\"c\"><oops".getBytes(StandardCharsets.UTF_8));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		List<RIAComponent> comps = new RIAProject(project).getComponents();
		// Sorted by name because the test does not rely on the order getComponents returns.
		comps.sort(Comparator.comparing(RIAComponent::getName));
		assertEquals(2, comps.size());
		RIAComponent a = comps.get(0);
		assertEquals("Comp A", a.getDisplayname());
		assertEquals(new Path("a"), a.getPath());
		assertEquals(new Path("b"), comps.get(1).getPath());

		RIACompDependency dep = a.getDependencies().get(0);
		assertEquals("mm", dep.getModule());
		assertEquals("cc", dep.getComponent());
		// dep-mask 5 is binary 101: bits 1 and 4 give public and private, and bit 2 (client, see
		// below) is clear. unit-code 2 marks a client unit, and 0 a standard one.
		assertTrue(dep.isDepUnitPublic() && !dep.isDepUnitClient() && dep.isDepUnitPrivate());
		assertTrue(dep.isClientUnit() && !dep.isStandard() && !dep.isPublicUnit() && !dep.isPrivateUnit());
		RIACompDependency none = a.getDependencies().get(1);
		assertFalse(none.isDepUnitPublic() || none.isDepUnitClient() || none.isDepUnitPrivate());
		assertTrue(none.isStandard());
		// no unit-code attribute: standard
		RIACompDependency noCode = a.getDependencies().get(2);
		assertTrue(noCode.isStandard() && !noCode.isPublicUnit() && !noCode.isClientUnit() && !noCode.isPrivateUnit());
		// a null mask stands for every unit; setting one unit starts from that bit alone
		none.setDepUnitMask(null);
		assertTrue(none.isDepUnitPublic() && none.isDepUnitClient() && none.isDepUnitPrivate());
		// After a null mask, setting the client unit gives 2, only that bit, and not 7.
		none.setDepUnitClient();
		assertEquals(2, none.getDepUnitMask());
	}

	@Test
	void existingTopFoldersBecomeComponents() throws Exception {
		RIAProject ria = RIATestSupport.newRIAProject("comp-exist", "m");
		IProject project = ria.getProject();
		RIACoreUtility.createComponent(ria, "comp1", "One", true);
		RIATestSupport.layout(project.getLocation().toFile(), "other/inner/", "more/");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		// Top folders that are not components are META-INF and the new folders, but not comp1 and
		// not the nested inner.
		List<String> tops = Arrays.stream(RIACoreUtility.getTopNonComponentTopFolders(ria)).map(IFolder::getName).toList();
		assertTrue(tops.containsAll(List.of("other", "more", "META-INF")), tops.toString());
		assertFalse(tops.contains("comp1") || tops.contains("inner"), tops.toString());

		// Adopting a folder writes a description for it. The rereading below shows that the
		// display name defaults to the folder name.
		RIACoreUtility.addExistComponent(ria, new IFolder[] { project.getFolder("other") });
		assertTrue(RIACoreUtility.isComponentFolder(ria, "other"));
		assertFalse(RIACoreUtility.isComponentFolder(ria, "more"));
		// The cached list keeps creation order: comp1, then the adopted folder.
		assertEquals(List.of("comp1", "other"), ria.getComponents().stream().map(RIAComponent::getName).toList());
		assertEquals("other", new RIAProject(project).getComponents().stream()
				.filter(c -> c.getName().equals("other")).findFirst().get().getDisplayname());
	}

	@Test
	void renameAndRemoveComponent() throws Exception {
		RIAProject ria = RIATestSupport.newRIAProject("comp-rename", "m");
		IProject project = ria.getProject();
		RIAComponent comp = RIACoreUtility.createComponent(ria, "comp1", "Old", true);

		RIACoreUtility.modifyComponentDisplayname(comp, "New");
		// Read through a new RIAProject, so the new name must have been written to component.xml.
		assertEquals("New", new RIAProject(project).getComponents().get(0).getDisplayname());

		// Removal deletes only the description. The folder's sources stay, the project's list
		// empties, and the component loses its project.
		RIACoreUtility.removeComponent(comp);
		assertFalse(project.getFile("comp1/component.xml").exists());
		assertTrue(project.getFolder("comp1/src").exists());
		assertTrue(ria.getComponents().isEmpty());
		assertNull(comp.getProject());
	}

	@Test
	void navigatorListsAComponentsSourceFoldersWithIcon() throws Exception {
		RIAProject ria = RIATestSupport.newRIAProject("comp-navigator", "m");
		RIAComponent comp1 = RIACoreUtility.createComponent(ria, "comp1", "One", true);
		RIACoreUtility.createComponent(ria, "comp2", "Two", true);
		// The first registered provider of each kind is the one under test.
		ILightweightContentProvider content = RIAExtensionCenter.getAllLightweightContentProviders()[0];
		ILightweightLabelProvider label = RIAExtensionCenter.getAllLightweightLabelProviders()[0];

		Object[] roots = content.getComponetRootElments(comp1);
		// Roots are the component's source folders in SOURCES order, labelled by last segment, all
		// under comp1 and none from comp2.
		assertEquals(List.of("public", "client", "private", "test", "resources"), Arrays.stream(roots).map(label::getText).toList());
		for (Object root : roots) {
			assertTrue(ria.getProject().getFullPath().append("comp1").isPrefixOf(((IPackageFragmentRoot) root).getPath()));
		}

		// SWT images need a Display, so one is created before asking for the icon.
		Display.getDefault();
		Image image = label.getImage(roots[0]);
		assertNotNull(image);
		assertEquals(16, image.getBounds().width);
		// The component itself gets no text or image from this provider.
		assertNull(label.getText(comp1));
		assertNull(label.getImage(comp1));
	}
}
