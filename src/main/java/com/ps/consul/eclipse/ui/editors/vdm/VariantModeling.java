/*
 * Builds DOM command messages that edit a variant model: adding or changing selections, and
 * setting, replacing or removing a property value (a constant or a script calculation) on the
 * selection that refers to a given element. The apply* entry points find the selection for a
 * reference with getSelectionOfReference and its matching property by a TargetResolver target
 * name. They then pick which builder to call and append each resulting change-element node to a
 * command list from Modeling.createCmdList. Builders take the Document they must write into, so
 * every node in one command list comes from that list's owner document.
 */
package com.ps.consul.eclipse.ui.editors.vdm;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Every member is static and builds nodes with the Modeling factory methods, either inherited or
 * called on Modeling directly; no instance state is kept.
 */
public class VariantModeling extends Modeling
{
	public static final String NAME_SEPERATOR = ".";

    /**
     * Wraps Modeling's change-element message and, for variant elements that have a reference, may
     * add a rename message, so every change built in this class can carry a name fix.
     */
    public static Node createChangeElementMsg(Document doc, IPVElement toChange)
	{
		Node	changeelement = Modeling.createChangeElementMsg(doc, toChange);
		if ( (toChange != null) && (toChange instanceof IPVVariantElement) )
		{
			// Is the name of the element the same as its reference?
			IPVVariantModel model = (IPVVariantModel)toChange.getModelContainer();
			// The selection's own ID is used to ask its model for the element it refers to; a null
			// result leaves the message as Modeling built it.
			IPVElement reference = model.getReferenceOfSelection(toChange.getID());
			if (reference != null)
			{
				// The expected name is whatever getVDMUniqueName derives from the reference, and
				// it is compared with the selection's current name.
				String rName = getVDMUniqueName(reference);
				String eName = toChange.getName();
				// A new-name message is nested only when the names differ, so an unchanged name
				// adds no child node.
				if (!rName.equals(eName))
				{
					Node newName = createNewNameMsg(doc, rName);
					changeelement.appendChild(newName);
				}
			}
		}
		return changeelement;
	}

	/**
	 * Derives the name that selections get, given their reference; in the shown code it returns
	 * the same value whatever the reference is.
	 */
	public static String getVDMUniqueName(IPVElement reference)
	{
		String rName = "";

		// selections are not named after their reference
		return rName;
	}

	/**
	 * Uses "ps:user" as the selector value when the caller gives none.
	 */
	public static Node addSelectionMsg(Document doc, IPVVariantModel model, int state, IPVElement reference)
	{
		return addSelectionMsg(doc, model, state, reference, "ps:user");
	}

	/**
	 * Builds an add-element message for the model with one new "ps:selection" element. The element
	 * has a "ps:references" relation whose target points at the reference, and a "ps:selector"
	 * string property whose single constant holds the selector. Every node gets a fresh ID.
	 */
	public static Node addSelectionMsg(Document doc, IPVVariantModel model, int state, IPVElement reference, String selector)
	{
		Node	addelement = Modeling.createAddElementMsg(doc, model.getID());
		String name = getVDMUniqueName(reference);
		// The state is mapped to one of four type strings; any other state value leaves the type
		// null when it is passed to createElement.
		String type = null;
		if (state == VariantElementState.SELECTION)
		{
			type = "ps:selected";
		}
		else
		if (state == VariantElementState.UNSELECTION)
		{
			type = "ps:unselected";
		}
		else
		if (state == VariantElementState.EXCLUSION)
		{
			type = "ps:excluded";
		}
		else
		if (state == VariantElementState.NONSELECTION)
		{
			type = "ps:nonselectable";
		}

		// The target combines the reference's model ID with the reference's own ID, which ties the
		// selection to that element even across models.
		String targetContent = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), reference.getID().toString());
        
		Node	element = createElement(doc, new ID(), name, "ps:selection", type, null);
		addelement.appendChild(element);

		Node	relations = createRelationsNode(doc, "ps:references");
		element.appendChild(relations);

		Node	relation = createRelation(doc, new ID(), "ps:references", null, null);
		relations.appendChild(relation);

		Node	target = createTarget(doc, new ID(), targetContent);
		relation.appendChild(target);

		Node	properties = createPropertiesNode(doc);
		element.appendChild(properties);

		// The selector property is built the same way in changeSelectionMsg when a selection has
		// none, so both paths produce the same shape.
		Node	property = createProperty(doc, new ID(), "ps:selector", "ps:string", Boolean.TRUE, null, false, null);
		properties.appendChild(property);

		Node	constant = createConstant(doc, new ID(), "ps:string", selector, null);
		property.appendChild(constant);

		return addelement;
	}

	/**
	 * Uses "ps:user" as the selector when the caller gives none.
	 */
	public static Node changeSelectionMsg(Document doc, IPVVariantModel model, IPVElement element, int state)
	{
		return changeSelectionMsg(doc, model, element, state, "ps:user");
	}

	/**
	 * Returns a change-element node that holds only the differences from the model's current
	 * state: a new type when the selection state differs, and a selector update when the selector
	 * differs. It returns null when nothing was nested.
	 */
	public static Node changeSelectionMsg(Document doc, IPVVariantModel model, IPVElement element, int state, String selector)
	{
		// Built before the element null check; with a null element, only what
		// Modeling.createChangeElementMsg produces for null can remain.
		Node	changeelement = createChangeElementMsg(doc, element);

		if (element != null)
		{
			VariantElementState	s = model.getState( element.getID() );
			// The state is compared with the model's recorded selection, so a request for the
			// current state adds no type message.
			if ( s.getSelection() != state)
			{
				String	type="";
				if (state == VariantElementState.SELECTION)
				{
					type = "ps:selected";
				}
				else
				if (state == VariantElementState.UNSELECTION)
				{
					type = "ps:unselected";
				}
				else
				if (state == VariantElementState.EXCLUSION)
				{
					type = "ps:excluded";
				}
				else
				if (state == VariantElementState.NONSELECTION)
				{
					type = "ps:nonselectable";
				}
				Node	newtype = Modeling.createNewTypeMsg(doc, type);
				changeelement.appendChild(newtype);
			}
		}
		if (element != null)
		{
			VariantElementState	s = model.getState( element.getID() );
			// The selector is compared separately from the state, so one message can carry both a
			// new type and a new selector.
			if ( !s.getSelector().equals(selector) )
			{
				// Three outcomes: the property has a constant, which gets a new value; the
				// property has none, so a constant is added; or the property is missing, so a full
				// "ps:selector" property is added.
				IPVProperty	prop = element.getPropertyWithName("ps:selector");
				if (prop != null)
				{
					Node	changeproperty = createChangePropertyMsg(doc, prop.getID());
					changeelement.appendChild(changeproperty);

					List<IPVConstant>	cons = prop.getConstantList();
					if (!cons.isEmpty())
					{
						// Only the first constant is rewritten; any further constants are left as
						// they are.
						IPVConstant	constant = cons.iterator().next();

						Node	changeconstant= createChangeConstantMsg(doc, constant.getID() );
						changeproperty.appendChild(changeconstant);

						Node	newvalue = createNewValueMsg(doc, selector);
						changeconstant.appendChild(newvalue);
					}
					else
					{
						Node	addconstant = createAddConstantMsg(doc, null);
						changeproperty.appendChild(addconstant);

						Node	constant = createConstant(doc, new ID(), null, selector, null);
						addconstant.appendChild(constant);
					}
				}
				else
				{
					// The same property-plus-constant shape as in addSelectionMsg, added to an
					// existing selection.
					Node	addproperty = createAddPropertyMsg(doc);
					changeelement.appendChild(addproperty);

					Node	property = createProperty(doc, new ID(), "ps:selector", "ps:string", Boolean.TRUE, null, false, null);
					addproperty.appendChild(property);

					Node	constant = createConstant(doc, new ID(), "ps:string", selector, null);
					property.appendChild(constant);
				}
			}
		}

		// When no type, selector or rename message was nested, null is returned instead of an
		// empty change message.
		if (!changeelement.hasChildNodes())
		{
			changeelement = null;
		}

		return changeelement;
	}

	/**
	 * Returns a single change-element node that removes the variant property matching original, or
	 * null when the reference has no selection or the selection has no such property.
	 */
	public static Node applyRemoveValue(IPVVariantModel model, IPVElement reference, IPVProperty original)
	{
		Node	changeSelection = null;

		// The selection is looked up through the reference, not by an ID the caller passes in.
		IPVVariantElement vElem = model.getSelectionOfReference(reference);

		if (vElem != null)
		{

			// Variant-side properties are named by a target built from the reference's model ID
			// and the original property's ID; that name is the lookup key.
			String	propRef = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), original.getID().toString());
			IPVProperty	vProp = vElem.getPropertyWithName(propRef);

			if (vProp != null)
			{
				// A new Document is created here because no command list exists to supply an owner
				// document.
				Document doc = Modeling.createDocument();
				changeSelection = removePropertyValue(doc, vElem, vProp);
			}
		}
		return changeSelection;
	}

	/**
	 * Makes the variant property for original hold exactly one constant equal to value, or removes
	 * that property when value is null. Example: with an existing property holding calculation C1
	 * and constants K1 and K2 and value "5", the list gets remove C1, change K1 to "5", then
	 * remove K2.
	 */
	public static Node applyNewConstantValue(IPVVariantModel model, String value, IPVElement reference, IPVProperty original)
	{
		Node	cmdList = null;

		IPVVariantElement vElem = model.getSelectionOfReference(reference);
		// Without a selection, a null value produces no command list at all, and a non-null value
		// creates a new unselected selection that carries the value.
		if (vElem == null)
		{
			if (value != null)
			{
				cmdList = addConstantValueToNewSelection(model, value, reference, original);
			}
		}
		else
		{
			// From here on a command list always exists, so a null value with no matching property
			// returns an empty list rather than null.
			cmdList = Modeling.createCmdList( model.getID() );

			// The same target name used by applyRemoveValue and the add builders, so lookups and
			// additions agree on the key.
			String	propRef = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), original.getID().toString());
			IPVProperty	vProp = vElem.getPropertyWithName(propRef);
			if (vProp == null)
			{
				if (value != null)
				{
					Node	changeSelection = addPropertyConstantValue(cmdList.getOwnerDocument(), vElem, value, original);
					cmdList.appendChild(changeSelection);
				}
			}
			else
			{
				List<IPVConstant> consts = vProp.getConstantList();
				List<IPVCalculate> calcs = vProp.getCalculateList();

				// All calculations are removed first, since a constant replaces them; this happens
				// before the constants are examined.
				if (calcs != null && !calcs.isEmpty())
				{
					// delete all calculations
					for (Iterator<IPVCalculate> idx = calcs.iterator(); idx.hasNext(); )
					{
						IPVCalculate	c = idx.next();
						Node changeSelection = removeCalculationValue(cmdList.getOwnerDocument(), vElem, vProp, c);
						cmdList.appendChild(changeSelection);
					}
				}

				// With constants present, the first is rewritten and the rest removed; a null
				// value removes the whole property, after any calculation removals already queued.
				if ((consts != null) && !consts.isEmpty())
				{
					if (value != null)
					{
						boolean	changed = false;
						for (Iterator<IPVConstant> idx = consts.iterator(); idx.hasNext(); )
						{
							IPVConstant	c = idx.next();
							// The flag makes only the first constant, in list order, get the new
							// value.
							if (!changed)
							{
								changed = true;
								Node changeSelection = changeConstantValue(cmdList.getOwnerDocument(), vElem, vProp, c, value, original);
								cmdList.appendChild(changeSelection);
							}
							else
							// delete any more constants
							{
								Node changeSelection = removeConstantValue(cmdList.getOwnerDocument(), vElem, vProp, c);
								cmdList.appendChild(changeSelection);
							}
						}
					}
					else
					{
						// delete the property
						Node changeSelection = removePropertyValue(cmdList.getOwnerDocument(), vElem, vProp);
						cmdList.appendChild(changeSelection);
					}
				}
				else
				if (value != null)
				{
					// No constants exist (calculations, if any, are already queued for removal),
					// so one constant is added to the existing property.
					Node changeSelection = addConstantValue(cmdList.getOwnerDocument(), vElem, vProp, value, original);
					cmdList.appendChild(changeSelection);
				}
				else
				{
					// delete the property
					Node changeSelection = removePropertyValue(cmdList.getOwnerDocument(), vElem, vProp);
					cmdList.appendChild(changeSelection);
				}
			}
		}

		return cmdList;
	}

	/**
	 * The script counterpart of applyNewConstantValue: it makes the property hold one calculation
	 * whose script is value, and it removes the property when value is null. Constants are removed
	 * in place of calculations.
	 */
	public static Node applyNewSciptValue(IPVVariantModel model, String language, String value, IPVElement reference, IPVProperty original)
	{
		Node	cmdList = null;

		IPVVariantElement vElem = model.getSelectionOfReference(reference);
		if (vElem == null)
		{
			if (value != null)
			{
				cmdList = addScriptValueToNewSelection(model, language, value, reference, original);
			}
		}
		else
		{
			cmdList = Modeling.createCmdList( model.getID() );

			String	propRef = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), original.getID().toString());
			IPVProperty	vProp = vElem.getPropertyWithName(propRef);
			if (vProp == null)
			{
				if (value != null)
				{
					Node	changeSelection = addPropertyCalculationScriptValue(cmdList.getOwnerDocument(), vElem, language, value, original);
					cmdList.appendChild(changeSelection);
				}
			}
			else
			{
				// Both lists are fetched before any message is built; messages are only appended
				// to cmdList, and the model is not changed here.
				List<IPVCalculate>	calcs = vProp.getCalculateList();
				List<IPVConstant> consts = vProp.getConstantList();

				// Constants are queued for removal first because a script calculation replaces
				// them.
				if ((consts != null) && !consts.isEmpty())
				{
					// delete all constants
					for (Iterator<IPVConstant> idx = consts.iterator(); idx.hasNext(); )
					{
						IPVConstant c = idx.next();
						Node changeSelection = removeConstantValue(cmdList.getOwnerDocument(), vElem, vProp, c);
						cmdList.appendChild(changeSelection);
					}
				}

				// The first calculation is reused and any later ones are removed; a null value
				// removes the whole property instead.
				if (calcs != null && !calcs.isEmpty())
				{
					if (value != null)
					{
						boolean changed = false;
						for (Iterator<IPVCalculate> idx = calcs.iterator(); idx.hasNext(); )
						{
							IPVCalculate c = idx.next();
							if (!changed)
							{
								changed = true;
								// A calculation without a script gets one added with the given
								// language; an existing script keeps its language and only its
								// text changes.
								IPVScript script = c.getFirstScript();
								if (script == null)
								{
									Node changeSelection = addScriptValue(cmdList.getOwnerDocument(), vElem, vProp, c, language, value, original);
									cmdList.appendChild(changeSelection);
								}
								else
								{
									Node changeSelection = changeScriptValue(cmdList.getOwnerDocument(), vElem, vProp, c, script, value, original);
									cmdList.appendChild(changeSelection);
								}

							}
							else
							// delete any more calculations
							{
								Node changeSelection = removeCalculationValue(cmdList.getOwnerDocument(), vElem, vProp, c);
								cmdList.appendChild(changeSelection);
							}
						}
					}
					else
					{
						// delete the property
						Node changeSelection = removePropertyValue(cmdList.getOwnerDocument(), vElem, vProp);
						cmdList.appendChild(changeSelection);
					}
				}
				else
				if (value != null)
				{
					Node changeSelection = addCalculationScriptValue(cmdList.getOwnerDocument(), vElem, vProp, language, value, original);
					cmdList.appendChild(changeSelection);
				}
				else
				{
					// delete the property
					Node changeSelection = removePropertyValue(cmdList.getOwnerDocument(), vElem, vProp);
					cmdList.appendChild(changeSelection);
				}
			}
		}

		return cmdList;
	}

	/**
	 * Creates the command list with an add-selection message in the unselected state, then adds a
	 * property named after the reference to the new element, holding one constant of original's
	 * type.
	 */
	public static Node addConstantValueToNewSelection(IPVVariantModel model, String value, IPVElement reference, IPVProperty original)
	{
		Node	cmdList = Modeling.createCmdList( model.getID() );

		// The selection is built in the command list's document so it can be appended to the list.
		Node addSelection = addSelectionMsg(cmdList.getOwnerDocument(), model, VariantElementState.UNSELECTION, reference);

		// When no "element" node is found, the add message is not appended and the returned list
		// is empty.
		Node elementNode = NodeEx.find(addSelection, "element");
		if (elementNode != null)
		{
			String	propName = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), original.getID().toString());
			Node propsNode = NodeEx.find(elementNode, "properties");
			// A properties node is created only when the lookup finds none.
			if (propsNode == null)
			{
				propsNode = createPropertiesNode(elementNode.getOwnerDocument());
				elementNode.appendChild(propsNode);
			}
			Node	propNode = createProperty(propsNode.getOwnerDocument(), new ID(), propName, original.getType(), null, null, false, null);
			propsNode.appendChild(propNode);

			Node	constNode = createConstant(propNode.getOwnerDocument(), new ID(), original.getType(), value, null );
			propNode.appendChild(constNode);

			cmdList.appendChild(addSelection);
		}

		return cmdList;
	}

	/**
	 * Like addConstantValueToNewSelection, but the property holds a calculation with one script in
	 * the given language instead of a constant.
	 */
	public static Node addScriptValueToNewSelection(IPVVariantModel model, String language, String value, IPVElement reference, IPVProperty original)
	{
		Node	cmdList = Modeling.createCmdList( model.getID() );

		Node addSelection = addSelectionMsg(cmdList.getOwnerDocument(), model, VariantElementState.UNSELECTION, reference);

		Node elementNode = NodeEx.find(addSelection, "element");
		if (elementNode != null)
		{
			String	propName = TargetResolver.createTarget(reference.getModelContainer().getID().toString(), original.getID().toString());
			Node propsNode = NodeEx.find(elementNode, "properties");
			if (propsNode == null)
			{
				propsNode = createPropertiesNode(elementNode.getOwnerDocument());
				elementNode.appendChild(propsNode);
			}
			Node	propNode = createProperty(propsNode.getOwnerDocument(), new ID(), propName, original.getType(), null, null, false, null);
			propsNode.appendChild(propNode);

			// Calculation and script both take original's type, so the new value matches the
			// reference property.
			Node	calcNode = createCalculation(cmdList.getOwnerDocument(), new ID(), original.getType(), null );
			propNode.appendChild(calcNode);

			Node	scriptNode = createScript(cmdList.getOwnerDocument(), new ID(), language, original.getType(), value);
			calcNode.appendChild(scriptNode);

			cmdList.appendChild(addSelection);
		}

		return cmdList;
	}

	/**
	 * For a selection that lacks the property: an add-property message with a new property holding
	 * one constant of original's type.
	 */
	public static Node addPropertyConstantValue(Document doc, IPVVariantElement element, String value, IPVProperty original)
	{
		// The name here uses original's own model ID, while the apply* lookups use the reference's
		// model ID.
		String	propName = TargetResolver.createTarget(original.getModelContainer().getID().toString(), original.getID().toString());

		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	addProperty = Modeling.createAddPropertyMsg(doc);
		changeSelection.appendChild(addProperty);

		Node	propNode = createProperty(doc, new ID(), propName, original.getType(), null, null, false, null);
		addProperty.appendChild(propNode);

		Node	constNode = createConstant(doc, new ID(), original.getType(), value, null );
		propNode.appendChild(constNode);

		return changeSelection;
	}

	/**
	 * The script form of addPropertyConstantValue: the new property holds a calculation with one
	 * script.
	 */
	public static Node addPropertyCalculationScriptValue(Document doc, IPVVariantElement element, String language, String value, IPVProperty original)
	{
		String	propName = TargetResolver.createTarget(original.getModelContainer().getID().toString(), original.getID().toString());

		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	addProperty = Modeling.createAddPropertyMsg(doc);
		changeSelection.appendChild(addProperty);

		Node	propNode = createProperty(doc, new ID(), propName, original.getType(), null, null, false, null);
		addProperty.appendChild(propNode);

		Node	calcNode = createCalculation(doc, new ID(), original.getType(), null );
		propNode.appendChild(calcNode);

		Node	scriptNode = createScript(doc, new ID(), language, original.getType(), value);
		calcNode.appendChild(scriptNode);

		return changeSelection;
	}

	/**
	 * Adds one constant to an existing property, first retyping the property when its type differs
	 * from original's.
	 */
	public static Node addConstantValue(Document doc, IPVVariantElement element, IPVProperty property, String value, IPVProperty original)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		// The type check keeps the variant property's type in line with the original property it
		// overrides.
		if ( !property.getType().equals(original.getType()) )
		{
			Node	newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeProperty.appendChild(newType);
		}

		Node	addConstant = Modeling.createAddConstantMsg(doc, null);
		changeProperty.appendChild(addConstant);

		Node	constNode = createConstant(doc, new ID(), original.getType(), value, null );
		addConstant.appendChild(constNode);

		return changeSelection;
	}

	/**
	 * Adds one calculation with a script to an existing property, with the same retyping rule as
	 * addConstantValue.
	 */
	public static Node addCalculationScriptValue(Document doc, IPVVariantElement element, IPVProperty property, String language, String value, IPVProperty original)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		if ( !property.getType().equals(original.getType()) )
		{
			Node	newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeProperty.appendChild(newType);
		}

		Node	addCalculation = Modeling.createAddCalculationMsg(doc, null);
		changeProperty.appendChild(addCalculation);

		Node	calcNode = createCalculation(doc, new ID(), original.getType(), null );
		addCalculation.appendChild(calcNode);

		Node	scriptNode = createScript(doc, new ID(), language, original.getType(), value);
		calcNode.appendChild(scriptNode);

		return changeSelection;
	}

	/**
	 * Adds a script to an existing calculation that has none, nesting change-property then
	 * change-calculation then add-script.
	 */
	public static Node addScriptValue(Document doc, IPVVariantElement element, IPVProperty property, IPVCalculate calculation, String language, String value, IPVProperty original)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		Node	changeCalculation = Modeling.createChangeCalculationMsg(doc, calculation.getID());
		changeProperty.appendChild(changeCalculation);

		// When the types differ, both the property and the calculation get a new-type message.
		if ( !property.getType().equals(original.getType()) )
		{
			Node	newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeProperty.appendChild(newType);

			// A second node is created because a DOM node has only one parent; appending the first
			// node again would move it out of changeProperty.
			newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeCalculation.appendChild(newType);
		}

		Node	addScript = Modeling.createAddScriptMsg(doc);
		changeCalculation.appendChild(addScript);

		Node	scriptNode = createScript(doc, new ID(), language, original.getType(), value);
		addScript.appendChild(scriptNode);

		return changeSelection;
	}

	/**
	 * Replaces one constant's value, nesting change-property then change-constant then new-value,
	 * and retypes both levels when original's type differs.
	 */
	public static Node changeConstantValue(Document doc, IPVVariantElement element, IPVProperty property, IPVConstant constant, String value, IPVProperty original)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		Node	changeConstant = Modeling.createChangeConstantMsg(doc, constant.getID());
		changeProperty.appendChild(changeConstant);

		if ( !property.getType().equals(original.getType()) )
		{
			Node	newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeProperty.appendChild(newType);

			newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeConstant.appendChild(newType);
		}

		Node	newValue = Modeling.createNewValueMsg(doc, value);
		changeConstant.appendChild(newValue);

		return changeSelection;
	}

	/**
	 * Replaces a script's text, nesting change-property, change-calculation and change-script; on
	 * a type mismatch each of the three levels gets its own new-type node.
	 */
	public static Node changeScriptValue(Document doc, IPVVariantElement element, IPVProperty property, IPVCalculate calculation, IPVScript script, String value, IPVProperty original)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		Node	changeCalculation = Modeling.createChangeCalculationMsg(doc, calculation.getID());
		changeProperty.appendChild(changeCalculation);

		Node	changeScript = Modeling.createChangeScriptMsg(doc, script.getID());
		changeCalculation.appendChild(changeScript);

		if ( !property.getType().equals(original.getType()) )
		{
			Node	newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeProperty.appendChild(newType);

			newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeCalculation.appendChild(newType);

			newType = Modeling.createNewTypeMsg(doc, original.getType());
			changeScript.appendChild(newType);
		}

		// Only the script text is sent; the script's language is not changed here.
		Node	newScript = Modeling.createNewScriptMsg(doc, value);
		changeScript.appendChild(newScript);

		return changeSelection;
	}

	/**
	 * Removes a whole property from a selection, with all its constants and calculations.
	 */
	public static Node removePropertyValue(Document doc, IPVVariantElement element, IPVProperty property)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	removeProperty = Modeling.createRemovePropertyMsg(doc, property.getID());
		changeSelection.appendChild(removeProperty);

		return changeSelection;
	}

	/**
	 * Removes one constant while keeping the property; used for the extra constants after the
	 * first and when a script replaces constants.
	 */
	public static Node removeConstantValue(Document doc, IPVVariantElement element, IPVProperty property, IPVConstant constant)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		Node	removeConstant = Modeling.createRemoveConstantMsg(doc, constant.getID());
		changeProperty.appendChild(removeConstant);

		return changeSelection;
	}

	/**
	 * Removes one calculation while keeping the property; used when a constant replaces
	 * calculations and for extra calculations after the first.
	 */
	public static Node removeCalculationValue(Document doc, IPVVariantElement element, IPVProperty property, IPVCalculate calculation)
	{
		Node	changeSelection = createChangeElementMsg(doc, element);

		Node	changeProperty = Modeling.createChangePropertyMsg(doc, property.getID());
		changeSelection.appendChild(changeProperty);

		Node	removeCalculation = Modeling.createRemoveCalculationMsg(doc, calculation.getID());
		changeProperty.appendChild(removeCalculation);

		return changeSelection;
	}


}
