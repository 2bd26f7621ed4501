/*
 * Static registry of the built-in extensions: builder strategies, component initializers, and
 * lightweight content and label providers. Each getter builds its array on the first call and
 * caches it in a static field, so later calls return the same array and the same instances. Only
 * getAllBuilderStrategy is synchronized. Callers get the cached array itself, so writing into it
 * changes what every later caller receives.
 */
package com.galnovex.ria.g2.ext.center;

import com.galnovex.ria.g2.ext.ILightweightContentProvider;
import com.galnovex.ria.g2.ext.ILightweightLabelProvider;
import com.galnovex.ria.g2.ext.IRIABuilderStrategy;
import com.galnovex.ria.g2.ext.IRIAComponentInitializer;
import com.galnovex.ria.g2.extension.builder.ConfigurationBuilderStrategy;
import com.galnovex.ria.g2.extension.initializer.CustomFolderInitializer;
import com.galnovex.ria.g2.extension.initializer.JavaSourceInitializer;
import com.galnovex.ria.g2.extension.initializer.StandardComponentInitializer;
import com.galnovex.ria.g2.extension.lightweight.JavaSourceLightweightContentProvider;
import com.galnovex.ria.g2.extension.lightweight.JavaSourceLightweightLabelProvider;

public class RIAExtensionCenter {

	/**
	 * Stays null until the first call to the matching getter fills it.
	 */
	private static IRIABuilderStrategy[] strategies = null;
	private static IRIAComponentInitializer[] initializers = null;
	private static ILightweightContentProvider[] lwContentProviders = null;
	private static ILightweightLabelProvider[] lwLabelProviders = null;

	public static synchronized IRIABuilderStrategy[] getAllBuilderStrategy() {
		if (strategies == null) {
			strategies = new IRIABuilderStrategy[] {
					new ConfigurationBuilderStrategy(),
			};
		}
		return strategies;
	}

	public static IRIAComponentInitializer[] getAllComponentInitializers() {
		if (initializers == null) {
			// Callers that loop over this array run the initializers in this order: standard, Java
			// source, then custom folder.
			initializers = new IRIAComponentInitializer[] {
					new StandardComponentInitializer(),
					new JavaSourceInitializer(),
					new CustomFolderInitializer(),
			};
		}
		return initializers;
	}

	public static ILightweightContentProvider[] getAllLightweightContentProviders() {
		if (lwContentProviders == null) {
			lwContentProviders = new ILightweightContentProvider[] {
					new JavaSourceLightweightContentProvider(),
			};
		}
		return lwContentProviders;
	}

	public static ILightweightLabelProvider[] getAllLightweightLabelProviders() {
		if (lwLabelProviders == null) {
			lwLabelProviders = new ILightweightLabelProvider[] {
					new JavaSourceLightweightLabelProvider(),
			};
		}
		return lwLabelProviders;
	}
}
