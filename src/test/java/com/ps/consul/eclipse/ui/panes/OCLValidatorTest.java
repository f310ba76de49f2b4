package com.ps.consul.eclipse.ui.panes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Validate and repair names and property type names.
 */
public class OCLValidatorTest {

	@Test
	public void validatesAndRepairsNames() throws Exception {
		OCLValidator names = new OCLValidator(false, false);
		assertNull(names.isValid("_Engine2")); //$NON-NLS-1$
		assertEquals("The character : is not allowed here.", names.isValid("a:b")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("The character - is not allowed in a name.", names.isValid("top-speed")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("The name must start with a letter or an underscore.", names.isValid("2a")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("top_speed_", names.getOCLValue("9top speed !", "x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("x", names.getOCLValue("9!", "x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		OCLValidator paths = new OCLValidator(true, true);
		assertNull(paths.isValid("ps:name")); //$NON-NLS-1$
		assertEquals("Part 2: The name must not start with an upper case letter.", paths.isValid("ps:Name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Part 2: The name must not be empty.", paths.isValid("ps:")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(paths.isValid("ps:", true)); //$NON-NLS-1$

		PropertyTypeValidator types = new PropertyTypeValidator(false, true);
		assertNull(types.isValid("ps:integer[]")); //$NON-NLS-1$
		assertEquals("Part 2: The character [ is not allowed in a name.", types.isValid("ps:integer[")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ps:set", PropertyTypeValidator.getContainer("ps:string{}")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("ps:string[]", PropertyTypeValidator.addContainer("ps:string", "ps:list")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Nothing left after the repair and an invalid default: an error naming the default's problem.
	 */
	@Test
	public void invalidDefaultIsAnError() {
		try {
			new OCLValidator(false, false).getOCLValue("!", "1x"); //$NON-NLS-1$ //$NON-NLS-2$
			org.junit.Assert.fail();
		}
		catch (org.eclipse.core.runtime.CoreException e) {
			assertEquals("The default value is not valid: The name must start with a letter or an underscore.", e.getMessage()); //$NON-NLS-1$
		}
	}
}
