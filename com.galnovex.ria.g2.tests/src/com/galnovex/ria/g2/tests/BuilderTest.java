/*
 * Checks that the RIA builder copies component files into the NC home named by the studio
 * preference. It covers full and incremental builds, StandardBuilderStrategy called directly, and
 * a project without the RIA nature, which must publish nothing. Each test first points the
 * preference at a new empty folder, so files() lists only what that build published.
 */
package com.galnovex.ria.g2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnovex.ria.g2.IRIACoreConst;
import com.galnovex.ria.g2.core.RIAProject;
import com.galnovex.ria.g2.extension.builder.StandardBuilderStrategy;
import com.galnovex.ria.g2.util.NatureUtil;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

class BuilderTest {

	/** A RIA project of module bmod with component comp1 and files under and outside the publishing rules. */
	private static IProject projectWithFiles(String name) throws Exception {
		RIAProject ria = RIATestSupport.newRIAProject(name, "bmod");
		RIACoreUtility.createComponent(ria, "comp1", "One", true);
		IProject project = ria.getProject();
		// Each file holds its own relative path, so reading a published copy shows which source it
		// came from. The plain folder is not a component.
		RIATestSupport.layout(project.getLocation().toFile(), "comp1/config/a/b.xml", "comp1/META-INF/x.xml", "comp1/doc/n.txt",
				"plain/config/z.xml", "plain/META-INF/y.xml");
		// The files were written through java.io, so the workspace is refreshed before a build can
		// see them.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	@Test
	void fullAndIncrementalBuildsPublishIntoTheNCHome() throws Exception {
		File home = RIATestSupport.newNCHome();
		IProject project = projectWithFiles("build-publish");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		// Config files land at the home root without the comp1/config prefix, and META-INF files
		// land under modules/bmod/META-INF next to module.xml. comp1/doc and the plain folder
		// yield nothing on this build.
		List<String> published = List.of("a/b.xml", "modules/bmod/META-INF/module.xml", "modules/bmod/META-INF/x.xml");
		assertEquals(published, RIATestSupport.files(home));
		assertEquals("comp1/config/a/b.xml", RIATestSupport.read(new File(home, "a/b.xml")));

		project.getFile("comp1/config/a/b.xml").setContents(new ByteArrayInputStream("changed".getBytes(StandardCharsets.UTF_8)), true, false, null);
		project.getFile("comp1/config/c.xml").create(new ByteArrayInputStream(new byte[0]), true, null);
		File x = new File(home, "modules/bmod/META-INF/x.xml");
		// The published copy is made read-only, and the incremental build is still expected to
		// delete it once its source is gone.
		x.setWritable(false);
		project.getFile("comp1/META-INF/x.xml").delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);

		assertEquals("changed", RIATestSupport.read(new File(home, "a/b.xml")));
		assertTrue(new File(home, "c.xml").exists());
		assertFalse(x.exists());
	}

	@Test
	void standardStrategyPublishesMetaInfOfProjectAndFolders() throws Exception {
		File home = RIATestSupport.newNCHome();
		IProject project = projectWithFiles("build-standard");
		// Called without the builder, the strategy publishes only META-INF content. It also takes
		// plain/META-INF/y.xml, which the builder's full build left out.
		new StandardBuilderStrategy().fullBuild(RIACoreUtility.getRIAProject(project));

		assertEquals(List.of("modules/bmod/META-INF/module.xml", "modules/bmod/META-INF/x.xml", "modules/bmod/META-INF/y.xml"),
				RIATestSupport.files(home));
	}

	@Test
	void projectWithoutTheNatureIsNotPublished() throws Exception {
		File home = RIATestSupport.newNCHome();
		IProject project = projectWithFiles("build-no-nature");
		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(desc, null);
		// The builder is put back by hand because removing the nature also drops it from the build
		// spec, so this build does run it.
		NatureUtil.addBuildSpec(project, IRIACoreConst.BUILDER_ID);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		assertEquals(List.of(), RIATestSupport.files(home));
	}
}
