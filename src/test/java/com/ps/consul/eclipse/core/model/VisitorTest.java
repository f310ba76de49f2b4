/*
 * Tests walk the CAR model from TestModels with several visitors. Recorder overrides each show
 * overload to log every visited node with its parent, using the m_ParentStack it inherits from
 * Visitor. A non-zero return from show prunes that node's children. IdentifiableLocator searches
 * for an ID and TreeVisitor follows child relations. A last test checks that TargetResolver's name
 * lookup stays inside the model it is given.
 */
package com.ps.consul.eclipse.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.operation.IdentifiableLocator;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Traverse a model with the visitors.
 */
public class VisitorTest {

	/** Records the IDs of the shown nodes and the parent of each. */
	private static class Recorder extends Visitor {
		/**
		 * Each entry is the node's ID, then "<", then the ID on top of the parent stack, or "-"
		 * when the stack is empty, in visit order.
		 */
		final List<String> m_Shown = new ArrayList<String>();
		/**
		 * ID of the node whose show returns 1; while it is null no ID equals it, so every show
		 * returns 0 and nothing is pruned.
		 */
		String m_Skip = null;

		private int record(IPVIdentifiable item) {
			// The stack is peeked, not popped, so the traversal's own parent bookkeeping is left
			// intact; the model node gets "-" and logs "m1<-".
			String parent = m_ParentStack.isEmpty() ? "-" : m_ParentStack.peek().getID().toString(); //$NON-NLS-1$
			m_Shown.add(item.getID() + "<" + parent); //$NON-NLS-1$
			return item.getID().toString().equals(m_Skip) ? 1 : 0;
		}

		/**
		 * Every node type goes through record, so every node the traversal shows is counted, not
		 * just elements.
		 */
		@Override protected int show(IPVModel m) { return record(m); }
		@Override protected int show(IPVElement e) { return record(e); }
		@Override protected int show(IPVRestSet r) { return record(r); }
		@Override protected int show(IPVRestriction r) { return record(r); }
		@Override protected int show(IPVScript s) { return record(s); }
		@Override protected int show(IPVRelations r) { return record(r); }
		@Override protected int show(IPVRelation r) { return record(r); }
		@Override protected int show(IPVTarget t) { return record(t); }
		@Override protected int show(IPVProperty p) { return record(p); }
		@Override protected int show(IPVConstant c) { return record(c); }
		@Override protected int show(IPVVName v) { return record(v); }
		@Override protected int show(IPVDesc d) { return record(d); }
	}

	@Test
	public void visitsEveryNodeWithItsParent() throws Exception {
		IPVModel model = TestModels.readCar();
		Recorder rec = new Recorder();
		rec.accept(model);

		// 18 is the number of ids in CAR: m1, p1, c1, d1, rs1, r1, s1, then e1 with rl1, r2, t1,
		// v1, and e2 with rl2, r3, t2, p2, c2.
		assertEquals(18, rec.m_Shown.size());
		assertEquals("m1<-", rec.m_Shown.get(0)); //$NON-NLS-1$
		assertTrue(rec.m_Shown.contains("s1<r1")); //$NON-NLS-1$
		assertTrue(rec.m_Shown.contains("c2<p2")); //$NON-NLS-1$
		assertTrue(rec.m_Shown.contains("t1<r2")); //$NON-NLS-1$
		assertTrue(rec.m_Shown.contains("v1<e1")); //$NON-NLS-1$
		// An empty stack after accept shows each parent pushed during the walk was popped again.
		assertTrue(rec.m_ParentStack.isEmpty());
	}

	@Test
	public void showNotZeroSkipsChildren() throws Exception {
		Recorder rec = new Recorder();
		rec.m_Skip = "e2"; //$NON-NLS-1$
		rec.accept(TestModels.readCar());
		assertTrue(rec.m_Shown.contains("e2<m1")); //$NON-NLS-1$
		assertTrue(!rec.m_Shown.contains("p2<e2")); //$NON-NLS-1$
		// 13 is 18 minus e2's five descendants rl2, r3, t2, p2 and c2; e2 itself is still shown
		// because pruning happens after its show.
		assertEquals(13, rec.m_Shown.size());
	}

	@Test
	public void locatorStopsAtTheMatch() throws Exception {
		IPVModel model = TestModels.readCar();
		IdentifiableLocator loc = new IdentifiableLocator(new ID("c2")); //$NON-NLS-1$
		loc.accept(model);
		// assertSame requires the locator to return the model's own constant instance rather than
		// a copy.
		assertSame(model.getElementWithName("Radio").getPropertyWithName("watts").getFirstConstant(), loc.getResult()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The tree visitor walks from the root down the children relations.
	 */
	@Test
	public void treeVisitorReachesChildrenThroughRoot() throws Exception {
		final List<String> names = new ArrayList<String>();
		new TreeVisitor() {
			@Override protected int show(IPVElement e) {
				names.add(e.getName());
				return 0;
			}
		}.accept(TestModels.readCar());
		// Only elements are logged, in the order reached from the root, so the root comes before
		// its child.
		assertEquals("[Car, Radio]", names.toString()); //$NON-NLS-1$
	}

	@Test
	public void nameLookupStaysWithItsModel() throws Exception {
		IPVModel car = TestModels.readCar();
		// Each model is read separately, so the two models share no elements.
		IPVModel garage = TestModels.read(TestModels.GARAGE);
		assertEquals(1, TargetResolver.resolveElementByName(car, "Radio", IModelLookup.FEATUREMODELS).length); //$NON-NLS-1$
		// the garage has no Radio of its own
		assertEquals(0, TargetResolver.resolveElementByName(garage, "Radio", IModelLookup.FEATUREMODELS).length); //$NON-NLS-1$
	}
}
