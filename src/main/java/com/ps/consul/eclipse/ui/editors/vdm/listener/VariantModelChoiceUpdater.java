/*
 * Collects selection-state changes for elements of one variant model into a single command list
 * and submits it to the model in one update. handleChoiceChange builds the list, changeChoice
 * appends one message per element, and requestChoiceChange sends the list only if it has children.
 * The constructor does not keep the editor it receives.
 */
package com.ps.consul.eclipse.ui.editors.vdm.listener;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.ui.editors.IConsulEditor;
import com.ps.consul.eclipse.ui.editors.vdm.VariantModeling;
import com.ps.object.Logger;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VariantModelChoiceUpdater
{
	private IPVVariantModel m_Model;
	
	public VariantModelChoiceUpdater(IConsulEditor editor, IPVVariantModel model)
	{
		m_Model = model;
	}
	public void handleChoiceChange(IPVElement[] select,
        IPVElement[] unselect,
        IPVElement[] exclude)
	{
		Node cmdlist = VariantModeling.createCmdList(m_Model.getID());
		
		// selection states: 1 = selected, 2 = unselected, 4 = excluded
		if (select != null && select.length > 0)
			changeChoice(cmdlist, select, VariantElementState.SELECTION);	
		if (unselect != null && unselect.length > 0)
			changeChoice(cmdlist, unselect, VariantElementState.UNSELECTION);	
		if (exclude != null && exclude.length > 0)
			changeChoice(cmdlist, exclude, VariantElementState.EXCLUSION);	
		// The list is sent even when all three arrays were null or empty, because
		// requestChoiceChange skips the update when nothing was appended.
		requestChoiceChange(cmdlist);	
	}
	private void changeChoice(Node cmdlist, IPVElement[] elems, int newstate)
	{	
		Document doc = cmdlist.getOwnerDocument();
		for (IPVElement reference : elems) {
			// An element with no existing selection gets an add message, and one that has a
			// selection gets a change message, so one call covers new and existing choices.
			IPVVariantElement selection = m_Model.getSelectionOfReference(reference);
			Node select = null;
			if (selection == null) {
				select = VariantModeling.addSelectionMsg(doc, m_Model, newstate,reference);
			} else {
				select = VariantModeling.changeSelectionMsg(doc,m_Model,selection, newstate);
			}
			
			// A null message adds nothing, so that element is left out of the batch.
			if (select != null) {
				cmdlist.appendChild(select);
			}
		}	
	}
	protected void requestChoiceChange(Node request)
	{
		if (request.getChildNodes().getLength() > 0) {
			try {
				m_Model.update(request);
			} catch (CoreException e) {
				// Update failures are logged and not rethrown, so the caller never learns that the
				// change failed.
				Logger.log(e);
			}
		}
		
	}

}
