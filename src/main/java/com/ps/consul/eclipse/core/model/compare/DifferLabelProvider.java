/*
 * Maps the description strings of diff actions to readable label patterns and turns an IDiffAction
 * into display text. The constructor fills one HashMap, keyed by DifferConstants values, with
 * MessageFormat patterns. The one-argument getLabel looks up the action's description in that map
 * and falls back to the raw description when no label is found. The varargs getLabel passes that
 * result to MessageFormat, which fills {0} with the first supplied value. The map is built once
 * per instance and only read afterwards by both getLabel methods; subclasses can still reach it
 * because it is protected.
 */
package com.ps.consul.eclipse.core.model.compare;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Each instance builds its own table, so every new DifferLabelProvider repeats all the puts below.
 * A subclass constructor body runs after this constructor finishes, so it can add entries to
 * m_LabelMap or replace existing ones to change labels.
 */
public class DifferLabelProvider {


	/**
	 * The key is the string returned by IDiffAction.getDescription() and the value is a
	 * MessageFormat pattern. Lookup uses String equality, so a description must match a key
	 * exactly, case included. A pattern with {0} expects one argument, and a pattern without a
	 * placeholder prints as written. A bare single quote must not appear in a pattern, because
	 * MessageFormat treats it as the start of quoted text and drops it from the output. No null
	 * key or null value is ever stored.
	 */
	protected Map<String, String> m_LabelMap =   new HashMap<String, String>();
	
	
	/**
	 * Entries are registered in source order. HashMap.put replaces an existing mapping, so a key
	 * that is put twice keeps whichever label comes last in this constructor. The restriction-set
	 * list keys further down are a case of this.
	 */
	public DifferLabelProvider() {

		// Attribute-level keys for the model root. Many of these texts are identical to those of
		// other node kinds (ID Changed, Type Changed), but each is registered under its own
		// constant. Rewording one here therefore affects only actions whose description equals
		// that constant.
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_VERSION_CHANGED, "Version Changed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		// ELEMENTSROOTID has ADDED, REMOVED and CHANGED keys, while ID, version and type above
		// have only a CHANGED key. Any other description for those three attributes falls through
		// getLabel unchanged.
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_ADDED, "ElementsRootID Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_REMOVED, "ElementsRootID Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ATTRIBUTE_ELEMENTSROOTID_CHANGED, "ElementsRootID Changed: {0}");


		// RESTRICTIONID keys are shown to users as "Restriction", without the word ID. The same
		// wording is repeated for every node kind below.
		m_LabelMap.put(DifferConstants.RESTSET_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_ATTRIBUTE_CONSTRAINT_CHANGED, "Constraint Changed: {0}");

		// Restriction attributes. The patterns match the restriction-set group, but the keys are
		// separate constants.
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_ADDED, "Name Added: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_REMOVED, "Name Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_ATTRIBUTE_NAME_CHANGED, "Name Changed: {0}");

		// Element attributes form the largest attribute group. Every pattern here has a single {0}
		// for the value passed to the varargs getLabel.
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_NAME_ADDED, "Name Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_NAME_REMOVED, "Name Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_NAME_CHANGED, "Name Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_ADDED, "Type Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_REMOVED, "Type Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_KLASS_CHANGED, "Klass Changed: {0}");
		// DEFAULT keys are worded "Default Selected" in the user-facing label, not "Default".
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_ADDED, "Default Selected Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_REMOVED, "Default Selected Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_DEFAULT_CHANGED, "Default Selected Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_ADDED, "Constraint Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_REMOVED, "Constraint Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_ATTRIBUTE_CONSTRAINTID_CHANGED, "Constraint Changed: {0}");
		
		// The visible-name attribute labels (MimeType, Language, Encoding, Content) use the same
		// texts as the DESC group further down. They are separate entries, so editing one group's
		// wording does not update the other.
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_MIMETYPE_CHANGED, "MimeType Changed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_LANG_ADDED, "Language Added: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_LANG_REMOVED, "Language Removed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_LANG_CHANGED, "Language Changed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_ENCODING_ADDED, "Encoding Added: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_ENCODING_REMOVED, "Encoding Removed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_ENCODING_CHANGED, "Encoding Changed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_CONTENT_ADDED, "Content Added: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_CONTENT_REMOVED, "Content Removed: {0}");
		m_LabelMap.put(DifferConstants.VNAME_ATTRIBUTE_CONTENT_CHANGED, "Content Changed: {0}");
		
		// Only two attribute keys are registered for the relations container. Any other attribute
		// description it produces is shown raw.
		m_LabelMap.put(DifferConstants.RELATIONS_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.RELATIONS_ATTRIBUTE_KLASS_CHANGED, "Klass Changed: {0}");
		
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_NAME_ADDED, "Name Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_NAME_REMOVED, "Name Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_NAME_CHANGED, "Name Changed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_TYPE_ADDED, "Type Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_TYPE_REMOVED, "Type Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		// RANGE keys exist for relations and for properties. Both render as "Range ...".
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RANGE_ADDED, "Range Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RANGE_REMOVED, "Range Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_ATTRIBUTE_RANGE_CHANGED, "Range Changed: {0}");
		
		m_LabelMap.put(DifferConstants.TARGET_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.TARGET_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.TARGET_ATTRIBUTE_CONTENT_CHANGED, "Content Changed: {0}");
		
		// Property attributes. Invisible, inheritable, fixed and readonly have only CHANGED keys;
		// container, name and range also have ADDED and REMOVED keys.
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_INVISIBLE_CHANGED, "Invisible Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_INHERITABLE_CHANGED, "Inheritable Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_FIXED_CHANGED, "Fixed Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_READONLY_CHANGED, "Readonly Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_ADDED, "Container Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_REMOVED, "Container Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_CONTAINER_CHANGED, "Container Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_NAME_ADDED, "Name Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_NAME_REMOVED, "Name Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_NAME_CHANGED, "Name Changed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_ADDED, "Range Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_REMOVED, "Range Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_ATTRIBUTE_RANGE_CHANGED, "Range Changed: {0}");
		
		// Constant attributes. Content has only a CHANGED key, unlike the visible-name and
		// description groups.
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_ADDED, "Type Added: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_REMOVED, "Type Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		m_LabelMap.put(DifferConstants.CONSTANT_ATTRIBUTE_CONTENT_CHANGED, "Content Changed: {0}");
		
		// Calculate attributes have no content key, so only ID, restriction and type descriptions
		// get labels.
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_ADDED, "Type Added: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_REMOVED, "Type Removed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		// Script uses a LANGUAGE_CHANGED constant while the visible-name and description groups
		// use LANG_* constants. All of them render as "Language ...".
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_LANGUAGE_CHANGED, "Language Changed: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_ADDED, "Type Added: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_REMOVED, "Type Removed: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_TYPE_CHANGED, "Type Changed: {0}");
		m_LabelMap.put(DifferConstants.SCRIPT_ATTRIBUTE_CONTENT_CHANGED, "Content Changed: {0}");
		
		// Description attributes, mirroring the visible-name block key for key.
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_ID_CHANGED, "ID Changed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_RESTRICTIONID_CHANGED, "Restriction Changed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_MIMETYPE_CHANGED, "MimeType Changed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_LANG_ADDED, "Language Added: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_LANG_REMOVED, "Language Removed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_LANG_CHANGED, "Language Changed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_ENCODING_ADDED, "Encoding Added: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_ENCODING_REMOVED, "Encoding Removed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_ENCODING_CHANGED, "Encoding Changed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_CONTENT_ADDED, "Content Added: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_CONTENT_REMOVED, "Content Removed: {0}");
		m_LabelMap.put(DifferConstants.DESC_ATTRIBUTE_CONTENT_CHANGED, "Content Changed: {0}");
		
		// List-level keys start here. The *_LIST_CHANGED and *_LIST_ORDER patterns carry no {0},
		// so the varargs getLabel returns them unchanged whatever values are passed. The per-item
		// ADDED, REMOVED and CHANGED patterns put the first value after the colon.
		m_LabelMap.put(DifferConstants.CONSULMODEL_PROPERTY_LIST_CHANGED, "Attribute Changes");
		m_LabelMap.put(DifferConstants.CONSULMODEL_PROPERTY_LIST_ORDER, "Attribute Order Changed");
		// For example, getLabel(action, "color") on an action whose description equals this key
		// yields "Attribute Added: color".
		m_LabelMap.put(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_ADDED, "Attribute Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_REMOVED, "Attribute Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_PROPERTY_LIST_PROPERTY_CHANGED, "Attribute Changed: {0}");
		
		m_LabelMap.put(DifferConstants.CONSULMODEL_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.CONSULMODEL_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		// These four keys are put again in the restriction-set block below. Because that later put
		// replaces these values, the stored texts are "Restriction Set ...", not "RestSet ...".
		// Removing or reordering that later block would change what users see.
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_CHANGED, "RestSet Changes");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, "RestSet Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED, "RestSet Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED, "RestSet Changed: {0}");
		
		m_LabelMap.put(DifferConstants.CONSULMODEL_ELEMENT_LIST_CHANGED, "Element Changes");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_ADDED, "Element Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_REMOVED, "Element Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_ELEMENT_LIST_ELEMENT_CHANGED, "Element Changed: {0}");
		
		// Restriction lists report reordering under a separate ORDER key. Its label takes no
		// argument.
		m_LabelMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_CHANGED, "Restriction Changes");
		m_LabelMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_ORDER, "Restriction Order Changed");
		m_LabelMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_ADDED, "Restriction Added: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_REMOVED, "Restriction Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_RESTRICTION_LIST_RESTRICTION_CHANGED, "Restriction Changed: {0}");
		
		// No ORDER key is registered for script lists, unlike the attribute, restriction, target
		// and value lists.
		m_LabelMap.put(DifferConstants.RESTRICTION_SCRIPT_LIST_CHANGED, "Script Changes");
		m_LabelMap.put(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_ADDED, "Script Added: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_REMOVED, "Script Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_SCRIPT_LIST_SCRIPT_CHANGED, "Script Changed: {0}");
		
		m_LabelMap.put(DifferConstants.RESTRICTION_PROPERTY_LIST_CHANGED, "Attribute Changes");
		m_LabelMap.put(DifferConstants.RESTRICTION_PROPERTY_LIST_ORDER, "Attribute Order Changed");
		m_LabelMap.put(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_ADDED, "Attribute Added: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_REMOVED, "Attribute Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_PROPERTY_LIST_PROPERTY_CHANGED, "Attribute Changed: {0}");
		
		m_LabelMap.put(DifferConstants.RESTRICTION_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.RESTRICTION_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTRICTION_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		// Under an element, only the attribute list has an ORDER entry. The relations,
		// visible-name and description lists have none.
		m_LabelMap.put(DifferConstants.ELEMENT_RELATIONS_LIST_CHANGED, "Relations Changes");
		m_LabelMap.put(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_ADDED, "Relations Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_REMOVED, "Relations Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_RELATIONS_LIST_RELATIONS_CHANGED, "Relations Changed: {0}");
		
		m_LabelMap.put(DifferConstants.ELEMENT_PROPERTY_LIST_CHANGED, "Attribute Changes");
		m_LabelMap.put(DifferConstants.ELEMENT_PROPERTY_LIST_ORDER, "Attribute Order Changed");
		m_LabelMap.put(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_ADDED, "Attribute Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_REMOVED, "Attribute Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_PROPERTY_LIST_PROPERTY_CHANGED, "Attribute Changed: {0}");
		
		// VNAME keys are worded "Visible Name" in user labels.
		m_LabelMap.put(DifferConstants.ELEMENT_VNAME_LIST_CHANGED, "Visible Name Changes");
		m_LabelMap.put(DifferConstants.ELEMENT_VNAME_LIST_VNAME_ADDED, "Visible Name Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_VNAME_LIST_VNAME_REMOVED, "Visible Name Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_VNAME_LIST_VNAME_CHANGED, "Visible Name Changed: {0}");
		
		m_LabelMap.put(DifferConstants.ELEMENT_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.ELEMENT_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		// Relation lists inside a relations container have changed, added, removed and
		// changed-item keys, but no ORDER key.
		m_LabelMap.put(DifferConstants.RELATIONS_RELATION_LIST_CHANGED, "Relation Changes");
		m_LabelMap.put(DifferConstants.RELATIONS_RELATION_LIST_RELATION_ADDED, "Relation Added: {0}");
		m_LabelMap.put(DifferConstants.RELATIONS_RELATION_LIST_RELATION_REMOVED, "Relation Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATIONS_RELATION_LIST_RELATION_CHANGED, "Relation Changed: {0}");
		
		// Target lists do have an ORDER key, whose label takes no argument.
		m_LabelMap.put(DifferConstants.RELATION_TARGET_LIST_CHANGED, "Target Changes");
		m_LabelMap.put(DifferConstants.RELATION_TARGET_LIST_ORDER, "Target Order Changed");
		m_LabelMap.put(DifferConstants.RELATION_TARGET_LIST_TARGET_ADDED, "Target Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_TARGET_LIST_TARGET_REMOVED, "Target Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_TARGET_LIST_TARGET_CHANGED, "Target Changed: {0}");
		
		m_LabelMap.put(DifferConstants.RELATION_PROPERTY_LIST_CHANGED, "Attribute Changes");
		m_LabelMap.put(DifferConstants.RELATION_PROPERTY_LIST_ORDER, "Attribute Order Changed");
		m_LabelMap.put(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_ADDED, "Attribute Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_REMOVED, "Attribute Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_PROPERTY_LIST_PROPERTY_CHANGED, "Attribute Changed: {0}");
		
		m_LabelMap.put(DifferConstants.RELATION_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.RELATION_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.RELATION_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.RELATION_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		// Value items are formatted like the other list items. A numeric argument is rendered by
		// MessageFormat with locale number formatting, so 1234 becomes "1,234" under an English
		// locale.
		m_LabelMap.put(DifferConstants.PROPERTY_VALUE_LIST_CHANGED, "Value Changes");
		m_LabelMap.put(DifferConstants.PROPERTY_VALUE_LIST_ORDER, "Value Order Changed");
		m_LabelMap.put(DifferConstants.PROPERTY_VALUE_LIST_VALUE_ADDED, "Value Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_VALUE_LIST_VALUE_REMOVED, "Value Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_VALUE_LIST_VALUE_CHANGED, "Value Changed: {0}");
		
		m_LabelMap.put(DifferConstants.PROPERTY_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.PROPERTY_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.PROPERTY_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		m_LabelMap.put(DifferConstants.CALCULATE_SCRIPT_LIST_CHANGED, "Script Changes");
		m_LabelMap.put(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_ADDED, "Script Added: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_REMOVED, "Script Removed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_SCRIPT_LIST_SCRIPT_CHANGED, "Script Changed: {0}");
		
		m_LabelMap.put(DifferConstants.CALCULATE_DESC_LIST_CHANGED, "Description Changes");
		m_LabelMap.put(DifferConstants.CALCULATE_DESC_LIST_DESC_ADDED, "Description Added: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_DESC_LIST_DESC_REMOVED, "Description Removed: {0}");
		m_LabelMap.put(DifferConstants.CALCULATE_DESC_LIST_DESC_CHANGED, "Description Changed: {0}");
		
		// These are the same four keys as the RestSet block above. Because these puts come later,
		// these texts are the ones that remain in the map.
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_CHANGED, "Restriction Set Changes");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_ADDED, "Restriction Set Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_REMOVED, "Restriction Set Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_RESTSET_CHANGED, "Restriction Set Changed: {0}");
		// The constraint-set keys appear only in this block, so nothing overwrites them.
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_ADDED, "Constraint Set Added: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_REMOVED, "Constraint Set Removed: {0}");
		m_LabelMap.put(DifferConstants.CONSULMODEL_RESTSET_LIST_CONSTRAINTSET_CHANGED, "Constraint Set Changed: {0}");

		// Constraint lists inside a restriction set, including an ORDER key with no placeholder.
		m_LabelMap.put(DifferConstants.RESTSET_CONSTRAINT_LIST_CHANGED, "Constraint Changes");
		m_LabelMap.put(DifferConstants.RESTSET_CONSTRAINT_LIST_ORDER, "Constraint Order Changed");
		m_LabelMap.put(DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_ADDED, "Constraint Added: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_REMOVED, "Constraint Removed: {0}");
		m_LabelMap.put(DifferConstants.RESTSET_CONSTRAINT_LIST_CONSTRAINT_CHANGED, "Constraint Changed: {0}");
		
		// Standalone keys that are not grouped under an attribute or list. All except
		// ELEMENT_CHILDREN_ORDER carry a {0}.
		m_LabelMap.put(DifferConstants.ELEMENT_MOVED, "Element Moved: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_CONFLICT, "Element Independently Changed: {0}");
		m_LabelMap.put(DifferConstants.ELEMENT_MERGED_AND_CHANGED, "Merged Element Independently Changed: {0}");
		m_LabelMap.put(DifferConstants.VARIATION_TYPE_CHANGED, "Variation Type Changed: {0}");
		// Like the other ORDER labels, this one has no placeholder, so any values passed to the
		// varargs getLabel are ignored.
		m_LabelMap.put(DifferConstants.ELEMENT_CHILDREN_ORDER, "Children Order Changed");
		

	}
	
	
	/**
	 * Returns the registered pattern with any {0} left unfilled, or the action's own description
	 * when no label is registered. Callers that display the result directly will show the literal
	 * placeholder; the varargs overload fills it. A null action throws NullPointerException here.
	 * A null description yields null, since no null key is stored.
	 */
	public String getLabel(IDiffAction action) {
		String label = action.getDescription();			
		// The containsKey check keeps an unregistered description as it is, rather than replacing
		// it with the null that get would return.
		if (m_LabelMap.containsKey(label))
			label = m_LabelMap.get(label);
		// Example: a description equal to ELEMENT_MOVED returns "Element Moved: {0}", while an
		// unregistered description "xyz" returns "xyz".
		return label;
	}
	
	
	/**
	 * Get the label and fill-in the parameters by formatting the label
	 */
	public String getLabel(IDiffAction action, Object... values) {
		// Treats whatever getLabel(action) returns as a MessageFormat pattern. {0} takes
		// values[0], extra values are ignored by these one-placeholder patterns, and with no
		// values the text {0} stays in the output. Example: ELEMENT_MOVED with "Root" gives
		// "Element Moved: Root". An unregistered description is also parsed as a pattern, so
		// braces or single quotes in it change the output. An unmatched brace makes MessageFormat
		// throw IllegalArgumentException.
		return MessageFormat.format(getLabel(action), values);
	}

}
