package com.galnovex.ria.g2.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Adds natures to a project and builders to its build spec.
 */
public class NatureUtil {

	/**
	 * Appends the nature to the project's natures, which configures it; nothing happens if the
	 * project has it already.
	 */
	public static void addNature(IProject aProject, String aNatureId) throws CoreException {
		IProjectDescription desc = aProject.getDescription();
		String[] natures = desc.getNatureIds();
		if (!ArrayUtil.contain(natures, aNatureId)) {
			String[] newNatures = Arrays.copyOf(natures, natures.length + 1);
			newNatures[natures.length] = aNatureId;
			desc.setNatureIds(newNatures);
			aProject.setDescription(desc, null);
		}
	}

	/**
	 * Appends the builder to the build spec, once.
	 */
	public static void addBuildSpec(IProject aProject, String aBuilderId) throws CoreException {
		IProjectDescription desc = aProject.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(aBuilderId)) {
				return;
			}
		}
		ICommand command = desc.newCommand();
		command.setBuilderName(aBuilderId);
		ICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
		newCommands[commands.length] = command;
		desc.setBuildSpec(newCommands);
		aProject.setDescription(desc, null);
	}

	/**
	 * Takes every command of the builder out of the build spec.
	 */
	public static void removeBuildSpec(IProject aProject, String aBuilderId) throws CoreException {
		IProjectDescription desc = aProject.getDescription();
		ICommand[] commands = desc.getBuildSpec();
		List<ICommand> kept = new ArrayList<ICommand>();
		for (ICommand command : commands) {
			if (!command.getBuilderName().equals(aBuilderId)) {
				kept.add(command);
			}
		}
		if (kept.size() != commands.length) {
			desc.setBuildSpec(kept.toArray(new ICommand[0]));
			aProject.setDescription(desc, null);
		}
	}
}
