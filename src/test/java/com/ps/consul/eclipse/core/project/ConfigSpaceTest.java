/*
 * Checks that a configuration space written to a file keeps its lookup properties, used models and
 * model properties when a second instance is built on the same file, and that its path properties
 * resolve through a PathVariableResolver. The helper writeAndRead fills and writes one instance,
 * then returns a fresh instance on the same file, so every assertion runs against reread data. The
 * second test writes a modules.xml next to the space file. Setting PROJECT to that folder makes
 * the transform property, $(PROJECT)/modules.xml, point at the file that TransformManager parses.
 */
package com.ps.consul.eclipse.core.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.internal.TransformManager;
import com.ps.xml.ID;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configuration spaces, their path variables and the module configuration they name.
 */
public class ConfigSpaceTest {

	/**
	 * JUnit gives each test a new empty directory and deletes it afterwards, so the tests share no
	 * files.
	 */
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * Builds the space with true and fills it, writes it, and returns a second instance built with
	 * false on the same file. Callers therefore only see what survived the write and the reread.
	 */
	private ConfigSpace writeAndRead(File file) throws Exception {
		ConfigSpace cs = new ConfigSpace(file, true);
		cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_OUTPUT, ConfigSpace.CS_LOOKUP_PROPTYPE_OUTPUT, "$(PROJECT)/out/$(VARIANT)"); //$NON-NLS-1$
		cs.setProperty(ConfigSpace.CS_LOOKUP_PROPNAME_TRANSFORM, ConfigSpace.CS_LOOKUP_PROPTYPE_TRANSFORM, "$(PROJECT)/modules.xml"); //$NON-NLS-1$
		// The order in which models are added matters: the test expects fm1 before ccfm1, and it
		// indexes the reference IDs in that same order.
		cs.addUsedModel(new ID("fm1"), "fm", new URL("file:/p/car.xfm")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ID ccfm = cs.addUsedModel(new ID("ccfm1"), "ccfm", new URL("file:/p/car.ccfm")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Only the ccfm model gets a rank. The fm model has none, so reading its rank later falls
		// back to the caller's default of "1".
		cs.setModelProperty(ccfm, ConfigSpace.CS_MODELELEM_PROPNAME_RANK, ConfigSpace.CS_MODELELEM_PROPTYPE_RANK, "2"); //$NON-NLS-1$
		cs.write();
		return new ConfigSpace(file, false);
	}

	@Test
	public void readModelsAndProperties() throws Exception {
		ConfigSpace cs = writeAndRead(m_Folder.newFile("p.xcs")); //$NON-NLS-1$

		assertArrayEquals(new ID[] {new ID("fm1"), new ID("ccfm1")}, cs.getUsedModelIDs()); //$NON-NLS-1$ //$NON-NLS-2$
		// refs[1] is the reference of the second model added, ccfm1, which is the one carrying
		// rank "2".
		ID[] refs = cs.getUsedModelReferenceIDs();
		assertEquals("ccfm", cs.getModelType(refs[1])); //$NON-NLS-1$
		assertEquals(new URL("file:/p/car.ccfm"), cs.getModelUrl(refs[1])); //$NON-NLS-1$
		assertEquals("2", cs.getModelProperty(refs[1], ConfigSpace.CS_MODELELEM_PROPNAME_RANK, "1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("1", cs.getModelProperty(refs[0], ConfigSpace.CS_MODELELEM_PROPNAME_RANK, "1")); //$NON-NLS-1$ //$NON-NLS-2$
		// an unset property reads as ""
		assertEquals("", cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_INPUT)); //$NON-NLS-1$

		// The second constructor argument supplies the variant. With PROJECT set to "/p", the
		// output property "$(PROJECT)/out/$(VARIANT)" resolves to "/p/out/v1".
		PathVariableResolver resolver = new PathVariableResolver(cs, "v1"); //$NON-NLS-1$
		resolver.addVariable(PathVariableResolver.VARIABLE_PROJECT, "/p"); //$NON-NLS-1$
		assertEquals("/p/out/v1", resolver.resolve(cs.getProperty(ConfigSpace.CS_LOOKUP_PROPNAME_OUTPUT))); //$NON-NLS-1$
		// an unknown variable is left in place
		assertEquals("$(WORKSPACE)/x", resolver.resolve("$(WORKSPACE)/x")); //$NON-NLS-1$ //$NON-NLS-2$
		// a known variable after an unknown one keeps the unknown one reported
		resolver.resolve("$(WORKSPACE)/$(PROJECT)"); //$NON-NLS-1$
		// Resolution does not stop at an unknown variable. WORKSPACE stays recorded in
		// getUnknownVariables even though PROJECT, which follows it, is known.
		assertTrue(resolver.getUnknownVariables().contains("WORKSPACE")); //$NON-NLS-1$
	}

	@Test
	public void moduleConfigurationNamedByTheSpace() throws Exception {
		File dir = m_Folder.getRoot();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "modules.xml"))) { //$NON-NLS-1$
			// A minimal list holding one configuration named "Default"; the lookup at the end of
			// this test expects to find it.
			out.write("<moduleconfigs><moduleconfig name=\"Default\"/></moduleconfigs>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		// The space file is not created beforehand; writeAndRead writes it into the same folder as
		// modules.xml.
		ConfigSpace cs = writeAndRead(new File(dir, "p.xcs")); //$NON-NLS-1$
		PathVariableResolver resolver = new PathVariableResolver(cs, "v1"); //$NON-NLS-1$
		// PROJECT becomes the temporary folder, so the transform property resolves to the
		// modules.xml written above.
		resolver.addVariable(PathVariableResolver.VARIABLE_PROJECT, dir.getPath());

		IModuleConfigurationItem configs = new TransformManager().getModuleConfiguration(resolver, cs);
		assertTrue(configs.getItem("Default") instanceof ModuleConfig); //$NON-NLS-1$
	}
}
