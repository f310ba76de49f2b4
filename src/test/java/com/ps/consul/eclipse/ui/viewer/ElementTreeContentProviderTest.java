/*
 * Reads small test models and asks ElementTreeContentProvider for roots, children and parents,
 * first with default settings and then with show options turned on. The checks require that each
 * child reports the element it is shown under as its parent. This holds for wrapped and bare
 * restrictions alike. Subtree-reference wrappers must stay cached until dispose.
 */
package com.ps.consul.eclipse.ui.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.TestModels;
import com.ps.consul.eclipse.ui.util.UiRestriction;
import com.ps.xml.ID;

import org.junit.Test;

/**
 * Model tree content.
 */
public class ElementTreeContentProviderTest {

	@Test
	public void modelTreeWithRestrictionsAndAttributes() throws Exception {
		IPVModel model = TestModels.readCar();
		IPVElement car = model.getElementWithID(new ID("e1")); //$NON-NLS-1$
		IPVElement radio = model.getElementWithID(new ID("e2")); //$NON-NLS-1$
		ElementTreeContentProvider cp = new ElementTreeContentProvider();

		// Only the root element is a top-level entry; Radio appears as Car's child.
		assertArrayEquals(new Object[] { car }, cp.getElements(model));
		assertArrayEquals(new Object[] { radio }, cp.getChildren(car));
		assertSame(car, cp.getParent(radio));
		assertNull(cp.getParent(car));
		// By default Radio's restriction and attribute are hidden, so it has no children.
		assertFalse(cp.hasChildren(radio));

		cp.setShowRestrictions(true);
		cp.setShowAttributes(true);
		assertTrue(cp.hasChildren(radio));
		Object[] children = cp.getChildren(radio);
		// With both options on, the restriction comes first as a UiRestriction wrapper, then the
		// watts attribute.
		assertEquals(2, children.length);
		assertTrue(children[0] instanceof UiRestriction);
		assertEquals("watts", ((IPVProperty) children[1]).getName()); //$NON-NLS-1$
		assertSame(radio, cp.getParent(children[0]));
		assertSame(radio, cp.getParent(children[1]));

		// a restriction met without its tree wrapper finds its item through the rest set
		IPVRestriction bare = model.getRestSetWithID(new ID("rs1")).getRestrictionList().get(0); //$NON-NLS-1$
		assertSame(radio, cp.getParent(bare));
	}

	@Test
	public void everyChildNamesTheElementItIsShownUnder() throws Exception {
		IPVModel model = TestModels.read(TestModels.GARAGE);
		IPVElement garage = model.getElementWithID(new ID("e1")); //$NON-NLS-1$
		ElementTreeContentProvider cp = new ElementTreeContentProvider();
		// Constraints and relations are shown in addition to child elements.
		cp.setShowConstraints(true);
		cp.setShowRelations(true);

		Object[] children = cp.getChildren(garage);
		assertEquals(4, children.length); // constraint, dependency relation, Tools, Link
		assertTrue(children[1] instanceof IPVRelation);
		for (Object child : children) {
			// The child's own text is the failure message, naming the child whose parent is wrong.
			assertSame(String.valueOf(child), garage, cp.getParent(child));
		}
	}

	@Test
	public void subtreeReferenceShowsTheReferencedChildrenWrapped() throws Exception {
		IPVModel model = TestModels.read(TestModels.GARAGE);
		IPVElement link = model.getElementWithID(new ID("e3")); //$NON-NLS-1$
		IPVElement hammer = model.getElementWithID(new ID("e4")); //$NON-NLS-1$
		ElementTreeContentProvider cp = new ElementTreeContentProvider();

		// Link has children with no show option set, through the element it references.
		assertTrue(cp.hasChildren(link));
		Object[] children = cp.getChildren(link);
		assertEquals(1, children.length);
		RefTreeElement ref = (RefTreeElement) children[0];
		assertSame(hammer, ref.getElement());
		// A second getChildren returns the same wrapper, so the wrapper is cached for the link.
		assertSame(ref, cp.getChildren(link)[0]);
		// getReferences maps the referenced element back to the wrappers that show it.
		assertTrue(cp.getReferences(hammer).contains(ref));

		cp.dispose();
		// dispose clears the cache: no references are known afterwards, and the next getChildren
		// builds a new wrapper.
		assertNull(cp.getReferences(hammer));
		assertNotSame(ref, cp.getChildren(link)[0]);
	}
}
