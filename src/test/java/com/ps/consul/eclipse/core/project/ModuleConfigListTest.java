/*
 * Round-trips a module configuration file. The XML text in FILE is parsed into a ModuleConfigList,
 * the list is serialised with toXML into a new document, toFile writes it, and the result is
 * parsed again. The same check method runs on both lists, so any attribute lost by the writer
 * makes the second check fail. check also covers lookup by name through a nested list, and null
 * for an unknown name.
 */
package com.ps.consul.eclipse.core.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.Modeling;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Read and write a module configuration file.
 */
public class ModuleConfigListTest {

	/**
	 * The root list "all" holds the configuration "Default" and a nested list "more" containing
	 * "Release". The attribute clear="ask" and the one-module entry with a typed parameter are
	 * what check later expects to read back.
	 */
	private static final String FILE = "<moduleconfigs name=\"all\">" //$NON-NLS-1$
			+ "<moduleconfig name=\"Default\" ignoreerrors=\"true\">" //$NON-NLS-1$
			+ "<input use=\"true\">$(PROJECT)/in</input>" //$NON-NLS-1$
			+ "<output use=\"true\" create=\"true\" clear=\"ask\" recover=\"true\">$(PROJECT)/out</output>" //$NON-NLS-1$
			+ "<module name=\"gen\" tname=\"copy\" include=\"/variant\" exclude=\"\">" //$NON-NLS-1$
			+ "<parameter name=\"target\" type=\"ps:string\">doc</parameter></module>" //$NON-NLS-1$
			+ "</moduleconfig>" //$NON-NLS-1$
			+ "<moduleconfigs name=\"more\"><moduleconfig name=\"Release\"/></moduleconfigs>" //$NON-NLS-1$
			+ "</moduleconfigs>"; //$NON-NLS-1$

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void readWriteRoundTrip() throws Exception {
		File in = m_Folder.newFile("in.xml"); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(in)) {
			// The file is written as UTF-8 bytes, matching the XML default encoding since the text
			// has no declaration.
			out.write(FILE.getBytes(StandardCharsets.UTF_8));
		}
		// First pass: the list is parsed straight from the hand-written file.
		check(new ModuleConfigList(in));

		// The "sub" folder is never created by the test, so the reread below depends on toFile
		// producing the path.
		File written = new File(m_Folder.getRoot(), "sub/out.xml"); //$NON-NLS-1$
		// A second list is parsed from the same input, turned into a new DOM document and written,
		// so the reread checks the writer's output.
		ModuleConfigList.toFile(written, new ModuleConfigList(in).toXML(Modeling.createDocument()));
		check(new ModuleConfigList(written));
	}

	@Test
	public void emptyTextGivesAnEmptyList() {
		assertTrue(new ModuleConfigList("").getChildItems().isEmpty()); //$NON-NLS-1$
	}

	private void check(ModuleConfigList list) {
		assertEquals("all", list.getName()); //$NON-NLS-1$
		// The count is two: the "Default" configuration and the nested list "more". "Release" sits
		// one level down and is not a direct child.
		assertEquals(2, list.getChildItems().size());
		ModuleConfig config = (ModuleConfig)list.getItem("Default"); //$NON-NLS-1$
		assertTrue(config.getIgnoreErrors());
		assertTrue(config.overrideGlobal());
		assertEquals("$(PROJECT)/in", config.getInputPath()); //$NON-NLS-1$
		assertEquals("$(PROJECT)/out", config.getOutputPath()); //$NON-NLS-1$
		// clear="ask" reads as clearing with confirmation (both true). create="true" reads as
		// creating without confirmation, hence the false on the confirm-create flag.
		assertTrue(config.getClearDirectory());
		assertTrue(config.getConfirmClearDirectory());
		assertTrue(config.getCreateDirectory());
		assertFalse(config.getConfirmCreateDirectory());
		assertTrue(config.getRecoverTimeStamps());
		// The configuration holds exactly one module element, so index 0 is "gen".
		assertEquals(1, config.getConfigModuleNumber());
		ModuleInstance module = config.getModuleInstance(0);
		assertEquals("gen", module.getName()); //$NON-NLS-1$
		assertEquals("copy", module.getTName()); //$NON-NLS-1$
		assertEquals("doc", module.getParameter("target").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// a nested list is searched too; an unknown name gives null
		assertTrue(list.getItem("Release") instanceof ModuleConfig); //$NON-NLS-1$
		// A name found at no level of the list returns null rather than throwing.
		assertNull(list.getItem("Debug")); //$NON-NLS-1$
	}
}
