/*
 * Supplies localized text for the PVSCL editor: the static block calls NLS.initializeMessages,
 * which assigns each public static String field the bundle value whose key equals the field name,
 * so the fields hold their text as soon as the class is loaded.
 */
package com.ps.consul.eclipse.ui.pvscleditor;

import org.eclipse.osgi.util.NLS;

/**
 * Message provider.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as a messages file in this package; changing it
	 * without moving that file leaves every field without its bundle text.
	 */
	private static final String BUNDLE_NAME = "com.ps.consul.eclipse.ui.pvscleditor.messages"; //$NON-NLS-1$
	/**
	 * Each field name is its bundle key, so renaming a field here needs the same change to the key
	 * in the bundle, or the lookup fails.
	 */
	public static String CheckElementReferencesInPVSCLMultiQiuckFix_label;
	public static String CheckElementReferencesInPVSCL_contraintOfElementNotExists;
	public static String CheckElementReferencesInPVSCL_restrictionOfAttributeNotExists;
	public static String CheckElementReferencesInPVSCL_restrictionOfElementNotExists;
	public static String CheckElementReferencesInPVSCL_restrictionOfRelationNotExists;
	public static String CheckElementReferencesInPVSCL_restrictionOfValueNotExists;
	public static String CheckElementReferencesInPVSCLQuickFix_selectValidTargetContraintOfElement;
	public static String CheckElementReferencesInPVSCLQuickFix_selectValidTargetRestrictionOfElement;
	public static String CheckElementReferencesInPVSCLQuickFix_selectValidTargetRestrictionOnProperty;
	public static String CheckElementReferencesInPVSCLQuickFix_selectValidTargetRestrictionOnRelation;
	public static String CheckElementReferencesInPVSCLQuickFix_selectValidTargetRestrictionOnValue;
	public static String CheckPvSCLCode_troubleInContraint;
	public static String CheckPvSCLCode_troubleInRestriction;
	public static String CheckPvSCLCode_unknownError;
	public static String ElementSelectionProposal_openElementSelectionDialog;
	public static String PVBoolCodeEditor_editorMessage;
	public static String PVSCLAcquireLabelProvider_constraintReferences;
	public static String PVSCLAcquireLabelProvider_referencedBy;
	public static String PVSCLAcquireLabelProvider_references;
	public static String PVSCLAcquireLabelProvider_scl;
	public static String PVSCLEvaluator_0;
	public static String PVSCLEvaluator_1;
	public static String PVSCLEvaluator_3;
	public static String PVSCLQuickFix_and;
	/**
	 * PVSCLQuickFix_deselect and PVSCLQuickFix_Deselect differ only by case and are two separate
	 * keys, as are the two Exclude fields.
	 */
	public static String PVSCLQuickFix_deselect;
	public static String PVSCLQuickFix_Deselect;
	public static String PVSCLQuickFix_exclude;
	public static String PVSCLQuickFix_Exclude;
	public static String PVSCLQuickFix_select;
	public static String ShowTextJob_calcScriptContent;
	public static String UnsupportedPVSCLCompareOperatorException_0;
	public static String UnsupportedPVSCLCompareTypeException_0;
	public static String UnsupportedPVSCLExpressionException_0;
	public static String UnsupportedPVSCLTokenException_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances, since the class only carries static text.
	 */
	private Messages() {
	}
}
