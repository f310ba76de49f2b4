/*
 * Two versions of a feature model are compared and merged. setUp builds the left model with
 * ModelCreator and the right one as a Copier copy, with a renamed root and one added element.
 * ModelDiffer turns the two models into a tree of IDiffAction objects, which find searches by
 * description. The tests label and reverse these actions and replay them into the left model
 * through a ModelMergeOperation. Differ and Comparator are checked on single elements, and
 * ModelOperation is checked for not recording an edit that changes nothing.
 */
package com.ps.consul.eclipse.core.model.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.visitor.Copier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Compares two versions of a small feature model, labels and merges the differences.
 */
public class CompareMergeTest {

	private ConsulModel m_Left;
	private ConsulModel m_Right;
	private IPVElement m_Root;

	/**
	 * Left: a new feature model with its root. Right: a copy whose root is renamed and which has
	 * one more element.
	 */
	@Before
	public void setUp() throws Exception {
		m_Left = ModelCreator.createModel("m", ModelConstants.FM_TYPE); //$NON-NLS-1$
		// The root is taken as the first element of the new model's list. Copier keeps IDs, so
		// m_Root's ID also finds the matching element in m_Right.
		m_Root = m_Left.getElementList().get(0);
		m_Right = (ConsulModel) Copier.copy(m_Left);
		((Element) m_Right.getElementWithID(m_Root.getID())).setName("renamed"); //$NON-NLS-1$
		Element added = Operations.makeElement(ModelConstants.FEATURE_CLASS, ModelConstants.MANDATORY_TYPE);
		added.setName("added"); //$NON-NLS-1$
		m_Right.addElement(added);
	}

	/**
	 * Pre-order, depth first: a container is added before its child actions, so nested changes are
	 * searched too.
	 */
	private static void flatten(List<IDiffAction> actions, List<IDiffAction> out) {
		for (IDiffAction action : actions) {
			out.add(action);
			if (action instanceof DiffActionContainer)
				flatten(((DiffActionContainer) action).getChildDiffActions(), out);
		}
	}

	/**
	 * Returns the first action in that pre-order whose description equals desc, or null when none
	 * matches.
	 */
	private static IDiffAction find(List<IDiffAction> actions, String desc) {
		List<IDiffAction> all = new ArrayList<IDiffAction>();
		flatten(actions, all);
		for (IDiffAction action : all)
			if (desc.equals(action.getDescription()))
				return action;
		return null;
	}

	@Test
	public void diffFindsAndLabelsChanges() {
		// Argument order matters: the actions describe how to get from m_Left to m_Right, so
		// getRightValue is the new name.
		List<IDiffAction> diffs = new ModelDiffer().diff(m_Left, m_Right);
		assertNotNull(diffs);
		IDiffAction renamed = find(diffs, DifferConstants.ELEMENT_ATTRIBUTE_NAME_CHANGED);
		assertNotNull(renamed);
		IDiffAction added = find(diffs, DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED);
		assertNotNull(added);

		DifferLabelProvider labels = new DifferLabelProvider();
		// The label is the change prefix followed by the right-hand value, e.g. "Name Changed: "
		// plus "renamed".
		assertEquals("Name Changed: renamed", labels.getLabel(renamed, renamed.getRightValue())); //$NON-NLS-1$
		// Reversing the "element added" action reports it as "element removed".
		assertEquals(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED,
				new ReverseDiffAction(added).getDescription());
	}

	@Test
	public void identicalItemsHaveNoDiff() {
		IPVElement copy = (IPVElement) Copier.copy(m_Root);
		// No difference gives null rather than an empty result.
		assertNull(Differ.getDefault().diff(m_Root, copy));
	}

	@Test
	public void mergeAppliesChosenDifferences() throws Exception {
		List<IDiffAction> diffs = new ModelDiffer().diff(m_Left, m_Right);
		ModelMergeOperation op = new ModelMergeOperation(m_Left);
		for (IDiffAction action : diffs) {
			// Each action's pre-actions are run before the action itself; the changes take effect
			// in m_Left when op.perform runs below.
			action.performPreActions(op);
			action.perform(op);
		}
		op.perform();
		assertEquals("renamed", m_Left.getElementWithID(m_Root.getID()).getName()); //$NON-NLS-1$
		// 2 is the original root plus the added element.
		assertEquals(2, m_Left.getElementList().size());
		// Diffing again confirms the merged changes no longer show up as differences.
		List<IDiffAction> rest = new ModelDiffer().diff(m_Left, m_Right);
		assertNull(find(rest, DifferConstants.ELEMENT_ATTRIBUTE_NAME_CHANGED));
		assertNull(find(rest, DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED));
	}

	@Test
	public void comparatorTellsChangedCopies() {
		Element copy = (Element) Copier.copy(m_Root);
		assertTrue(Comparator.getDefault().same(m_Root, copy));
		copy.setName("other"); //$NON-NLS-1$
		assertFalse(Comparator.getDefault().same(m_Root, copy));
		// A null left side yields false instead of throwing.
		assertFalse(Comparator.getDefault().same((IPVElement) null, copy));
	}

	@Test
	public void unchangedEditIsSkipped() throws Exception {
		ModelOperation op = new ModelOperation(m_Left);
		// The undo operation must exist before perform so that perform can record the reverse of
		// each real change.
		op.createUndoOperation();
		// changeElement with no edit leaves the element as it was, so nothing reaches the undo
		// operation.
		op.changeElement(m_Root);
		op.perform();
		assertTrue(op.getUndoOperation().isEmpty());

		op = new ModelOperation(m_Left);
		op.createUndoOperation();
		op.changeElement(m_Root).setName("x"); //$NON-NLS-1$
		op.perform();
		assertFalse(op.getUndoOperation().isEmpty());
	}
}
