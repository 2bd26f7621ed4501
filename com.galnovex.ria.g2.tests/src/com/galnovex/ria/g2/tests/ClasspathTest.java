/*
 * Checks how the RIA classpath containers resolve class folders and jars of the NC home, with
 * their access rules. It also checks how refreshing a raw classpath swaps in the RIA entries, and
 * the environment settings and module folders behind both. One NC home is laid out for the whole
 * class in layoutNCHome, with exmod named in the excluded-modules variable, which
 * resetExcludedModules clears again. resolve turns each container into strings like
 * "lib/common.jar:A", so a whole container is compared as one list.
 */
package com.galnovex.ria.g2.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnovex.ria.g2.classpath.RIAClassPathContainerID;
import com.galnovex.ria.g2.util.ArrayUtil;
import com.galnovex.ria.g2.util.RIACoreEnvUtility;
import com.galnovex.ria.g2.util.RIACoreUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nc.uap.plugin.studio.CommonPlugin;
import nc.uap.plugin.studio.StudioUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClasspathTest {

	/**
	 * Shared by all tests and set once in layoutNCHome; any test that repoints the preference
	 * restores it to home.
	 */
	private static File home;
	private static IPath modules;
	private static IValueVariable exModules;

	@BeforeAll
	static void layoutNCHome() throws Exception {
		home = RIATestSupport.newNCHome();
		modules = new Path(home.getAbsolutePath()).append("modules");
		// readme.txt is not a jar, and testbill1.jar matches the default pattern testbill.+.jar,
		// so neither is expected in Product_Common_Library. ejb/sub/s.jar checks that nested jars
		// are found.
		RIATestSupport.layout(home, "ant/lib/ant.jar", "classes/", "lib/common.jar", "lib/testbill1.jar", "lib/readme.txt",
				"external/classes/", "external/lib/ext.jar", "middleware/mw.jar", "framework/fw.jar", "langlib/lang.jar",
				"ejb/e.jar", "ejb/sub/s.jar");
		// Every module gets public, client and private (META-INF) class folders and jars. exmod is
		// excluded below, so none of its paths should appear.
		for (String m : new String[] { "mymod", "uapbase", "other", "exmod" }) {
			RIATestSupport.layout(modules.append(m).toFile(), "classes/", "lib/" + m + ".jar", "client/classes/",
					"client/lib/" + m + "c.jar", "META-INF/classes/", "META-INF/lib/" + m + "p.jar");
		}
		exModules = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(RIACoreEnvUtility.FIELD_EX_MODULES);
		// Set before any container is resolved, so exmod is left out of every module list.
		exModules.setValue("exmod");
	}

	@AfterAll
	static void resetExcludedModules() {
		// Cleared so test classes run afterwards see every module.
		exModules.setValue("");
	}

	/** The classes folder and lib jar of a folder below the NC home, with A(ccessible), D(iscouraged) or F(orbidden). */
	private static List<String> std(String folder, String jar, String rule) {
		// For example std("modules/m/", "m.jar", "A") gives "modules/m/classes:A" and
		// "modules/m/lib/m.jar:A". The folder must end with '/' or be empty.
		return List.of(folder + "classes:" + rule, folder + "lib/" + jar + ":" + rule);
	}

	private static List<String> resolve(IJavaProject project, RIAClassPathContainerID id) throws Exception {
		IClasspathContainer container = JavaCore.getClasspathContainer(id.getPath(), project);
		// Each container describes itself by its enum constant's name.
		assertEquals(id.name(), container.getDescription());
		List<String> result = new ArrayList<String>();
		for (IClasspathEntry entry : container.getClasspathEntries()) {
			IAccessRule[] rules = entry.getAccessRules();
			// Only the first rule is read: no rules counts as A, K_DISCOURAGED as D, and any other
			// kind as F.
			String rule = rules.length == 0 ? "A" : rules[0].getKind() == IAccessRule.K_DISCOURAGED ? "D" : "F";
			// Paths are made relative to the NC home so expected values do not depend on the temp
			// folder.
			result.add(entry.getPath().makeRelativeTo(new Path(home.getAbsolutePath())) + ":" + rule);
		}
		return result;
	}

	@Test
	void containersResolveFromTheNCHome() throws Exception {
		IJavaProject project = JavaCore.create(RIATestSupport.newRIAProject("cp-containers", "mymod").getProject());
		// Only the set of module folders is asserted, not their order, so the expected module
		// lists below follow the order returned here.
		List<String> order = Arrays.stream(RIACoreEnvUtility.getAccessibleModuleFolders()).map(IPath::lastSegment).toList();
		assertEquals(Set.of("mymod", "uapbase", "other"), Set.copyOf(order));

		Map<RIAClassPathContainerID, List<String>> expected = new EnumMap<RIAClassPathContainerID, List<String>>(RIAClassPathContainerID.class);
		expected.put(RIAClassPathContainerID.Ant_Library, List.of("ant/lib/ant.jar:A"));
		// The home's own classes and lib jars come before those of external.
		List<String> common = new ArrayList<String>(std("", "common.jar", "A"));
		common.addAll(std("external/", "ext.jar", "A"));
		expected.put(RIAClassPathContainerID.Product_Common_Library, common);
		expected.put(RIAClassPathContainerID.Middleware_Library, List.of("middleware/mw.jar:D"));
		expected.put(RIAClassPathContainerID.Framework_Library, List.of("framework/fw.jar:A"));
		List<String> pub = new ArrayList<String>();
		List<String> client = new ArrayList<String>();
		List<String> priv = new ArrayList<String>();
		// Public folders are accessible in every module and private ones are forbidden. Client
		// folders are accessible for mymod and uapbase only.
		for (String m : order) {
			pub.addAll(std("modules/" + m + "/", m + ".jar", "A"));
			if (!m.equals("other")) {
				client.addAll(std("modules/" + m + "/client/", m + "c.jar", "A"));
			}
			priv.addAll(std("modules/" + m + "/META-INF/", m + "p.jar", "F"));
		}
		// other modules' client folders come last, discouraged
		client.addAll(std("modules/other/client/", "otherc.jar", "D"));
		expected.put(RIAClassPathContainerID.Module_Public_Library, pub);
		expected.put(RIAClassPathContainerID.Module_Client_Library, client);
		expected.put(RIAClassPathContainerID.Module_Private_Library, priv);
		expected.put(RIAClassPathContainerID.Module_Lang_Library, List.of("langlib/lang.jar:A"));
		expected.put(RIAClassPathContainerID.Generated_EJB, List.of("ejb/e.jar:F", "ejb/sub/s.jar:F"));
		// Looping over all constants makes a constant without an expected list fail, since get
		// returns null for it.
		for (RIAClassPathContainerID id : RIAClassPathContainerID.values()) {
			assertEquals(expected.get(id), resolve(project, id), id.name());
		}

		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
		// With the preference on a folder that does not exist, every container of a new project is
		// expected to resolve to nothing.
		store.setValue(StudioUtil.FIELD_NC_HOME, new File(home, "missing").getAbsolutePath());
		try {
			IJavaProject empty = JavaCore.create(RIATestSupport.newRIAProject("cp-nohome", "mymod").getProject());
			for (RIAClassPathContainerID id : RIAClassPathContainerID.values()) {
				assertEquals(List.of(), resolve(empty, id), id.name());
			}
		} finally {
			// Restored in finally so the other tests still see the laid-out home.
			store.setValue(StudioUtil.FIELD_NC_HOME, home.getAbsolutePath());
		}
	}

	@Test
	void refreshReplacesOldRIAEntriesOnce() throws Exception {
		IProject project = RIATestSupport.newRIAProject("cp-refresh", "mymod").getProject();
		IJavaProject java = JavaCore.create(project);
		project.getFolder("src").create(true, true, null);
		IClasspathEntry src = JavaCore.newSourceEntry(project.getFullPath().append("src"));
		IClasspathEntry old = JavaCore.newContainerEntry(RIAClassPathContainerID.Framework_Library.getPath());
		List<IClasspathEntry> expected = new ArrayList<IClasspathEntry>(List.of(RIATestSupport.JRE, src));
		Collections.addAll(expected, RIACoreUtility.getDefaultRIAClasspathEntries());

		// The old RIA container sits first. After the refresh it is gone, JRE and src keep their
		// order, and the default RIA entries follow.
		java.setRawClasspath(new IClasspathEntry[] { old, RIATestSupport.JRE, src }, null);
		RIACoreUtility.refreshProjectRawClasspathEntry(project, null);
		assertEquals(expected, List.of(java.getRawClasspath()));
		// A second refresh must change nothing, so entries are not appended twice.
		RIACoreUtility.refreshProjectRawClasspathEntry(project, null);
		assertEquals(expected, List.of(java.getRawClasspath()));

		java.setRawClasspath(new IClasspathEntry[] { RIATestSupport.JRE, old, src }, null);
		// The workspace-wide refresh does the same for a RIA project whose old entry sits between
		// JRE and src.
		RIACoreUtility.resfreshWorkspaceClasspath(null);
		assertEquals(expected, List.of(java.getRawClasspath()));

		IProject plain = RIATestSupport.newProject("cp-plain");
		plain.create(null);
		plain.open(null);
		IProjectDescription desc = plain.getDescription();
		desc.setNatureIds(new String[] { JavaCore.NATURE_ID });
		plain.setDescription(desc, null);
		IJavaProject plainJava = JavaCore.create(plain);
		plainJava.setRawClasspath(new IClasspathEntry[] { RIATestSupport.JRE, old }, null);
		// A Java project without the RIA nature is left as it was, old container included.
		RIACoreUtility.refreshProjectRawClasspathEntry(plain, null);
		assertEquals(List.of(RIATestSupport.JRE, old), List.of(plainJava.getRawClasspath()));

		project.getFolder("src/inner").create(true, true, null);
		// written by hand: setRawClasspath refuses nested source folders
		project.getFile(".classpath").setContents(new ByteArrayInputStream(("<classpath><classpathentry kind=\"src\" path=\"src\"/>"
				+ "<classpathentry kind=\"src\" path=\"src/inner\"/><classpathentry kind=\"output\" path=\"bin\"/></classpath>")
				.getBytes(StandardCharsets.UTF_8)), true, false, null);
		// With nested source folders in .classpath, the refresh is expected to fail with a
		// CoreException.
		assertThrows(CoreException.class, () -> RIACoreUtility.refreshProjectRawClasspathEntry(project, null));
	}

	@Test
	void environmentSettingsAndModuleFolders() throws Exception {
		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
		String[] defaultModules = { "uap", "uapqe", "uapbd" };
		// Defaults, read while the preferences are unset: three except patterns, one per line, and
		// three module names.
		assertEquals("nc.bs.framework.tool.config.+.jar\ntestbill.+.jar\n.*PROXY.jar", RIACoreEnvUtility.getExceptJarNames());
		assertArrayEquals(defaultModules, RIACoreEnvUtility.getModuleNames());
		try {
			// A single name "x" falls back to the defaults, while "aa/bb" is split at '/' into two
			// names.
			store.setValue(RIACoreEnvUtility.MODULES_UAP_HOME, "x");
			assertArrayEquals(defaultModules, RIACoreEnvUtility.getModuleNames());
			store.setValue(RIACoreEnvUtility.MODULES_UAP_HOME, "aa/bb");
			assertArrayEquals(new String[] { "aa", "bb" }, RIACoreEnvUtility.getModuleNames());
			store.setValue(RIACoreEnvUtility.EXCEPT_JAR_NC_HOME, "only.jar");
			assertEquals("only.jar", RIACoreEnvUtility.getExceptJarNames());
		} finally {
			// Reset in finally so the defaults hold for later tests.
			store.setToDefault(RIACoreEnvUtility.MODULES_UAP_HOME);
			store.setToDefault(RIACoreEnvUtility.EXCEPT_JAR_NC_HOME);
		}

		RIACoreEnvUtility env = new RIACoreEnvUtility();
		// The first call creates and registers the variable. The second returns that same variable
		// and ignores the new description.
		IValueVariable created = env.getValueVariable("RIA_TEST_VARIABLE", "made by the test");
		assertSame(created, VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("RIA_TEST_VARIABLE"));
		assertSame(created, env.getValueVariable("RIA_TEST_VARIABLE", "again"));

		// For mymod, its own and uapbase's client folders are accessible and other's is
		// discouraged. exmod shows up nowhere, not even among the private META-INF folders.
		assertEquals(Set.of(modules.append("mymod/client"), modules.append("uapbase/client")),
				Set.of(RIACoreEnvUtility.getModuleAccessibleClientFolders("mymod")));
		assertArrayEquals(new IPath[] { modules.append("other/client") }, RIACoreEnvUtility.getModuleDiscouragedClientFolders("mymod"));
		assertEquals(Set.of(modules.append("mymod/META-INF"), modules.append("uapbase/META-INF"), modules.append("other/META-INF")),
				Set.of(RIACoreEnvUtility.getModulePrivateFolders()));

		Object[] array = { "a", null, "b" };
		assertTrue(ArrayUtil.contain(array, "b"));
		// contain skips the null element without failing, never matches a null value, and returns
		// false for a null array.
		assertFalse(ArrayUtil.contain(array, "c") || ArrayUtil.contain(array, null) || ArrayUtil.contain(null, "a"));
	}
}
