package com.ps.consul.eclipse.core.typemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Loads small UML XMI type models and queries their types.
 */
public class TypeModelTest {

	private static final String HEAD = "<xmi:XMI xmlns:xmi=\"http://www.omg.org/XMI\"" //$NON-NLS-1$
		+ " xmlns:uml=\"http://www.eclipse.org/uml2/2.0.0/UML\"><uml:Model xmi:id=\"M\" name=\"types\">"; //$NON-NLS-1$

	private static final String TAIL = "</uml:Model></xmi:XMI>"; //$NON-NLS-1$

	/** The root "type", the type class ps:attribute, ps:integer and the enumeration ps:color. */
	private static final String CORE = HEAD
		+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"T\" name=\"type\"/>" //$NON-NLS-1$
		+ "<packagedElement xmi:type=\"uml:Package\" xmi:id=\"P\" name=\"ps\">" //$NON-NLS-1$
		+ "<packagedElement xmi:type=\"uml:Stereotype\" xmi:id=\"S\" name=\"namespace\"/>" //$NON-NLS-1$
		+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"A\" name=\"attribute\"><generalization general=\"T\"/></packagedElement>" //$NON-NLS-1$
		+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"I\" name=\"integer\"><generalization general=\"A\"/>" //$NON-NLS-1$
		+ "<ownedComment body=\"Whole numbers\"/><ownedAttribute xmi:id=\"a1\" name=\"min\" type=\"I\"/></packagedElement>" //$NON-NLS-1$
		+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"C\" name=\"color\"><generalization general=\"A\"/>" //$NON-NLS-1$
		+ "<ownedLiteral name=\"red\"/><ownedLiteral name=\"green\"/></packagedElement>" //$NON-NLS-1$
		+ "</packagedElement>" + TAIL; //$NON-NLS-1$

	private static TypeModel load(String xmi, TypeModel parent) {
		TypeModel tm = new TypeModel();
		tm.setParentTypeModel(parent);
		tm.load(xmi);
		assertTrue(tm.getErrorMsg(), tm.isValid());
		return tm;
	}

	/**
	 * Types are found by name and identifier, know their type class, base, attributes and
	 * literals.
	 */
	@Test
	public void loadUmlAndQuery() {
		TypeModel tm = load(CORE, null);

		Type integer = tm.findType("ps:integer"); //$NON-NLS-1$
		assertNotNull(integer);
		assertEquals("ps:attribute.ps:integer", integer.getIdentifier()); //$NON-NLS-1$
		assertEquals("integer", integer.getLocalName()); //$NON-NLS-1$
		assertEquals("Whole numbers", integer.getDescription()); //$NON-NLS-1$
		assertEquals(integer, tm.getType("ps:integer", "ps:attribute")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(integer, tm.findType("ps:integer", "ps:attribute")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(integer, integer.getAttributes().iterator().next().getValueType());

		Type attribute = tm.getTypeClass("ps:attribute"); //$NON-NLS-1$
		assertEquals(attribute, integer.getTypeClass());
		assertEquals(attribute, integer.getBaseType());
		assertEquals("type.type", tm.getTypeClass("type").getIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, tm.getTypesOfClass("ps:attribute").size()); //$NON-NLS-1$

		assertTrue(integer.isInstanceOf(attribute));
		assertFalse(attribute.isInstanceOf(integer));
		assertFalse(integer.isInstanceOf(tm.findType("ps:color"))); //$NON-NLS-1$
		assertNull(tm.findType("ps:float")); //$NON-NLS-1$

		Type color = tm.findType("ps:color"); //$NON-NLS-1$
		assertTrue(color.isEnumeration());
		assertEquals(Arrays.asList("red", "green"), color.getLiterals()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(integer.isEnumeration());
	}

	/**
	 * A derived type model sees the parent's types as equal copies and adds its own subtypes.
	 */
	@Test
	public void derivedTypeModel() {
		TypeModel core = load(CORE, null);
		TypeModel tm = load(HEAD + "<packagedElement xmi:type=\"uml:Package\" xmi:id=\"Q\" name=\"my\">" //$NON-NLS-1$
			+ "<packagedElement xmi:type=\"uml:Stereotype\" xmi:id=\"S2\" name=\"namespace\"/>" //$NON-NLS-1$
			+ "<packagedElement xmi:type=\"uml:Class\" xmi:id=\"PC\" name=\"percent\"><generalization general=\"I\"/></packagedElement>" //$NON-NLS-1$
			+ "</packagedElement>" + TAIL, core); //$NON-NLS-1$

		Type percent = tm.findType("my:percent"); //$NON-NLS-1$
		assertEquals("ps:attribute.my:percent", percent.getIdentifier()); //$NON-NLS-1$
		assertTrue(percent.isInstanceOf(core.findType("ps:integer"))); //$NON-NLS-1$
		assertTrue(tm.findType("ps:attribute").getDerivedTypes().contains(percent)); //$NON-NLS-1$
		assertFalse(core.findType("ps:attribute").getDerivedTypes().contains(percent)); //$NON-NLS-1$
		assertTrue(core.findType("ps:attribute").getDerivedTypes().contains(tm.findType("ps:color"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
