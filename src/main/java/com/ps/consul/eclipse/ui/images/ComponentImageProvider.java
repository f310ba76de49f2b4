/*
 * Resolves component and property symbols to icons inside the plugin bundle, serving as one
 * IImageProvider in ImageManagerBase's provider list. getUrl walks a single chain of tests, picks
 * a bundle-relative path and turns it into a URL with Bundle.getEntry. A null result makes the
 * manager ask its next provider.
 */
package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;

import org.osgi.framework.Bundle;

public class ComponentImageProvider implements IImageProvider {
	
	/**
	 * These three names are compared only after every "CCFMICON" suffix test has failed, so they
	 * are reached only for symbols that do not end with that suffix.
	 */
	public static String PROPERTY_VALUE_ICON = "PROPERTY_VALUE_ICON";
	public static String PROPERTY_CONSTANT_ICON = "PROPERTY_CONSTANT_ICON";
	public static String PROPERTY_CALCULATION_ICON = "PROPERTY_CALCULATION_ICON";
	
	/**
	 * A null symbolicName throws NullPointerException at the first test.
	 */
	public URL getUrl(String symbolicName) {
		String imgname = null;
		// First check special components
		if (symbolicName.endsWith("ps:component-CCFMICON")) {
			imgname = "/icons/components/component.gif";
		} else
			if (symbolicName.equals("ps:class-ps:part-CCFMICON")) {
				imgname = "/icons/components/class.gif";
			} else
				if (symbolicName.equals("ps:feature-ps:part-CCFMICON")) {
					imgname = "/icons/components/feature.gif";
				} else
					if (symbolicName.equals("ps:aspect-ps:part-CCFMICON")) {
						imgname = "/icons/components/aspect.gif";
					} else
						if (symbolicName.equals("ps:classalias-ps:part-CCFMICON")) {
							imgname = "/icons/components/classalias.gif";
						} else
							if (symbolicName.equals("ps:dir-ps:source-CCFMICON")) {
								imgname = "/icons/components/dir.gif";
							} else
								if (symbolicName.equals(
										"ps:file-ps:source-CCFMICON")) {
									imgname = "/icons/components/file.gif";
								} else
									if (symbolicName.equals(
											"ps:vsproject-ps:source-CCFMICON")) {
										imgname = "/icons/components/vs.gif";
									} else
										if (symbolicName.equals(
												"ps:flag-ps:part-CCFMICON")) {
											imgname = "/icons/components/flag.gif";
										} else
											if (symbolicName.equals(
													"ps:object-ps:part-CCFMICON")) {
												imgname = "/icons/components/object.gif";
											} else
												if (symbolicName
														.equals("ps:project-ps:part-CCFMICON")) {
													imgname = "/icons/components/project.gif";
												} else
													if (symbolicName
															.equals("ps:value-ps:part-CCFMICON")) {
														imgname = "/icons/components/value.gif";
													} else
														if (symbolicName
																.equals("ps:variable-ps:part-CCFMICON")) {
															imgname = "/icons/components/variable.gif";
														} else
															if (symbolicName
																	.endsWith("ps:part-CCFMICON")) {
																imgname = "/icons/components/default_part.gif";
															} else
																if (symbolicName
																		.endsWith("ps:source-CCFMICON")) {
																	imgname = "/icons/components/default_source.gif";
																} else
																	if (symbolicName
																			.endsWith("ps:family-CCFMICON")) {
																		imgname = "/icons/components/family.gif";
																	} else
																		if (symbolicName
																				.endsWith("CCFMICON")) {
																			// This catches any remaining symbol with the
																			// "CCFMICON" suffix, such as "ps:other-CCFMICON".
																			imgname = "/icons/components/default.gif";
																		} else if (symbolicName.equals(PROPERTY_VALUE_ICON)) {
																			imgname = "/icons/components/value.gif";
																		} else if (symbolicName.equals(PROPERTY_CONSTANT_ICON)) {
																			imgname = "/icons/components/constant2.gif";
																		} else if (symbolicName.equals(PROPERTY_CALCULATION_ICON)) {
																			imgname = "/icons/components/calculation2.gif";
																		}
		// imgname stays null only when no branch matched.
		if (imgname != null) {
			final Bundle bundle = UiPlugin.getDefault().getBundle();
			return bundle.getEntry(imgname);
		} else {
			return null;
		}
	}
}
