/*
 * Runs PVBoolCompletionProcessorBase over the car model against a small in-memory text, asking for
 * proposals at the end of the text and applying chosen ones back into it. Doc serves as both the
 * viewer and the document the processor edits, so a test reads the edited text straight from its
 * buffer. Settings such as label completion and completion filters stay on the processor for its
 * later requests.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.TestModels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.Test;

/**
 * Content assist for PVSCL code over a model.
 */
public class PVBoolCompletionProcessorTest {

	/** A text buffer serving as document and viewer. */
	private static class Doc implements IDocument, ITextViewer {
		/**
		 * Holds the text; tests use its length as the cursor offset and compare its contents after
		 * a proposal is applied.
		 */
		final StringBuilder m_Text;

		Doc(String text) {
			m_Text = new StringBuilder(text);
		}

		/**
		 * Returns itself, so edits made through the viewer land in this same buffer.
		 */
		public IDocument getDocument() {
			return this;
		}

		public String get(int position, int length) throws BadLocationException {
			// Rejects negative values and ranges past the end: with 17 characters, get(15, 3)
			// throws because 18 > 17.
			if (position < 0 || length < 0 || position + length > m_Text.length())
				throw new BadLocationException();
			return m_Text.substring(position, position + length);
		}

		public void replace(int position, int length, String text) throws BadLocationException {
			get(position, length);
			// The get call just before this line serves only as the range check, so a bad range
			// throws before the buffer changes.
			m_Text.replace(position, position + length, text);
		}

		public char getChar(int offset) throws BadLocationException {
			// An offset equal to the text length is out of range through the check in get.
			return get(offset, 1).charAt(0);
		}
	}

	private static List<String> propose(PVBoolCompletionProcessorBase proc, Doc doc) {
		List<String> res = new ArrayList<String>();
		// Asks at the end of the text and keeps the display strings in the processor's order.
		for (ICompletionProposal p : proc.computeCompletionProposals(doc, doc.m_Text.length()))
			res.add(p.getDisplayString());
		return res;
	}

	@Test
	public void proposesAndApplies() throws Exception {
		PVBoolCompletionProcessorBase proc = new PVBoolCompletionProcessorBase(TestModels.readCar());
		Doc doc = new Doc("Car AND Radio->wa"); //$NON-NLS-1$
		ICompletionProposal[] props = proc.computeCompletionProposals(doc, doc.m_Text.length());
		// An attribute is shown as name - type, and applying it replaces the typed prefix wa.
		assertEquals("watts - ps:integer", props[0].getDisplayString()); //$NON-NLS-1$
		props[0].apply(doc);
		assertEquals("Car AND Radio->watts", doc.m_Text.toString()); //$NON-NLS-1$

		// Keywords come first, then elements, then functions. OR, TRUE and XOR are offered for R
		// although they do not start with it, while each listed function starts with R after pv:.
		assertEquals("[DISCOURAGES, OR, RECOMMENDS, REQUIRES, TRUE, XOR, Radio - Radio, pv:Relations(), pv:RootElement(), pv:Round()]", propose(proc, new Doc("Car AND R")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// After @ the proposals are IDs: model m1 and elements e1 and e2, each shown with its
		// name.
		assertEquals("[m1 - Car, e1 - My Car, e2 - Radio]", propose(proc, new Doc("Car OR @")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[Car - My Car, Radio - Radio]", propose(proc, new Doc("Car.")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[pv:Name()]", propose(proc, new Doc("Radio->pv:Na")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		Doc fct = new Doc("Radio->pv:Na"); //$NON-NLS-1$
		ICompletionProposal name = proc.computeCompletionProposals(fct, fct.m_Text.length())[0];
		// The extra information is HTML, headed by the function's signature.
		assertTrue(name.getAdditionalProposalInfo().contains("<h1>pv:Name()</h1>")); //$NON-NLS-1$
		name.apply(fct);
		// Applying the proposal completes pv:Na to the full call with its parentheses.
		assertEquals("Radio->pv:Name()", fct.m_Text.toString()); //$NON-NLS-1$
	}

	/**
	 * Label completion after a quote inserts the element's qualified name in place of the quote;
	 * a completion filter removes elements.
	 */
	@Test
	public void labelsAndFilters() throws Exception {
		PVBoolCompletionProcessorBase proc = new PVBoolCompletionProcessorBase(TestModels.readCar());
		proc.allowLabelCompletion(true);
		Doc doc = new Doc("Radio OR \"My C"); //$NON-NLS-1$
		ICompletionProposal[] props = proc.computeCompletionProposals(doc, doc.m_Text.length());
		assertEquals(1, props.length);
		props[0].apply(doc);
		// The quote and the typed label My C are replaced by the qualified name Car.Car.
		assertEquals("Radio OR Car.Car", doc.m_Text.toString()); //$NON-NLS-1$

		proc.addCompletionFilter(new IDecide() {
			public boolean match(Object o) {
				// Keeps every object except elements named Radio.
				return !(o instanceof IPVElement) || !((IPVElement) o).getName().equals("Radio"); //$NON-NLS-1$
			}

			public int getWeight() {
				return 0;
			}
		});
		// The filter stays on the processor, so Radio drops out of later proposals.
		assertEquals("[Car - My Car]", propose(proc, new Doc("Car.")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
