/*
 * Checks that createRIAProject gives a project the Java and RIA natures, the RIA builder and a
 * module description. It also checks that getRIAProject hands out one cached RIAProject per open
 * project and null without the nature, and that dropping the nature also drops the builder.
 */
package com.galnovex.ria.g2.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnovex.ria.g2.IRIACoreConst;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

class ProjectTest {

	private static List<String> builders(IProject project) throws Exception {
		// Builder names in build-spec order.
		return Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName).toList();
	}

	@Test
	void createRIAProjectGivesNaturesBuilderAndModule() throws Exception {
		IProject project = RIATestSupport.newProject("ria-create");
		RIACoreUtility.createRIAProject(project, null, "salesmod", null);

		// Natures in this order: Java first, then RIA.
		assertArrayEquals(new String[] { JavaCore.NATURE_ID, IRIACoreConst.RIA_NATURE_ID }, project.getDescription().getNatureIds());
		assertTrue(builders(project).contains(IRIACoreConst.BUILDER_ID));
		assertTrue(project.getFile(IRIACoreConst.MODULE_DESCRIPTION_FILENAME).exists());
		RIAProject ria = RIACoreUtility.getRIAProject(project);
		assertEquals("salesmod", ria.getModuleName());
		// The same instance twice: the RIA project is cached.
		assertSame(ria, RIACoreUtility.getRIAProject(project));
		// a Chinese module name is written in the encoding module.xml declares
		IProject chinese = RIATestSupport.newProject("ria-chinese");
		RIACoreUtility.createRIAProject(chinese, null, "销售", null);
		assertEquals("销售", RIACoreUtility.getRIAProject(chinese).getModuleName());

		// a second call on the existing project adds nothing twice
		RIACoreUtility.createRIAProject(project, null, "salesmod", null);
		// Counted, not just checked for presence, so a duplicate builder entry fails.
		assertEquals(1, builders(project).stream().filter(IRIACoreConst.BUILDER_ID::equals).count());

		// closing evicts the cached RIA project
		project.close(null);
		project.open(null);
		// Reopening must build a new RIAProject rather than hand back the one from before closing.
		assertNotSame(ria, RIACoreUtility.getRIAProject(project));

		IProject plain = RIATestSupport.newProject("ria-plain");
		plain.create(null);
		plain.open(null);
		// An open project with no natures has no RIA project.
		assertNull(RIACoreUtility.getRIAProject(plain));
	}

	@Test
	void removingTheNatureRemovesTheBuilder() throws Exception {
		IProject project = RIATestSupport.newProject("ria-deconfigure");
		RIACoreUtility.createRIAProject(project, null, "m", null);
		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(desc, null);

		// Only the Java builder remains; the RIA builder went with its nature.
		assertEquals(List.of(JavaCore.BUILDER_ID), builders(project));
		// Without the nature, getRIAProject gives null for this project too.
		assertNull(RIACoreUtility.getRIAProject(project));
	}
}
