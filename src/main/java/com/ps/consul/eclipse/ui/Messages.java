/*
 * Gives the UI plug-in its translatable user-facing strings as plain static fields instead of
 * looking up keys by hand. The static initializer passes the bundle name and this class to
 * NLS.initializeMessages once, when the class is first used. NLS then reads the matching messages
 * properties file and any locale-specific variant. It assigns each entry to the public static
 * String field whose name equals the entry key. After that, callers read a field such as
 * Messages.CopyAction_0 directly, and they use NLS.bind to fill in any argument slots in the text.
 */
package com.ps.consul.eclipse.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS to reuse its reflective loader and its bind helper; the class only carries data and
 * has no instances (see the private constructor), so it is never subclassed or created, only read
 * through its static fields.
 */
public class Messages extends NLS {
  /**
   * NLS turns this dotted base name into a classpath resource by replacing dots with slashes and
   * adding the properties suffix, so the file must sit in the same package as this class under the
   * name messages. If the package is moved or the string edited without moving the file, no
   * entries are found and every field below receives the missing-message text instead of a
   * translation. The trailing NON-NLS marker only tells Eclipse's string externalization tooling
   * not to flag this literal as text needing translation.
   */
  private static final String BUNDLE_NAME = "com.ps.consul.eclipse.ui.messages"; //$NON-NLS-1$
  /**
   * Each field's exact name is the lookup key, so AbstractActionContributer_0 is filled from the
   * line AbstractActionContributer_0=... in the properties file. NLS only assigns fields that are
   * public, static and non-final, so adding final or narrowing visibility on any field here stops
   * it from being loaded. Renaming a field without renaming its key has the same effect. The
   * spelling Contributer must match the key character for character, so correcting it in one place
   * only breaks the link.
   */
  public static String AbstractActionContributer_0;
  public static String AbstractActionContributer_1;
  public static String AbstractDeleteAction_0;
  public static String AbstractMoveAction_0;
  public static String AbstractRefactorAction_0;
  public static String AbstractRenameAction_0;
  public static String AddConstantAction_0;
  public static String AddConstantAction_1;
  /**
   * Field names are plain identifiers to the loader: the part before the underscore has no
   * structural meaning and is not checked against any class. Grouping by prefix is a naming
   * convention for finding a string's user. NLS does not use it to scope or share entries.
   */
  public static String AddListDecideAction_0;
  public static String AddPropertyAction_0;
  public static String AddPropertyAction_1;
  public static String AddPropertyAction_2;
  public static String AddRelationAction_0;
  public static String AddRelationAction_1;
  public static String AddRelationAction_2;
  public static String AddRestrictionAction_0;
  public static String AddRestrictionAction_1;
  public static String AddTypeToFilterAction_0;
  public static String AddValueDecideAction_0;
  public static String AddValueDecideAction_1;
  public static String AttrFilterListEditor_1;
  public static String AttrFilterListEditor_2;
  public static String AttributeDefaultCellEditorAdapter_1;
  public static String AttributeDefaultCellEditorAdapter_2;
  public static String AttributeFilterDialog_0;
  public static String AttributeFilterDialog_1;
  public static String AttributeFilterDialog_2;
  public static String AttributeFilterDialog_3;
  public static String AttributeFilterDialog_4;
  public static String AttributeFilterDialog_5;
  public static String AttributeFilterDialog_6;
  public static String AttributePropertyDescriptor_0;
  public static String AttributePropertyDescriptor_1;
  /**
   * AttributesValueDeleteAction_0 and AttributeValueCellEditorAdapter_2 differ by a single letter
   * in their prefixes, yet they are unrelated keys. The match is a full string comparison of the
   * field name, so a near-identical spelling in the properties file does not fall back to a close
   * candidate. The field simply stays on the missing-message text.
   */
  public static String AttributesValueDeleteAction_0;
  public static String AttributesValueDeleteAction_1;
  public static String AttributesValueFilterAction_0;
  public static String AttributesValueFilterAction_1;
  public static String AttributesView_0;
  public static String AttributeValueCellEditorAdapter_2;
  public static String AttributeValueCellEditorAdapter_3;
  public static String AutoCheckAction_1;
  public static String AutoCheckAction_2;
  public static String AutoCheckAction_3;
  public static String AutoCheckAction_4;
  public static String AutoCheckAction_5;
  /**
   * Values are read as raw text. If an entry contains argument slots such as {0}, the field holds
   * the braces literally. A caller must pass it through NLS.bind(Messages.AutoResolveAction_1,
   * arg), which replaces {0} with the argument's string form; concatenating the field with other
   * text would show the braces to the user.
   */
  public static String AutoResolveAction_1;
  public static String AutoResolveAction_2;
  public static String AutoResolveAction_3;
  public static String AutoResolveAction_4;
  public static String AutoResolveAction_5;
  public static String AutoResolvedSelection_0;
  public static String AutoResolvedSelection_1;
  /**
   * Numbering does not need to be contiguous: here _2 to _5, _7 and _8 are declared with no _6 and
   * no _0 or _1. An entry in the properties file that has no matching field is never assigned to
   * anything. Conversely, a field here with no entry gets placeholder text, so a gap is harmless
   * in either direction.
   */
  public static String BaseNewExampleWizard_2;
  public static String BaseNewExampleWizard_3;
  public static String BaseNewExampleWizard_4;
  public static String BaseNewExampleWizard_5;
  public static String BaseNewExampleWizard_7;
  public static String BaseNewExampleWizard_8;
  public static String BaseProblemMarkerResolutionGenerator_0;
  public static String BaseProblemMarkerResolutionGenerator_1;
  /**
   * Declarations follow string sort order, so _10 to _19 come between _1 and _2 (1, 10, 11, ...,
   * 19, 2, 3, ...). The loader looks fields up by name through reflection, so this order has no
   * effect on which text a field receives. New fields can be inserted anywhere in the class.
   */
  public static String BaseProblemMarkerResolutionGenerator_10;
  public static String BaseProblemMarkerResolutionGenerator_11;
  public static String BaseProblemMarkerResolutionGenerator_12;
  public static String BaseProblemMarkerResolutionGenerator_13;
  public static String BaseProblemMarkerResolutionGenerator_14;
  public static String BaseProblemMarkerResolutionGenerator_15;
  public static String BaseProblemMarkerResolutionGenerator_16;
  public static String BaseProblemMarkerResolutionGenerator_17;
  public static String BaseProblemMarkerResolutionGenerator_18;
  public static String BaseProblemMarkerResolutionGenerator_19;
  public static String BaseProblemMarkerResolutionGenerator_2;
  public static String BaseProblemMarkerResolutionGenerator_3;
  public static String BaseProblemMarkerResolutionGenerator_4;
  public static String BaseProblemMarkerResolutionGenerator_5;
  public static String BaseProblemMarkerResolutionGenerator_6;
  public static String BaseProblemMarkerResolutionGenerator_7;
  public static String BaseProblemMarkerResolutionGenerator_8;
  public static String BaseProblemMarkerResolutionGenerator_9;
  /**
   * Like every numbered group, these six fields (_0 to _5) are independent values. The digits are
   * part of each name, not an index, so no array or loop reaches them, and code must name each
   * field explicitly.
   */
  public static String BaseProjectTreeContentProvider_0;
  public static String BaseProjectTreeContentProvider_1;
  public static String BaseProjectTreeContentProvider_2;
  public static String BaseProjectTreeContentProvider_3;
  public static String BaseProjectTreeContentProvider_4;
  public static String BaseProjectTreeContentProvider_5;
  public static String BookmarkAction_0;
  public static String BookmarkAction_1;
  public static String BookmarkAction_2;
  public static String BookmarkAction_4;
  public static String BookmarkAction_5;
  public static String BookmarkAction_7;
  public static String BookmarkAction_8;
  public static String BookmarkAction_9;
  /**
   * Shows what happens when a key is absent from the file. NLS still assigns this field, with text
   * of the form "NLS missing message: BoundSelectionValidator_0 in:
   * com.ps.consul.eclipse.ui.messages", and logs the gap. So a forgotten entry shows up on screen
   * instead of causing a null pointer.
   */
  public static String BoundSelectionValidator_0;
  public static String Bucket_0;
  public static String Bucket_1;
  public static String BucketTree_0;
  public static String CategoryManager_2;
  public static String CategoryManager_3;
  public static String CellEditorDialogAdapter_0;
  public static String CellEditorDialogAdapter_1;
  public static String CellEditorDialogAdapter_2;
  /**
   * Adding a string means two coordinated edits: declare a new public static String here and add
   * the same key to the base properties file. Translations may lag behind; a locale file that
   * lacks the key lets the base value show through. Adding only the field yields the
   * missing-message text described above, and adding only the key yields no field to read.
   */
  public static String ChangeDefaultSelectedAction_0;
  public static String ChangeElementTypeAction_2;
  public static String ChangeElementTypeAction_3;
  public static String ChangeElementTypeAction_4;
  public static String ChangePropertyFixedAction_0;
  public static String ChangePropertyFixedAction_1;
  public static String ChangePropertyInheritableAction_0;
  public static String ChangePropertyInheritableAction_1;
  public static String ChangePropertyNameAction_0;
  public static String ChangePropertyNameAction_1;
  public static String ChangePropertyNameAction_2;
  public static String ChangePropertyTypeAction_0;
  public static String ChangePropertyTypeAction_1;
  public static String ChangePropertyTypeAction_2;
  public static String ChangePropertyValueAction_0;
  public static String ChangeRelationTargetAction_0;
  public static String ChangeRelationTypeAction_1;
  public static String ChangeRelationTypeAction_2;
  public static String ChangeRelationTypeAction_3;
  public static String ChangeRestrictionAction_0;
  /**
   * The suffix may be a word instead of a number, as with _default_selected and _questionTitle.
   * Matching is case-sensitive and exact, so a key ChangeVariationTypeAction_QuestionTitle in the
   * file would not fill this field. Underscores inside the suffix are simply part of the name.
   */
  public static String ChangeVariationTypeAction_default_selected;
  public static String ChangeVariationTypeAction_no;
  public static String ChangeVariationTypeAction_not_default_selected;
  public static String ChangeVariationTypeAction_questionTitle;
  public static String ChangeVariationTypeAction_rememberDecision;
  public static String ChangeVariationTypeAction_yes;
  public static String ChildRelationValueProvider_0;
  public static String ChildRelationValueProvider_1;
  public static String ChildRelationValueProvider_2;
  public static String ChildRelationValueProvider_3;
  public static String ClearFilterAction_0;
  public static String ClearFilterAction_1;
  public static String ClearFilterAction_2;
  /**
   * CodeEditorDialog_2 and CodeEditorDialog_25 are separate keys with separate texts. Because
   * sorting puts _25 to _30 between _2 and _3, a maintainer adding _8 must check the whole run for
   * clashes instead of only the end of the group. The compiler rejects a duplicate field name, but
   * a duplicate key in the properties file is not reported by it.
   */
  public static String CodeEditorDialog_0;
  public static String CodeEditorDialog_1;
  public static String CodeEditorDialog_10;
  public static String CodeEditorDialog_11;
  public static String CodeEditorDialog_2;
  public static String CodeEditorDialog_25;
  public static String CodeEditorDialog_26;
  public static String CodeEditorDialog_27;
  public static String CodeEditorDialog_28;
  public static String CodeEditorDialog_3;
  public static String CodeEditorDialog_30;
  public static String CodeEditorDialog_4;
  public static String CodeEditorDialog_5;
  public static String CodeEditorDialog_6;
  public static String CodeEditorDialog_7;
  public static String CodeEditorDialog_9;
  public static String ColumnPropertiesAction_0;
  public static String ColumnPropertiesAction_1;
  public static String ColumnPropertiesAction_2;
  public static String ColumnPropertiesAction_3;
  public static String ColumnPropertiesAction_4;
  public static String ColumnPropertiesAction_5;
  public static String ColumnPropertiesDialog_0;
  /**
   * A group may hold a single field, as ComboBoxTableCellEditor_0 does here. Nothing requires a _1
   * to exist or an entry to be paired with others. A one-field group is loaded exactly like the
   * larger ones.
   */
  public static String ComboBoxTableCellEditor_0;
  public static String ComboEntityManager_1;
  public static String ComboEntityManager_2;
  public static String ComboEntityManager_3;
  public static String ComboEntityManager_4;
  public static String ComboEntityManager_5;
  public static String ComboSelectionPane_0;
  public static String CommentDialog_1;
  public static String CommentDialog_4;
  public static String CommentDialog_5;
  public static String ComponentCopyHandler_0;
  public static String ComponentMoveHandler_0;
  public static String ComponentMoveHandler_1;
  public static String ComponentValueProvider_2;
  public static String ConditionalRequiresResolutionGenerator_0;
  public static String ConditionalRequiresResolutionGenerator_1;
  /**
   * ConfigSpace_1 and ConfigSpaceGenericPane_1 share a leading prefix, but NLS compares the whole
   * field name. So a key ConfigSpace_1 never fills ConfigSpaceGenericPane_1 or the reverse, and
   * groups with overlapping prefixes cannot collide as long as the full names differ.
   */
  public static String ConfigSpace_1;
  public static String ConfigSpace_10;
  public static String ConfigSpace_12;
  public static String ConfigSpace_14;
  public static String ConfigSpace_15;
  public static String ConfigSpace_16;
  public static String ConfigSpace_2;
  public static String ConfigSpace_5;
  public static String ConfigSpaceGenericPane_1;
  public static String ConfigSpaceGenericPane_10;
  public static String ConfigSpaceGenericPane_2;
  public static String ConfigSpaceGenericPane_3;
  public static String ConfigSpaceGenericPane_5;
  public static String ConfigSpaceGenericPane_6;
  public static String ConfigSpaceGenericPane_7;
  public static String ConfigSpaceGenericPane_8;
  public static String ConfigSpaceGenericPane_9;
  public static String ConfigSpaceGenericWizardPage_1;
  public static String ConfigSpaceGenericWizardPage_2;
  /**
   * Removing a field is checked by the compiler: every reference to ConfigSpaceIOPathsPane_1 stops
   * compiling. Removing only the key from the properties file is not checked: code still compiles
   * and the field shows the missing-message text at runtime. So the properties file, not the
   * compiler, is the side to verify when deleting strings.
   */
  public static String ConfigSpaceIOPathsPane_1;
  public static String ConfigSpaceIOPathsPane_10;
  public static String ConfigSpaceIOPathsPane_11;
  public static String ConfigSpaceIOPathsPane_12;
  public static String ConfigSpaceIOPathsPane_13;
  public static String ConfigSpaceIOPathsPane_14;
  public static String ConfigSpaceIOPathsPane_15;
  public static String ConfigSpaceIOPathsPane_16;
  public static String ConfigSpaceIOPathsPane_17;
  public static String ConfigSpaceIOPathsPane_21;
  public static String ConfigSpaceIOPathsPane_24;
  public static String ConfigSpaceIOPathsPane_25;
  public static String ConfigSpaceIOPathsPane_3;
  public static String ConfigSpaceIOPathsPane_5;
  public static String ConfigSpaceIOPathsPane_6;
  public static String ConfigSpaceIOPathsPane_7;
  public static String ConfigSpaceIOPathsPane_8;
  public static String ConfigSpaceIOPathsPane_9;
  public static String ConfigSpaceIOPathsWizardPage_5;
  public static String ConfigSpaceIOPathsWizardPage_6;
  public static String ConfigSpaceModelListPane_0;
  public static String ConfigSpaceModelListPane_1;
  public static String ConfigSpaceModelListPane_10;
  public static String ConfigSpaceModelListPane_11;
  public static String ConfigSpaceModelListPane_12;
  public static String ConfigSpaceModelListPane_13;
  public static String ConfigSpaceModelListPane_14;
  public static String ConfigSpaceModelListPane_15;
  public static String ConfigSpaceModelListPane_16;
  public static String ConfigSpaceModelListPane_17;
  public static String ConfigSpaceModelListPane_18;
  public static String ConfigSpaceModelListPane_19;
  public static String ConfigSpaceModelListPane_2;
  public static String ConfigSpaceModelListPane_20;
  public static String ConfigSpaceModelListPane_21;
  public static String ConfigSpaceModelListPane_22;
  public static String ConfigSpaceModelListPane_23;
  public static String ConfigSpaceModelListPane_24;
  public static String ConfigSpaceModelListPane_25;
  public static String ConfigSpaceModelListPane_26;
  public static String ConfigSpaceModelListPane_28;
  public static String ConfigSpaceModelListPane_3;
  public static String ConfigSpaceModelListPane_4;
  public static String ConfigSpaceModelListPane_5;
  public static String ConfigSpaceModelListPane_6;
  public static String ConfigSpaceModelListPane_7;
  public static String ConfigSpaceModelListWizardPage_1;
  public static String ConfigSpaceModelListWizardPage_2;
  public static String ConfigSpaceModuleConfigurationPage_1;
  public static String ConfigSpaceModuleConfigurationPage_2;
  public static String ConflictsAnyResolutionGenerator_0;
  public static String ConflictsAnyResolutionGenerator_1;

  /**
   * The blank lines between some declarations have no meaning to the compiler or the loader. They
   * do not separate bundles or scopes, and all fields in the class are filled from the one base
   * name in BUNDLE_NAME.
   */
  public static String ConflictsResolutionGenerator_0;
  public static String ConflictsResolutionGenerator_1;
  public static String ConstantEditorPane_0;
  public static String ConstantEditorPane_1;
  public static String ConstantFloatPane_0;
  public static String ConstantIntegerPane_0;
  public static String ConstantNumberPane_0;
  /**
   * The fields are public and not final, so any code in the JVM that can see this class could
   * assign a new value. Such an assignment replaces the text for every reader until the class is
   * loaded again. Code that needs a different wording for one dialog should build a new string
   * locally, not write to the field.
   */
  public static String ConsulEditor_14;
  public static String ConsulEditor_15;
  public static String ConsulEditor_16;
  public static String ConsulEditor_4;
  public static String ConsulEditor_5;
  public static String ConsulEditor_6;
  public static String ConsulFilterPane_0;
  public static String ConsulFilterPane_1;
  public static String ConsulFilterPane_10;
  public static String ConsulFilterPane_11;
  public static String ConsulFilterPane_12;
  public static String ConsulFilterPane_13;
  public static String ConsulFilterPane_18;
  public static String ConsulFilterPane_19;
  public static String ConsulFilterPane_2;
  public static String ConsulFilterPane_20;
  public static String ConsulFilterPane_21;
  public static String ConsulFilterPane_4;
  public static String ConsulFilterPane_5;
  public static String ConsulFilterPane_6;
  public static String ConsulFilterPane_7;
  public static String ConsulFilterPane_8;
  public static String ConsulFilterPane_9;
  public static String ConsulModelAttributePane_0;
  public static String ConsulModelAttributePane_10;
  public static String ConsulModelAttributePane_12;
  public static String ConsulModelAttributePane_14;
  public static String ConsulModelAttributePane_16;
  public static String ConsulModelAttributePane_18;
  public static String ConsulModelAttributePane_2;
  public static String ConsulModelAttributePane_4;
  public static String ConsulModelAttributePane_6;
  public static String ConsulModelAttributePane_8;
  public static String ConsulModelGenericPane_2;
  public static String ConsulModelGenericPane_4;
  public static String ConsulModelGenericPane_5;
  public static String ConsulModelGenericPane_9;
  /**
   * The loader runs once, when the class is initialized, which is the first time any field here is
   * read. All several hundred fields are filled in that single pass, so the first access pays for
   * reading the whole file, and later reads are plain static field loads. The JVM guarantees that
   * class initialization completes before another thread can observe these fields.
   */
  public static String ConsulPreferencePage_10;
  public static String ConsulPreferencePage_12;
  public static String ConsulPreferencePage_14;
  public static String ConsulPreferencePage_16;
  public static String ConsulPreferencePage_18;
  public static String ConsulPreferencePage_20;
  public static String ConsulPreferencePage_22;
  public static String ConsulPreferencePage_24;
  public static String ConsulPreferencePage_26;
  public static String ConsulPreferencePage_27;
  public static String ConsulPreferencePage_28;
  public static String ConsulPreferencePage_29;
  public static String ConsulPreferencePage_31;
  public static String ConsulPreferencePage_32;
  public static String ConsulPreferencePage_7;
  public static String ConsulPreferencePage_8;
  public static String ConsulProjectEvaluator_14;
  public static String ConsulProjectEvaluator_15;
  public static String ConsulProjectView_12;
  public static String ConsulProjectView_13;
  /**
   * Mixed-case suffixes such as _applyJob start with a lowercase letter; the key must keep that
   * exact case. This field is read like any other, and the text it holds is whatever the file
   * provides for that exact key.
   */
  public static String ConsulPropertySection_applyJob;
  public static String ConsulTableLabelProvider_0;
  public static String ConsulTableViewer_1;
  public static String ConsulTableViewer_2;
  public static String ConsulTableViewer_4;
  public static String ConsulTableViewer_5;
  public static String ConsulTableViewer_6;
  public static String ConsulTableViewer_7;
  public static String CopyAction_0;
  public static String CopyAction_1;
  public static String CopyAction_2;
  public static String CopyAction_3;
  public static String CopyAction_4;
  /**
   * The CSPropertyPage prefix is in upper case where other groups use mixed case. The loader does
   * not normalize case in either the field name or the key, so the properties file must also spell
   * it CSPropertyPage_ for these fifteen fields to be filled.
   */
  public static String CSPropertyPage_10;
  public static String CSPropertyPage_11;
  public static String CSPropertyPage_12;
  public static String CSPropertyPage_13;
  public static String CSPropertyPage_14;
  public static String CSPropertyPage_15;
  public static String CSPropertyPage_16;
  public static String CSPropertyPage_17;
  public static String CSPropertyPage_18;
  public static String CSPropertyPage_19;
  public static String CSPropertyPage_20;
  public static String CSPropertyPage_21;
  public static String CSPropertyPage_22;
  public static String CSPropertyPage_23;
  public static String CSPropertyPage_24;
  public static String CSPropertyPage_9;
  public static String CustomProjectCSVDMPane_0;
  public static String CustomProjectCSVDMPane_1;
  public static String CustomProjectCSVDMPane_2;
  public static String CustomProjectCSVDMPane_3;
  public static String CustomProjectCSVDMPane_4;
  public static String CustomProjectCSVDMPane_5;
  public static String CustomProjectModelCreationPane_11;
  public static String CustomProjectModelCreationPane_12;
  public static String CustomProjectModelCreationPane_13;
  public static String CustomProjectModelCreationPane_22;
  public static String CustomProjectModelCreationPane_23;
  public static String CustomProjectModelCreationPane_24;
  public static String CustomProjectModelCreationPane_27;
  public static String CustomProjectModelCreationPane_28;
  public static String CustomProjectModelCreationPane_3;
  public static String CustomProjectModelCreationPane_37;
  public static String CustomProjectModelCreationPane_4;
  public static String CustomProjectModelCreationPane_5;
  public static String CustomProjectModelCreationPane_6;
  public static String CustomProjectModelPane_0;
  public static String CustomProjectModelPane_1;
  public static String CustomProjectModelPane_2;
  public static String CustomProjectModelPane_3;
  public static String CustomProjectModelPane_4;
  public static String CustomProjectModelPane_5;
  public static String CustomProjectModelPane_6;
  public static String CutAction_0;
  public static String CutAction_1;
  public static String CutAction_2;
  public static String CutAction_3;
  public static String CutAction_4;
  public static String CutAction_5;
  public static String CutAction_6;
  /**
   * Field values are plain Java Strings with no formatting applied at load time. Numbers, dates or
   * names that vary at runtime must be supplied by the caller, for example
   * NLS.bind(DateSelectionPane_12, value). Locale-sensitive formatting of those arguments is up to
   * the caller, because bind only converts each argument with its string form.
   */
  public static String DateSelectionPane_12;
  public static String DefaultElementLabelTextProvider_6;
  public static String DefaultMissingValueProviderHandle_0;
  public static String DefaultMissingValueProviderHandle_1;
  public static String DefaultMissingValueProviderHandle_2;
  public static String DefaultProviderResolutionGenerator_0;
  public static String DeleteAction_0;
  public static String DeleteAction_1;
  public static String DeleteAction_2;
  public static String DeleteAction_3;
  public static String DeleteDialog_0;
  public static String DeleteDialog_1;
  public static String DeleteResource_0;
  public static String DeleteResource_1;
  public static String DeleteResource_10;
  public static String DeleteResource_15;
  public static String DeleteResource_16;
  public static String DeleteResource_2;
  public static String DeleteResource_4;
  public static String DeleteResource_5;
  public static String DeleteResource_7;
  public static String DeleteResource_8;
  public static String DeleteResource_9;
  public static String DeleteRunnable_1;
  public static String DeleteRunnable_2;
  public static String DeselectSubFeatAction_1;
  public static String DeselectSubFeatAction_2;
  public static String DeselectSubFeatAction_3;
  /**
   * Fields whose values look like settings are still filled from the same translatable file. A
   * translator can change them along with ordinary text, so code that parses such a field should
   * tolerate whatever text a locale file provides.
   */
  public static String DialogSizeManager_0;
  public static String DialogSizeManager_1;
  public static String DirectoryConstantPane_1;
  public static String DiscouragesResolutionGenerator_0;
  public static String DiscouragesResolutionGenerator_1;
  public static String DummyInfo_10;
  public static String DummyInfo_11;
  public static String DummyInfo_12;
  public static String DummyInfo_2;
  public static String DummyInfo_3;
  public static String DummyInfo_4;
  public static String DummyInfo_5;
  public static String DummyInfo_6;
  public static String DummyInfo_7;
  public static String DummyInfo_9;
  public static String EditorActionHelper_4;
  public static String EditorActionHelper_5;
  public static String EditorActionHelper_6;
  public static String EditorActionHelper_7;
  public static String EditorAddRestrictionAction_0;
  public static String EditorDeleteAction_1;
  public static String EditorDeleteAction_10;
  public static String EditorDeleteAction_11;
  public static String EditorDeleteAction_12;
  public static String EditorDeleteAction_13;
  public static String EditorDeleteAction_14;
  public static String EditorDeleteAction_15;
  public static String EditorDeleteAction_16;
  public static String EditorDeleteAction_17;
  public static String EditorDeleteAction_18;
  public static String EditorDeleteAction_3;
  public static String EditorDeleteAction_4;
  public static String EditorDeleteAction_5;
  public static String EditorDeleteAction_6;
  public static String EditorDeleteAction_7;
  public static String EditorDeleteAction_8;
  public static String EditorDeleteAction_9;
  public static String EditorFilterAction_0;
  public static String EditorFilterAction_1;
  public static String EditorFilterAction_2;
  public static String EditorRemoveRestrictionAction_0;
  public static String EditorRemoveRestrictionAction_1;
  public static String ElementClassLabelValueProvider_1;
  public static String ElementClassLabelValueProvider_2;
  public static String ElementClassLabelValueProvider_3;
  public static String ElementClassLabelValueProvider_4;
  public static String ElementClassLabelValueProvider_5;
  public static String ElementClassLabelValueProvider_6;
  /**
   * From here on, several groups are broken up by blank lines; as noted, spacing is irrelevant.
   * What matters for ElementDialog_16 through _22 is that each number appears once with the same
   * spelling in the file.
   */
  public static String ElementDialog_0;
  public static String ElementDialog_1;

  public static String ElementDialog_16;
  public static String ElementDialog_18;
  public static String ElementDialog_19;
  public static String ElementDialog_2;
  public static String ElementDialog_20;
  public static String ElementDialog_21;
  public static String ElementDialog_22;
  public static String ElementDialog_3;
  public static String ElementDialog_4;
  public static String ElementDialog_5;
  public static String ElementDialog_6;

  /**
   * Suffixes can combine parts joined by underscores, as in _langDropDown_more. NLS treats the
   * entire identifier as a single key, so the key is ElementDialog_langDropDown_more in full, with
   * no nesting or grouping by the inner underscore.
   */
  public static String ElementDialog_langDropDown_more;
  public static String ElementDialog_langDropDown_noLang;
  public static String ElementGenericPane_0;

  public static String ElementGenericPane_1;
  public static String ElementGenericPane_10;

  public static String ElementGenericPane_11;
  public static String ElementGenericPane_12;

  public static String ElementGenericPane_13;
  public static String ElementGenericPane_14;

  public static String ElementGenericPane_15;
  public static String ElementGenericPane_16;
  public static String ElementGenericPane_17;
  public static String ElementGenericPane_18;
  public static String ElementGenericPane_19;
  public static String ElementGenericPane_2;
  public static String ElementGenericPane_3;
  public static String ElementGenericPane_4;
  public static String ElementGenericPane_5;
  public static String ElementGenericPane_6;
  public static String ElementGenericPane_7;
  public static String ElementGenericPane_8;
  public static String ElementGenericPane_9;
  public static String ElementNameCellEditorAdapter_0;
  public static String ElementNameCellEditorAdapter_1;

  public static String ElementPropertyPane_0;
  public static String ElementPropertyPane_1;
  public static String ElementPropertyPane_3;
  public static String ElementPropertyPane_4;

  public static String ElementRelationPane_0;
  public static String ElementRelationPane_1;
  public static String ElementRelationPane_3;
  public static String ElementRelationsPage_1;
  public static String ElementRestrictionPane_0;
  public static String ElementRestrictionPane_1;
  public static String ElementRestrictionPane_4;
  /**
   * The ElementSelectionDialog numbers start at 15 and jump (33 to 47, then 60, 62, 64, 66, 69 to
   * 71). No rule links a number to a position on screen. Each number is an opaque label tied to
   * one entry, and new entries can take any free number.
   */
  public static String ElementSelectionDialog_15;
  public static String ElementSelectionDialog_16;
  public static String ElementSelectionDialog_17;
  public static String ElementSelectionDialog_18;
  public static String ElementSelectionDialog_19;
  public static String ElementSelectionDialog_20;
  public static String ElementSelectionDialog_21;

  public static String ElementSelectionDialog_22;
  public static String ElementSelectionDialog_23;
  public static String ElementSelectionDialog_24;
  public static String ElementSelectionDialog_25;

  public static String ElementSelectionDialog_26;
  public static String ElementSelectionDialog_27;
  public static String ElementSelectionDialog_28;
  public static String ElementSelectionDialog_29;
  public static String ElementSelectionDialog_30;

  public static String ElementSelectionDialog_31;
  public static String ElementSelectionDialog_33;
  public static String ElementSelectionDialog_34;

  public static String ElementSelectionDialog_35;
  public static String ElementSelectionDialog_36;

  public static String ElementSelectionDialog_37;
  public static String ElementSelectionDialog_38;

  public static String ElementSelectionDialog_39;
  public static String ElementSelectionDialog_40;
  public static String ElementSelectionDialog_41;
  public static String ElementSelectionDialog_42;

  public static String ElementSelectionDialog_43;
  public static String ElementSelectionDialog_44;

  public static String ElementSelectionDialog_45;
  public static String ElementSelectionDialog_46;
  public static String ElementSelectionDialog_47;
  public static String ElementSelectionDialog_60;

  public static String ElementSelectionDialog_62;
  public static String ElementSelectionDialog_64;
  public static String ElementSelectionDialog_66;
  public static String ElementSelectionDialog_69;

  public static String ElementSelectionDialog_70;
  public static String ElementSelectionDialog_71;
  public static String ElementSortHandler_0;
  public static String ElementSortHandler_1;
  public static String ElementToolTipLabelProvider_1;
  public static String ElementToolTipLabelProvider_10;
  public static String ElementToolTipLabelProvider_11;
  public static String ElementToolTipLabelProvider_12;
  public static String ElementToolTipLabelProvider_13;
  public static String ElementToolTipLabelProvider_14;
  public static String ElementToolTipLabelProvider_15;
  public static String ElementToolTipLabelProvider_16;
  public static String ElementToolTipLabelProvider_17;

  public static String ElementToolTipLabelProvider_18;
  public static String ElementToolTipLabelProvider_2;

  public static String ElementToolTipLabelProvider_20;
  public static String ElementToolTipLabelProvider_21;
  public static String ElementToolTipLabelProvider_22;
  public static String ElementToolTipLabelProvider_23;

  public static String ElementToolTipLabelProvider_24;
  public static String ElementToolTipLabelProvider_25;

  public static String ElementToolTipLabelProvider_26;
  public static String ElementToolTipLabelProvider_27;
  public static String ElementToolTipLabelProvider_28;
  public static String ElementToolTipLabelProvider_29;
  public static String ElementToolTipLabelProvider_3;
  public static String ElementToolTipLabelProvider_31;
  public static String ElementToolTipLabelProvider_36;
  public static String ElementToolTipLabelProvider_37;
  public static String ElementToolTipLabelProvider_39;
  public static String ElementToolTipLabelProvider_4;
  public static String ElementToolTipLabelProvider_40;
  public static String ElementToolTipLabelProvider_41;
  public static String ElementToolTipLabelProvider_42;
  public static String ElementToolTipLabelProvider_5;
  public static String ElementToolTipLabelProvider_6;
  public static String ElementToolTipLabelProvider_8;
  /**
   * ElementToolTipLabelProvider_model mixes a word suffix into an otherwise numbered group. Both
   * styles coexist in the same group because the loader treats each full name independently.
   */
  public static String ElementToolTipLabelProvider_model;

  public static String ElementTypeActionFactory_0;

  public static String ElementTypeActionFactory_1;
  public static String ElementTypeCellEditorAdapter_1;

  public static String ElementTypeCellEditorAdapter_2;

  public static String ElementVariationTypeActionFactory_0;

  public static String ElementVariationTypeActionFactory_1;

  public static String ElementVariationTypeActionFactory_2;
  public static String ElementVariationTypeActionFactory_3;
  public static String ElementVariationTypeActionFactory_4;
  public static String ElementVNameCellEditorDialogAdapter_0;

  public static String ElementVNameCellEditorDialogAdapter_1;
  public static String EvaluateAction_10;
  public static String EvaluateAction_11;
  public static String EvaluateAction_12;
  public static String EvaluateAction_2;
  public static String EvaluateAction_4;
  public static String EvaluateAction_5;
  public static String EvaluateAction_6;
  public static String EvaluateAction_7;
  public static String EvaluateAction_8;
  public static String EvaluateAction_9;
  public static String ExcludeAction_1;
  public static String ExcludeAction_2;
  public static String ExcludeAction_3;
  public static String ExcludedSelection_0;
  public static String ExcludedSelection_1;
  public static String ExclusiveProviderResolutionGenerator_0;
  public static String ExpansionProviderResolutionGenerator_0;
  public static String ExportAction_11;
  public static String ExportAction_2;
  public static String ExportAction_3;
  public static String ExportAction_4;
  public static String ExportAction_5;
  public static String ExportAction_6;
  /**
   * Where two groups use parallel names, as with FeatureCopyHandler_0 and the PropertyCopyHandler
   * group, each holds its own text. The loader has no inheritance or defaulting between groups, so
   * wording shared between them must be written out under each key.
   */
  public static String FeatureCopyHandler_0;
  public static String FeatureMoveHandler_1;
  public static String FeatureMoveHandler_2;
  public static String FeatureToRestrictionExtender_2;
  public static String FeatureToRestrictionExtender_3;
  public static String FeatureToRestrictionHandler_0;
  public static String FeatureToRestrictionHandler_1;
  public static String FieldEditorComposite_chooseButton;
  public static String FileConstantPane_1;
  public static String FileFolderSelectionPane_1;
  public static String FilePathValidator_1;
  public static String FilePathValidator_2;
  public static String FilePathValidator_3;
  public static String FilePathValidator_4;
  public static String FilePathValidator_5;
  public static String FilterAction_0;
  public static String FilterAction_1;
  public static String FilterAction_2;
  public static String FilterAction_3;
  public static String FilterAction_4;
  public static String FilterAction_5;
  public static String FilterContentDescriptor_2;
  public static String FilterContentDescriptor_3;
  public static String FilterDialog_1;
  public static String FilterDialog_2;
  public static String FilterEventAdapter_0;
  public static String FilterEventAdapter_1;
  public static String FilterExpressionTreeViewer_1;
  public static String FilterExpressionTreeViewer_2;
  public static String FilterLabelProvider_0;
  public static String FilterLoadComposite_0;
  public static String FilterManager_1;
  public static String FilterManager_2;
  public static String FilterManager_3;
  public static String FilterModelsAction_0;
  public static String FilterModelsAction_1;
  public static String FilterModelsAction_3;

  public static String FilterModelsAction_4;

  public static String FilterModelsAction_5;
  public static String FilterModelsAction_6;

  public static String FilterModelsAction_7;

  public static String FilterModifyDialog_0;
  public static String FilterModifyDialog_1;
  public static String FilterTableLabelProvider_1;
  public static String FilterTypesDialog_0;
  public static String FilterTypesPane_0;

  public static String FilterTypesPane_1;
  public static String FilterTypesPane_2;

  public static String FilterTypesPane_3;
  public static String FixedParameterAction_0;
  public static String GeneralModelPropertyPage_1;
  public static String GeneralModelPropertyPage_2;
  public static String GeneralModelPropertyPage_3;
  public static String GeneralModelPropertyPage_4;
  public static String GeneralModelPropertyPage_5;
  public static String GeneralModelPropertyPage_6;
  public static String GeneralModelPropertyPage_7;
  public static String GenericPropertiesAction_0;
  public static String GenericPropertiesAction_1;
  public static String GenericPropertiesAction_2;
  public static String GenericPropertiesAction_3;
  public static String GlobalActionProxyManager_0;
  public static String HidePropertyAction_1;
  public static String HidePropertyAction_2;
  public static String IdDecide_type;
  /**
   * The IFilterMessages numbers run from 0 to 31 with 30 absent. A caller that needs to choose a
   * message by number at runtime has no array to index into, so it must map numbers to fields
   * itself; reflection over this class would also see the private BUNDLE_NAME and must filter by
   * modifiers.
   */
  public static String IFilterMessages_0;
  public static String IFilterMessages_1;

  public static String IFilterMessages_10;
  public static String IFilterMessages_11;

  public static String IFilterMessages_12;
  public static String IFilterMessages_13;
  public static String IFilterMessages_14;
  public static String IFilterMessages_15;
  public static String IFilterMessages_16;
  public static String IFilterMessages_17;
  public static String IFilterMessages_18;
  public static String IFilterMessages_19;
  public static String IFilterMessages_2;
  public static String IFilterMessages_20;
  public static String IFilterMessages_21;

  public static String IFilterMessages_22;
  public static String IFilterMessages_23;
  public static String IFilterMessages_24;
  public static String IFilterMessages_25;

  public static String IFilterMessages_26;
  public static String IFilterMessages_27;

  public static String IFilterMessages_28;
  public static String IFilterMessages_29;

  public static String IFilterMessages_3;

  public static String IFilterMessages_31;
  public static String IFilterMessages_4;
  public static String IFilterMessages_5;
  public static String IFilterMessages_6;

  public static String IFilterMessages_7;
  public static String IFilterMessages_8;

  public static String IFilterMessages_9;
  public static String ImplicitSelection_0;
  public static String ImplicitSelection_1;
  public static String ImportAction_10;
  public static String ImportAction_11;
  public static String ImportAction_12;
  public static String ImportAction_4;
  public static String ImportAction_5;
  public static String ImportAction_6;
  public static String ImportAction_7;
  public static String ImportAction_8;
  public static String ImportAction_9;
  public static String IncompatibleResolutionGenerator_0;
  public static String IncompatibleResolutionGenerator_1;
  public static String InfluencesResolutionGenerator_0;
  public static String InfluencesResolutionGenerator_1;
  public static String InheritedSelection_0;
  public static String InheritedSelection_1;
  public static String InheritSelectionValidator_0;
  public static String InternalTargetListValueProvider_1;
  public static String InternalTargetListValueProvider_2;
  public static String IPVDialogConstants_0;
  public static String IPVDialogConstants_1;
  public static String IPVDialogConstants_10;
  public static String IPVDialogConstants_2;
  public static String IPVDialogConstants_3;
  public static String IPVDialogConstants_4;

  public static String IPVDialogConstants_5;
  public static String IPVDialogConstants_6;

  public static String IPVDialogConstants_7;
  public static String IPVDialogConstants_8;

  public static String IPVDialogConstants_9;
  public static String ItemApplyAction_0;
  public static String ItemSelectionDialog_0;

  public static String ItemSelectionDialog_1;
  public static String ItemSelectionDialog_2;
  public static String ItemSelectionDialog_3;
  public static String ItemSelectionPane_0;
  public static String ItemSelectionPane_1;
  public static String ItemSelectionPane_2;
  public static String ItemSelectionPane_3;
  public static String ItemSelectionPane_4;
  public static String ItemSelectionPane_5;

  public static String ItemSelectionPane_6;

  public static String ItemSelectionPane_7;
  public static String LabelProvider_2;
  /**
   * Locale variants are picked by NLS from the default locale in effect when this class is
   * initialized. For a German default, it reads messages_de_DE, messages_de and messages, in that
   * order of precedence, so a more specific file's value wins and the base file supplies any key
   * the variants lack.
   */
  public static String LanguageChooserDialog_chooseLanguage;
  public static String LanguageChooserDialog_title;
  public static String LanguageDropDownAction_tooltip;
  /**
   * Changing the locale at runtime does not reload these fields. The static initializer has
   * already run and will not run again for this class, so new text needs a restart or a fresh
   * class loader.
   */
  public static String LanguageManager_defaultAnnotation;
  public static String LanguageManager_unspecified;
  public static String LanguageManager_unspecifiedLangIcon;
  public static String LicenceLoginHandler_0;
  public static String LicenceLoginHandler_1;
  public static String LicenceLoginHandler_10;

  public static String LicenceLoginHandler_11;
  public static String LicenceLoginHandler_12;

  public static String LicenceLoginHandler_2;
  public static String LicenceLoginHandler_3;
  public static String LicenceLoginHandler_4;
  public static String LicenceLoginHandler_5;
  public static String LicenceLoginHandler_6;
  public static String LicenceLoginHandler_7;
  public static String LicenceLoginHandler_8;
  public static String LicenceLoginHandler_9;
  /**
   * LicencePage keys, like all others here, must keep the field's spelling Licence. A properties
   * file keyed License_... would leave every LicencePage field on its placeholder text.
   */
  public static String LicencePage_0;
  public static String LicencePage_10;
  public static String LicencePage_11;

  public static String LicencePage_12;
  public static String LicencePage_13;
  public static String LicencePage_14;
  public static String LicencePage_15;
  public static String LicencePage_16;

  public static String LicencePage_17;
  public static String LicencePage_18;

  public static String LicencePage_19;
  public static String LicencePage_2;
  public static String LicencePage_25;
  public static String LicencePage_26;

  public static String LicencePage_3;
  public static String LicencePage_5;
  public static String LicencePage_6;
  public static String LicencePage_7;
  public static String LicencePage_8;
  public static String LicencePage_9;
  public static String ListSelectionPane_0;
  /**
   * LocalTreeVisSubMenu_0 to _14 shows the typical sort order, where _10 to _14 fall between _1
   * and _2. Appending _15 belongs after _14, but placement in this list is cosmetic only.
   */
  public static String LocalTreeVisSubMenu_0;
  public static String LocalTreeVisSubMenu_1;
  public static String LocalTreeVisSubMenu_10;
  public static String LocalTreeVisSubMenu_11;

  public static String LocalTreeVisSubMenu_12;
  public static String LocalTreeVisSubMenu_13;
  public static String LocalTreeVisSubMenu_14;
  public static String LocalTreeVisSubMenu_2;

  public static String LocalTreeVisSubMenu_3;

  public static String LocalTreeVisSubMenu_4;
  public static String LocalTreeVisSubMenu_5;
  public static String LocalTreeVisSubMenu_6;

  public static String LocalTreeVisSubMenu_7;
  public static String LocalTreeVisSubMenu_8;
  public static String LocalTreeVisSubMenu_9;

  public static String LoginDialog_0;
  public static String LoginDialog_1;
  public static String LoginPane_0;
  public static String LoginPane_1;
  public static String LoginPane_3;
  public static String LoginPane_4;
  public static String MappedExcludedFeatureResolutionGenerator_0;
  public static String MappedSelection_0;
  public static String MappedSelection_1;
  public static String MarkerRemover_0;
  public static String MarkerRuler_0;
  public static String MarkerToolTipVisualizer_1;
  public static String MenuAction_0;
  public static String MergeListItem_0;
  public static String MergeListItem_1;

  public static String MergeListItem_2;
  public static String MergeListItem_3;
  public static String MergeListItem_4;
  public static String MergeListItem_5;
  public static String MergeListItem_6;
  public static String MergeListItem_7;
  public static String MergeListItem_8;

  public static String MergeListItem_9;
  public static String MessageDialogUrl_5;
  public static String MessageDialogUrl_6;
  public static String ModelAttributeHandler_0;
  public static String ModelAttributeHandler_3;
  public static String ModelFileSearch_1;
  public static String ModelFileSearch_2;
  public static String ModelFileSearch_3;
  public static String ModelFileSearch_4;
  public static String ModelFileSearch_5;
  public static String ModelFileSearch_6;
  public static String ModelFileSearch_8;
  /**
   * Lookup is driven from the class side: NLS walks the declared fields, and for each one it takes
   * a value from the loaded entries or substitutes the missing-message text. So the number of
   * fields filled always equals the number of eligible fields declared here, whatever the file
   * contains.
   */
  public static String ModelingEditorBase_0;
  public static String ModelingEditorBase_1;
  public static String ModelingEditorBase_10;
  public static String ModelingEditorBase_17;
  public static String ModelingEditorBase_2;
  public static String ModelingEditorBase_3;
  public static String ModelingEditorBase_4;
  public static String ModelingEditorBase_5;
  public static String ModelingEditorBase_6;
  public static String ModelingEditorBase_7;
  public static String ModelingEditorBase_8;
  public static String ModelingEditorBase_9;
  public static String ModelPropertyPage_0;
  public static String ModelPropertyPage_1;
  public static String ModelPropertyPage_10;
  public static String ModelPropertyPage_12;

  public static String ModelPropertyPage_13;
  public static String ModelPropertyPage_14;
  public static String ModelPropertyPage_15;
  public static String ModelPropertyPage_16;

  public static String ModelPropertyPage_17;
  public static String ModelPropertyPage_18;
  public static String ModelPropertyPage_19;

  public static String ModelPropertyPage_2;
  public static String ModelPropertyPage_20;
  public static String ModelPropertyPage_21;
  public static String ModelPropertyPage_23;
  public static String ModelPropertyPage_24;

  public static String ModelPropertyPage_25;
  public static String ModelPropertyPage_26;
  public static String ModelPropertyPage_27;

  public static String ModelPropertyPage_3;
  public static String ModelPropertyPage_4;
  public static String ModelPropertyPage_6;
  public static String ModelPropertyPage_8;
  public static String ModelReloader_0;
  public static String ModelReloader_1;
  public static String ModelReloader_2;
  public static String ModelReloader_3;
  public static String ModelTypeLabel_0;
  public static String ModelTypeLabel_1;
  public static String ModelTypeLabel_2;
  public static String ModelTypeLabel_3;
  public static String ModelTypeLabel_4;
  public static String ModifyAction_0;
  public static String ModifyAction_1;
  public static String ModifyAction_2;
  public static String ModuleConfigEditor_0;
  public static String ModuleConfigEditor_1;
  public static String ModuleConfigEditor_10;
  public static String ModuleConfigEditor_11;

  public static String ModuleConfigEditor_13;

  public static String ModuleConfigEditor_15;
  public static String ModuleConfigEditor_16;
  public static String ModuleConfigEditor_17;
  public static String ModuleConfigEditor_18;
  public static String ModuleConfigEditor_19;
  public static String ModuleConfigEditor_2;
  public static String ModuleConfigEditor_20;

  public static String ModuleConfigEditor_21;

  public static String ModuleConfigEditor_22;

  public static String ModuleConfigEditor_23;
  public static String ModuleConfigEditor_24;
  public static String ModuleConfigEditor_25;
  public static String ModuleConfigEditor_26;

  public static String ModuleConfigEditor_29;
  public static String ModuleConfigEditor_3;
  public static String ModuleConfigEditor_30;

  public static String ModuleConfigEditor_31;
  public static String ModuleConfigEditor_32;

  public static String ModuleConfigEditor_33;
  public static String ModuleConfigEditor_34;

  public static String ModuleConfigEditor_35;
  public static String ModuleConfigEditor_36;

  public static String ModuleConfigEditor_37;
  public static String ModuleConfigEditor_4;
  public static String ModuleConfigEditor_5;
  public static String ModuleConfigEditor_6;
  public static String ModuleConfigEditor_7;
  public static String ModuleConfigEditor_8;
  public static String ModuleConfigEditor_9;
  public static String ModuleConfigListEditor_0;
  public static String ModuleConfigListEditor_1;
  public static String ModuleConfigListEditor_10;
  public static String ModuleConfigListEditor_11;
  public static String ModuleConfigListEditor_2;
  public static String ModuleConfigListEditor_3;
  public static String ModuleConfigListEditor_4;
  public static String ModuleConfigListEditor_5;
  public static String ModuleConfigListEditor_6;
  public static String ModuleConfigListEditor_7;
  public static String ModuleConfigListEditor_8;
  public static String ModuleConfigListEditor_9;
  public static String ModuleConfigPane_0;
  public static String ModuleConfigPane_1;
  public static String ModuleConfigPane_10;
  public static String ModuleConfigPane_2;
  public static String ModuleConfigPane_3;
  public static String ModuleConfigPane_4;

  public static String ModuleConfigPane_5;
  public static String ModuleConfigPane_6;

  public static String ModuleConfigPane_7;

  public static String ModuleConfigPane_8;
  public static String ModuleConfigPane_9;
  public static String ModuleConfigurationWizard_0;

  public static String ModuleConfigurationWizard_1;
  public static String ModuleConfigurationWizard_2;
  public static String ModuleConfigurationWizard_3;
  public static String ModulesTableViewer_0;

  public static String ModulesTableViewer_1;

  public static String ModulesTableViewer_2;
  public static String ModuleTypesPane_0;

  public static String ModuleTypesPane_1;

  public static String ModuleTypesPane_4;
  public static String MoveDecideAction_0;

  public static String MoveDecideAction_1;

  public static String MoveDecideAction_2;
  public static String MoveDecideAction_3;

  public static String MoveDecideAction_4;

  /**
   * MoveDialog_0, _2, _3, _4 and _6 skip _1 and _5. A properties file still carrying MoveDialog_1
   * or MoveDialog_5 entries simply has text that no field receives, and nothing at runtime fails
   * because of them.
   */
  public static String MoveDialog_0;
  public static String MoveDialog_2;

  public static String MoveDialog_3;
  public static String MoveDialog_4;
  public static String MoveDialog_6;

  public static String MoveItemDownAction_0;
  public static String MoveItemDownAction_1;
  public static String MoveItemUpAction_0;
  public static String MoveItemUpAction_1;
  public static String MoveRestrictionDown_0;
  public static String MoveRestrictionDown_1;
  public static String MoveRestrictionUp_0;
  public static String MoveRestrictionUp_1;
  public static String MultiAnswerHandler_0;
  public static String MultiProviderResolutionGenerator_0;
  public static String MultiProviderResolutionGenerator_1;
  public static String NamedURLInputDialog_2;
  public static String NamedURLInputDialog_4;
  public static String NegateDecideAction_0;
  public static String NegateDecideAction_1;
  public static String NewCategoryAction_0;
  public static String NewCategoryAction_1;
  public static String NewCategoryAction_3;
  public static String NewCategoryAction_4;
  public static String NewCategoryAction_5;
  public static String NewCategoryAction_7;
  public static String NewCommonFile_0;
  public static String NewCommonFile_1;
  public static String NewCommonFile_2;
  public static String NewCommonFolder_0;
  public static String NewCommonFolder_1;
  public static String NewCommonFolder_2;
  public static String NewComponentAction_0;
  public static String NewComponentAction_1;
  public static String NewComponentWizard_0;
  public static String NewConfigSpace_0;

  public static String NewConfigSpace_1;
  public static String NewConfigSpace_2;
  public static String NewConfigSpaceWizard_0;
  public static String NewConfigSpaceWizard_1;
  public static String NewConfigSpaceWizard_17;
  public static String NewConfigSpaceWizard_23;

  public static String NewConfigSpaceWizard_24;
  public static String NewConfigSpaceWizard_25;
  public static String NewConfigSpaceWizard_26;

  public static String NewElementAction_0;
  public static String NewElementAction_1;
  public static String NewElementAction_2;
  public static String NewElementAction_3;
  public static String NewElementWizard_0;
  public static String NewElementWizard_1;
  public static String NewElementWizard_2;
  public static String NewElementWizard_5;
  public static String NewElementWizard_6;
  public static String NewElementWizard_7;
  public static String NewElementWizard_8;
  public static String NewFeatureAction_0;
  public static String NewFeatureAction_1;
  public static String NewFeatureWizard_0;
  public static String NewGenericTypeWizard_0;
  public static String NewProjectWizardDialog_0;
  public static String NewProjectWizardDialog_1;

  public static String NewProjectWizardDialog_10;
  public static String NewProjectWizardDialog_11;

  public static String NewProjectWizardDialog_12;
  public static String NewProjectWizardDialog_13;
  public static String NewProjectWizardDialog_14;
  public static String NewProjectWizardDialog_15;
  public static String NewProjectWizardDialog_16;
  public static String NewProjectWizardDialog_17;
  public static String NewProjectWizardDialog_2;

  public static String NewProjectWizardDialog_3;
  public static String NewProjectWizardDialog_4;
  public static String NewProjectWizardDialog_5;

  public static String NewProjectWizardDialog_6;
  public static String NewProjectWizardDialog_7;
  public static String NewProjectWizardDialog_8;

  public static String NewProjectWizardDialog_9;
  public static String NewRestSubmenu_0;
  public static String NewRestSubmenu_1;
  public static String NewRestSubmenu_10;

  public static String NewRestSubmenu_2;
  public static String NewRestSubmenu_3;
  public static String NewRestSubmenu_4;
  public static String NewRestSubmenu_5;
  public static String NewRestSubmenu_6;
  public static String NewRestSubmenu_8;
  public static String NewRestSubmenu_9;
  public static String NewVariantModel_0;
  public static String NewVariantModel_1;
  public static String NewVariantModel_2;
  public static String NewVariantModelWizard_0;
  public static String NewVariantModelWizard_1;
  public static String NewVariantModelWizard_2;
  public static String NextRestrictionAction_0;
  public static String NextRestrictionAction_1;
  public static String NonEmptyValidator_0;
  /**
   * The leading capitals in OCLValidator are part of the name and must appear exactly so in the
   * key. The prefix is not parsed or split by the loader.
   */
  public static String OCLValidator_0;
  public static String OCLValidator_1;
  public static String OCLValidator_2;
  public static String OCLValidator_3;
  public static String OCLValidator_5;
  public static String OCLValidator_6;
  public static String OCLValidator_7;
  public static String OCLValidator_8;
  public static String OCLValidator_9;
  public static String OpenAlternativesResolutionGenerator_0;
  public static String OpenFilterDialogAction_0;
  public static String OpenFilterDialogAction_1;
  public static String OpenFilterDialogAction_2;
  public static String OpenFilterDialogAction_3;
  public static String OpenFilterDialogAction_4;
  public static String OpenFilterDialogAction_5;
  public static String OpenOrAlternativesResolutionGenerator_0;
  public static String OpenResource_0;

  public static String OpenResource_1;
  public static String OpenResource_2;

  public static String OpenResource_4;
  public static String OpenResource_5;
  public static String OrderedListViewer_0;
  public static String PanesAddRestrictionAction_0;
  public static String PanesAddRestrictionAction_1;
  public static String PanesAddRestrictionAction_2;

  public static String PasteAction_1;
  public static String PasteAction_10;

  public static String PasteAction_11;
  public static String PasteAction_12;

  public static String PasteAction_13;
  public static String PasteAction_14;
  public static String PasteAction_15;
  public static String PasteAction_16;
  public static String PasteAction_17;
  public static String PasteAction_18;

  public static String PasteAction_19;
  public static String PasteAction_2;
  public static String PasteAction_20;
  public static String PasteAction_21;
  public static String PasteAction_3;
  public static String PasteAction_30;
  public static String PasteAction_31;
  public static String PasteAction_32;
  public static String PasteAction_33;
  public static String PasteAction_34;
  public static String PasteAction_35;

  public static String PasteAction_36;
  public static String PasteAction_37;
  public static String PasteAction_5;
  public static String PasteAction_7;
  public static String PasteAction_8;
  public static String PasteAction_9;
  /**
   * A field whose text is shown in many places shares one value. Editing the properties entry
   * changes every screen that reads this field at once, so wording changes should check all
   * readers of the field.
   */
  public static String PersistentStore_0;
  public static String PlainTextDescriptionEditorFactory_1;
  public static String PreviousRestrictionAction_0;
  public static String PreviousRestrictionAction_1;
  public static String ProgressInformationServerRequestHandler_0;
  public static String ProjectLabelProvider_0;
  public static String ProjectNavigatorFilterDialog_0;
  public static String ProjectNavigatorFilterDialog_1;
  public static String ProjectNavigatorFilterDialog_2;
  public static String ProjectNavigatorFilterDialog_3;
  public static String ProjNavFilterAction_0;
  public static String ProjNavFilterAction_1;
  public static String ProjNavFilterAction_2;
  public static String PropertiesAcquireLabelProvider_0;
  public static String PropertiesAction_0;
  public static String PropertiesAction_1;
  public static String PropertiesAction_2;
  public static String PropertiesAction_3;
  public static String PropertiesTableViewer_0;
  public static String PropertiesTableViewer_1;

  public static String PropertiesTableViewer_10;
  public static String PropertiesTableViewer_11;
  public static String PropertiesTableViewer_12;

  public static String PropertiesTableViewer_13;
  public static String PropertiesTableViewer_14;
  public static String PropertiesTableViewer_15;
  public static String PropertiesTableViewer_2;
  public static String PropertiesTableViewer_3;
  public static String PropertiesTableViewer_4;
  public static String PropertiesTableViewer_5;
  public static String PropertiesTableViewer_6;
  public static String PropertiesTableViewer_7;
  public static String PropertiesTableViewer_8;
  public static String PropertiesTableViewer_9;
  public static String PropertyBucket_0;
  public static String PropertyCopyHandler_0;
  public static String PropertyCopyHandler_1;
  public static String PropertyCopyHandler_2;
  public static String PropertyGeneralPane_fixed;
  public static String PropertyGeneralPane_inheritable;
  public static String PropertyGeneralPane_is;
  public static String PropertyGeneralPane_name;
  public static String PropertyGeneralPane_type;
  public static String PropertyGeneralPane_uID;
  public static String PropertyGeneralPane_value;
  public static String PropertyMoveHandler_0;
  public static String PropertyMoveHandler_1;
  public static String PropertyMoveHandler_2;
  public static String PropertySourceCellEditor_0;
  public static String PropertyToolTipLabelProvider_0;
  public static String PropertyTypeActionFactory_0;
  public static String PropertyValueListValueProvider_0;
  public static String ProvidesResolutionGenerator_0;
  public static String ProvidesResolutionGenerator_1;
  public static String PSCExcludedFeatureResolutionGenerator_0;
  public static String PSCExcludedFeatureResolutionGenerator_1;
  public static String PVFeatureChecker_0;
  public static String PVFeatureChecker_1;
  public static String PVFeatureChecker_2;
  public static String PVItemCloner_7;
  public static String PVItemCloner_9;
  public static String PVSelectionChangeHandler_0;
  public static String PVSelectionChangeHandler_1;
  public static String PVSelectionChangeHandler_2;
  public static String PVSelectionChangeHandler_3;

  public static String QuickFixMenu_0;
  public static String QuickFixMenu_2;
  /**
   * Suffixes in camel case (_FilterJobTitle, _initJob, _initMessage) sit next to numbered groups.
   * Whichever style a new field uses, the properties key must repeat it exactly.
   */
  public static String QuickOutlineDialog_FilterJobTitle;
  public static String QuickOutlineDialog_initJob;
  public static String QuickOutlineDialog_initMessage;
  public static String QuickTableOutlineDialog_0;
  public static String RangeValidator_0;
  public static String RangeValidator_1;

  public static String RangeValidator_10;
  public static String RangeValidator_13;
  public static String RangeValidator_14;

  public static String RangeValidator_15;
  public static String RangeValidator_16;
  public static String RangeValidator_17;
  public static String RangeValidator_2;
  public static String RangeValidator_8;
  public static String RecommendedForResolutionGenerator_0;
  public static String RecommendedForResolutionGenerator_1;
  public static String RecommendsAllResolutionGenerator_0;
  public static String RecommendsAllResolutionGenerator_1;
  public static String RecommendsResolutionGenerator_0;
  public static String RecommendsResolutionGenerator_1;
  public static String RedoAction_0;
  public static String RedoAction_1;
  public static String RedoAction_2;
  public static String RedoAction_7;

  public static String RedoAction_8;
  public static String RelationCellEditorAdapter_10;
  public static String RelationCellEditorAdapter_9;
  public static String RelationGeneralPane_class;
  public static String RelationGeneralPane_errNoTarget;

  public static String RelationGeneralPane_targets;
  public static String RelationGeneralPane_type;
  public static String RelationGeneralPane_uID;
  public static String RelationsPageContentProvider_0;
  public static String RelationsPageLabelProvider_2;
  public static String RelationsPageLabelProvider_5;
  public static String RelationsPageTableElementLabelProvider_3;
  public static String RelationsPageTableTypeLabelProvider_7;
  public static String RelationsTableLabelProvider_11;
  public static String RelationsTableLabelProvider_5;
  public static String RelationsTableLabelProvider_8;
  public static String RelationsTableViewer_2;
  public static String RelationsTableViewer_3;
  public static String RelationsTableViewer_4;

  public static String RelationsTableViewer_5;
  public static String RelationsTableViewer_6;
  public static String RelationsTableViewer_7;
  public static String RelationsTableViewer_8;
  public static String RelationsTableViewer_9;
  public static String RelationsView_0;
  public static String RelationTargetListValueProvider_1;
  public static String RelationTargetListValueProvider_2;
  public static String RelationTypeActionFactory_0;
  public static String RelationValueProvider_0;

  public static String RelationValueProvider_1;
  public static String RelationValueProvider_10;
  public static String RelationValueProvider_11;
  public static String RelationValueProvider_12;

  public static String RelationValueProvider_13;
  public static String RelationValueProvider_14;
  public static String RelationValueProvider_15;

  public static String RelationValueProvider_16;
  public static String RelationValueProvider_17;
  public static String RelationValueProvider_18;
  public static String RelationValueProvider_19;
  /**
   * RelationValueProvider_019 and _020 are distinct from _19 and _20 declared nearby. The leading
   * zero is part of the key string, so entries RelationValueProvider_19=... and
   * RelationValueProvider_019=... fill two different fields, and dropping the zero when editing
   * the file would silently move text to the other field.
   */
  public static String RelationValueProvider_019;
  public static String RelationValueProvider_2;

  public static String RelationValueProvider_20;
  public static String RelationValueProvider_020;
  public static String RelationValueProvider_21;

  public static String RelationValueProvider_22;
  public static String RelationValueProvider_23;
  public static String RelationValueProvider_24;
  public static String RelationValueProvider_25;

  public static String RelationValueProvider_26;
  public static String RelationValueProvider_27;

  public static String RelationValueProvider_28;
  public static String RelationValueProvider_29;

  public static String RelationValueProvider_3;

  public static String RelationValueProvider_30;
  public static String RelationValueProvider_4;
  public static String RelationValueProvider_5;
  public static String RelationValueProvider_6;
  public static String RelationValueProvider_7;
  public static String RelationValueProvider_8;
  public static String RelationValueProvider_9;
  public static String RemoteProjectLabelProvider_2;
  public static String RemoveConstantAction_0;
  public static String RemoveConstantAction_1;
  public static String RemovePropertyAction_0;
  public static String RemovePropertyAction_1;
  public static String RemovePropertyAction_2;
  public static String RemovePropertyAction_3;
  public static String RemovePropertyAction_4;
  public static String RemoveRelationAction_0;
  public static String RemoveRelationAction_1;
  public static String RemoveRelationAction_2;
  public static String RemoveRestrictionAction_0;
  public static String RemoveRestrictionAction_1;
  public static String RemoveTypeFromFilterAction_0;
  public static String RemoveValueDecideAction_0;
  public static String RemoveValueDecideAction_1;
  public static String RenameDialog_0;
  public static String RenameDialog_2;
  public static String RenameDialog_3;
  public static String RequestsProviderResolutionGenerator_0;
  public static String RequestsProviderResolutionGenerator_1;
  public static String RequiredForResolutionGenerator_0;
  public static String RequiredForResolutionGenerator_1;
  public static String RequiresAllResolutionGenerator_0;
  public static String RequiresAllResolutionGenerator_1;
  public static String RequiresResolutionGenerator_0;
  public static String RequiresResolutionGenerator_1;
  public static String RestrictedItem_0;
  public static String RestrictionAcquireLabelProvider_0;
  public static String RestrictionAcquireLabelProvider_1;

  public static String RestrictionAcquireLabelProvider_10;
  public static String RestrictionAcquireLabelProvider_11;
  public static String RestrictionAcquireLabelProvider_12;

  public static String RestrictionAcquireLabelProvider_13;
  public static String RestrictionAcquireLabelProvider_14;
  public static String RestrictionAcquireLabelProvider_15;
  public static String RestrictionAcquireLabelProvider_16;
  public static String RestrictionAcquireLabelProvider_17;
  public static String RestrictionAcquireLabelProvider_2;
  public static String RestrictionAcquireLabelProvider_24;
  public static String RestrictionAcquireLabelProvider_3;

  public static String RestrictionAcquireLabelProvider_4;
  public static String RestrictionAcquireLabelProvider_5;

  public static String RestrictionAcquireLabelProvider_6;
  public static String RestrictionAcquireLabelProvider_7;
  public static String RestrictionAcquireLabelProvider_8;
  public static String RestrictionAcquireLabelProvider_9;
  public static String RestrictionDefaultCellEditorAdapter_2;
  public static String RestrictionDefaultCellEditorAdapter_3;
  public static String RestrictionDialog_0;
  public static String RestrictionDialog_1;
  public static String RestrictionDialog_2;
  public static String RestrictionFailedResolutionGenerator_0;
  public static String RestrictionGeneralPane_code;
  public static String RestrictionGeneralPane_language;
  public static String RestrictionGeneralPane_name;
  public static String RestrictionGeneralPane_uID;
  public static String RestrictionsTableViewer_2;
  public static String RestrictionsTableViewer_3;
  /**
   * ResultDeltaContentActions has numbers 1 to 11 with no 0. Where a caller chooses between
   * related fields with a condition, each branch must name the exact field, because the loader
   * provides no list or map view of a group.
   */
  public static String ResultDeltaContentActions_1;
  public static String ResultDeltaContentActions_10;
  public static String ResultDeltaContentActions_11;
  public static String ResultDeltaContentActions_2;
  public static String ResultDeltaContentActions_3;
  public static String ResultDeltaContentActions_4;

  public static String ResultDeltaContentActions_5;
  public static String ResultDeltaContentActions_6;
  public static String ResultDeltaContentActions_7;
  public static String ResultDeltaContentActions_8;

  public static String ResultDeltaContentActions_9;
  public static String ResultDeltaModeSubMenu_0;
  public static String ResultDeltaModeSubMenu_1;

  public static String ResultDeltaModeSubMenu_2;
  public static String ResultDeltaModeSubMenu_3;
  public static String ResultDeltaModeSubMenu_4;

  public static String ResultDeltaModeSubMenu_5;
  public static String ResultDeltaModeSubMenu_6;
  public static String ResultDeltaModeSubMenu_7;

  public static String ResultElementTooltipLabelProvider_0;
  public static String ResultView_0;
  public static String SaveResultActionDelegate_0;
  public static String SaveResultActionDelegate_1;
  public static String SaveResultActionDelegate_2;
  public static String SaveResultActionDelegate_3;
  public static String SaveResultActionDelegate_4;
  public static String SaveResultActionDelegate_8;
  public static String SaveResultActionDelegate_9;
  public static String SelectAttributeSetActions_0;
  /**
   * SelectionCheckingPage is one of the largest numbered groups here, with _21 through _80 plus a
   * few word suffixes. The numbers skip freely (60, 62, 64, 66, 72, 73, 76, 77 are absent), so
   * searching for a field by name is more reliable than counting.
   */
  public static String SelectionCheckingPage_21;
  public static String SelectionCheckingPage_22;
  public static String SelectionCheckingPage_23;
  public static String SelectionCheckingPage_24;
  public static String SelectionCheckingPage_25;
  public static String SelectionCheckingPage_26;
  public static String SelectionCheckingPage_27;
  public static String SelectionCheckingPage_28;
  public static String SelectionCheckingPage_29;
  public static String SelectionCheckingPage_30;
  public static String SelectionCheckingPage_31;
  public static String SelectionCheckingPage_32;
  public static String SelectionCheckingPage_33;
  public static String SelectionCheckingPage_34;
  public static String SelectionCheckingPage_35;
  public static String SelectionCheckingPage_36;
  public static String SelectionCheckingPage_37;
  public static String SelectionCheckingPage_38;
  public static String SelectionCheckingPage_39;
  public static String SelectionCheckingPage_40;
  public static String SelectionCheckingPage_41;
  public static String SelectionCheckingPage_42;
  public static String SelectionCheckingPage_43;
  public static String SelectionCheckingPage_44;
  public static String SelectionCheckingPage_45;
  public static String SelectionCheckingPage_46;
  public static String SelectionCheckingPage_47;
  public static String SelectionCheckingPage_48;
  public static String SelectionCheckingPage_49;
  public static String SelectionCheckingPage_50;
  public static String SelectionCheckingPage_51;
  public static String SelectionCheckingPage_52;
  public static String SelectionCheckingPage_53;
  public static String SelectionCheckingPage_54;
  public static String SelectionCheckingPage_55;
  public static String SelectionCheckingPage_56;
  public static String SelectionCheckingPage_57;
  public static String SelectionCheckingPage_58;
  public static String SelectionCheckingPage_59;
  public static String SelectionCheckingPage_61;
  public static String SelectionCheckingPage_63;
  public static String SelectionCheckingPage_65;
  public static String SelectionCheckingPage_67;
  public static String SelectionCheckingPage_68;
  public static String SelectionCheckingPage_69;
  public static String SelectionCheckingPage_70;
  public static String SelectionCheckingPage_71;
  public static String SelectionCheckingPage_74;
  public static String SelectionCheckingPage_75;
  public static String SelectionCheckingPage_78;
  public static String SelectionCheckingPage_79;
  public static String SelectionCheckingPage_80;
  /**
   * _defaultLangCombo and _defaultLangComboTooltip differ only by a trailing word. The loader
   * matches whole names, so one key cannot fill both. Each needs its own entry, even if the texts
   * are close.
   */
  public static String SelectionCheckingPage_defaultLangCombo;
  public static String SelectionCheckingPage_defaultLangComboTooltip;
  public static String SelectionCheckingPage_langGroup;
  public static String SelectionCommentPane_0;
  public static String SelectionCommentPane_1;
  public static String SelectionMergeAction_0;
  public static String SelectionMergeAction_1;
  public static String SelectionMergeAction_2;
  public static String ServerExpirationWarningDialog_0;
  public static String ServerExpirationWarningDialog_1;
  public static String ServerProjectHandler_1;
  public static String ServerProjectHandler_11;
  public static String ServerProjectHandler_12;
  public static String ServerProjectHandler_13;
  public static String ServerProjectHandler_15;
  public static String ServerProjectHandler_16;
  public static String ServerProjectHandler_2;
  public static String ServerProjectHandler_3;
  public static String ServerProjectHandler_4;
  public static String ServerProjectHandler_5;
  public static String ServerProjectHandler_6;
  public static String ServerVersionMismatchDialog_1;
  public static String ServerVersionMismatchDialog_2;
  public static String ServerVersionMismatchDialog_3;
  public static String SessionPropertiesInitializer_18;
  public static String SessionPropertiesInitializer_19;
  public static String SessionPropertiesInitializer_20;
  public static String SessionPropertiesInitializer_21;
  public static String SessionPropertiesInitializer_5;
  public static String SessionPropertiesInitializer_6;
  public static String SessionPropertiesInitializer_7;
  public static String SessionPropertiesInitializer_8;
  public static String SetAttributeFilter_1;
  public static String SetDefaultAction_0;
  public static String SetElementAsRootAction_0;
  public static String SetTypeAsRootAction_0;
  public static String SharedProviderResolutionGenerator_0;
  public static String SharedProviderResolutionGenerator_1;
  public static String ShowQuickOutlineHandler_QuickOutline;
  public static String SkipAttrListEditor_2;
  public static String SkipAttrListEditor_3;
  public static String SupportsResolutionGenerator_0;
  public static String SupportsResolutionGenerator_1;
  public static String SwitchCPButtonAction_1;
  public static String SwitchCPButtonAction_2;
  public static String SwitchSortOrderAction_0;
  public static String SwitchTableTreeButtonAction_1;
  public static String SwitchTableTreeButtonAction_2;
  public static String SwitchToTableAction_0;
  public static String SwitchToTreeAction_0;
  public static String SyncModelChecker_0;
  public static String SyncModelChecker_1;
  public static String SyncRunner_0;
  public static String SyncTransform_10;
  public static String SyncTransform_11;
  public static String SyncTransform_12;

  public static String SyncTransform_13;

  public static String SyncTransform_7;

  public static String SyncTransform_8;
  /**
   * Text for authentication or server dialogs is loaded the same way as any other string here. The
   * fields hold only wording from the bundle; no credentials or settings pass through this class.
   */
  public static String SystemAuthenticator_17;
  public static String SystemAuthenticator_18;
  public static String TableCellEditor_0;
  public static String TableLayoutLableProvider_0;
  public static String TableLayoutLableProvider_1;
  public static String TableLayoutModifyAdapter_0;
  public static String TableLayoutModifyAdapter_1;
  public static String TableTreePage_0;
  public static String TableTreeViewer_1;

  public static String TargetViewer_editButton;
  public static String TransformationConfigListFilePane_0;

  public static String TransformationConfigListFilePane_1;

  public static String TransformationConfigListFilePane_3;
  public static String TransformationConfigurationPane_0;
  public static String TransformationConfigurationPane_1;
  public static String TransformationConfigurationPane_2;
  public static String TransformationConfigurationPane_3;

  public static String TransformationPathTooltipLabelProvider_0;
  public static String TransformationPathTooltipLabelProvider_1;
  public static String TransformationPathTooltipLabelProvider_2;
  public static String TransformationPathTooltipLabelProvider_3;
  public static String TransformationPathValidator_0;
  public static String TransformationPathValidator_1;
  public static String TransformationPathValidator_2;
  public static String TransformationPathValidator_3;
  public static String TransformationPathValidator_4;
  public static String TransformationRunner_0;

  public static String TransformationRunner_1;
  public static String TreeCellEditor_0;
  public static String TreeCellEditor_1;
  public static String TreeCollapseAction_0;
  public static String TreeCollapseAction_1;
  public static String TreeCollapseAction_2;
  public static String TreeExpandAction_0;
  public static String TreeExpandAction_1;
  public static String TreeExpandAction_2;
  public static String TreeExpandAction_3;
  public static String TreeExpandAction_4;
  public static String TreeExpandAction_6;
  public static String TreeItemSelectionPane_0;
  public static String TreeItemSelectionPane_1;
  public static String TreeItemSelectionPane_2;
  public static String TreeItemSelectionPane_3;
  public static String TreeItemSelectionPane_4;
  public static String TreeItemSelectionPane_5;
  public static String TreeItemSelectionPane_6;
  public static String TreeItemSelectionPane_7;
  /**
   * TreeLayoutAction_change, TreeLayoutApplier_actionDefault and the TreeLayoutManager and
   * TreeLayoutModifyAdapter fields use word suffixes. The TreeLayoutElement and TreeLayouterAction
   * groups next to them use numbers. Both kinds load identically, and the distinct prefixes keep
   * them from colliding.
   */
  public static String TreeLayoutAction_change;
  public static String TreeLayoutApplier_actionDefault;
  public static String TreeLayoutApplier_menuTreeLayout;
  public static String TreeLayoutElement_0;
  public static String TreeLayoutElement_1;
  public static String TreeLayoutElement_2;
  public static String TreeLayoutElement_8;
  public static String TreeLayoutElement_9;
  public static String TreeLayouterAction_0;
  public static String TreeLayouterAction_1;
  public static String TreeLayouterAction_2;
  public static String TreeLayouterAction_3;
  public static String TreeLayouterAction_4;
  public static String TreeLayoutLabelProvider_0;
  public static String TreeLayoutLabelProvider_1;
  public static String TreeLayoutManager_defaultLayoutName;
  public static String TreeLayoutModifyAdapter_renameDlgMessage;
  public static String TreeLayoutModifyAdapter_renameDlgTitle;
  /**
   * The TreePropertiesDialog suffixes end in digits without an underscore (showConstr1, showRel2).
   * The key therefore ends in the digit with no separator, such as TreePropertiesDialog_showRel2,
   * and an underscore before the digit would not match.
   */
  public static String TreePropertiesDialog_showConstr1;
  public static String TreePropertiesDialog_showConstr2;
  public static String TreePropertiesDialog_showInherProp1;
  public static String TreePropertiesDialog_showInherProp2;
  public static String TreePropertiesDialog_showProp1;
  public static String TreePropertiesDialog_showProp2;
  public static String TreePropertiesDialog_showRel2;
  public static String TreePropertiesDialog_showRela;
  public static String TreePropertiesDialog_showRestr1;
  public static String TreePropertiesDialog_showRestr2;
  public static String UICoreWatchDog_3;
  public static String UICoreWatchDog_4;
  public static String UIModeling_0;
  public static String UIModeling_1;
  public static String UIModeling_2;
  public static String UiPlugin_0;
  public static String UndoAction_0;
  public static String UndoAction_1;
  public static String UndoAction_2;
  public static String UndoAction_7;

  public static String UndoAction_8;
  public static String UniqueNameSelectionChangeValidator_0;
  public static String UnselectedAction_0;
  public static String UnselectedAction_1;
  public static String URLInputDialog_0;
  public static String URLInputDialog_1;
  public static String URLInputDialog_2;
  public static String URLInputDialog_3;
  public static String URLInputDialog_4;
  public static String URLInputDialog_5;
  public static String UserMessageServerRequestHandler_16;
  public static String UserMessageServerRequestHandler_20;
  public static String UserMessageServerRequestHandler_22;
  public static String UserMessageServerRequestHandler_23;
  public static String UserMessageServerRequestHandler_25;
  public static String UserSelection_0;
  public static String UserSelection_1;
  public static String ValueDefaultCellEditorAdapter_1;
  public static String ValueDefaultCellEditorAdapter_2;
  public static String ValueFeatureCellEditorAdapter_2;
  public static String ValueFeatureCellEditorAdapter_3;
  public static String ValueGeneralPane_type;
  public static String ValueGeneralPane_uID;
  public static String ValueGeneralPane_value;
  /**
   * Suffixes _List and _Set appear in pairs such as _areaMessage_List and _areaMessage_Set. They
   * are two unrelated fields to the loader; code choosing between them must pick the field itself,
   * for example by testing which kind of container it is editing.
   */
  public static String VariantContainerEditorDialog_areaMessage_List;
  public static String VariantContainerEditorDialog_areaMessage_Set;
  public static String VariantContainerEditorDialog_areaTitle;
  public static String VariantContainerEditorDialog_errEqualValues;
  public static String VariantContainerEditorDialog_shellTitle;
  public static String VariantContainerEditorDialog_specify_List;
  public static String VariantContainerEditorDialog_specify_Set;
  public static String VariantInheritModelPropertyPane_0;
  public static String VariantInheritModelPropertyPane_1;
  public static String VariantInheritModelPropertyPane_10;
  public static String VariantInheritModelPropertyPane_11;
  public static String VariantInheritModelPropertyPane_12;

  public static String VariantInheritModelPropertyPane_13;
  public static String VariantInheritModelPropertyPane_14;

  public static String VariantInheritModelPropertyPane_18;

  public static String VariantInheritModelPropertyPane_2;
  public static String VariantInheritModelPropertyPane_20;
  public static String VariantInheritModelPropertyPane_21;
  public static String VariantInheritModelPropertyPane_22;

  public static String VariantInheritModelPropertyPane_3;
  public static String VariantInheritModelPropertyPane_4;
  public static String VariantInheritModelPropertyPane_5;
  public static String VariantInheritModelPropertyPane_6;
  public static String VariantInheritModelPropertyPane_7;
  public static String VariantInheritModelPropertyPane_8;
  public static String VariantInheritModelPropertyPane_9;
  public static String VariantInheritModelWizardPage_1;
  public static String VariantLinkAddListener_0;
  public static String VariantLinkAddListener_1;

  public static String VariantLinkAddListener_2;
  public static String VariantLinkAddListener_3;
  public static String VariantModelChoiceAdapter_1;
  public static String VariantModelChoiceAdapter_2;
  public static String VariantModelChoiceAdapter_3;
  public static String VariantModelChoiceUpdater_1;
  public static String VariantModelChoiceUpdater_3;
  public static String VariantModelChoiceUpdater_4;
  public static String VariantModelChoiceUpdater_5;
  public static String VariantModelEditor_0;
  public static String VariantModelEditor_1;
  public static String VariantModelEditor_11;
  public static String VariantModelEditor_12;
  public static String VariantModelEditor_17;
  public static String VariantModelEditor_18;
  public static String VariantModelEditor_19;
  public static String VariantModelEditor_2;
  public static String VariantModelEditor_20;
  public static String VariantModelEditor_3;
  public static String VariantModelEditor_4;
  public static String VariantModelEditor_5;
  public static String VariantModelEditor_6;
  public static String VariantModelEditor_7;
  public static String VariantModelEditor_newMenu;
  public static String VariantModelEditorActionContributor_0;
  public static String VariantModelEditorBase_1;
  public static String VariantModelEditorBase_2;
  /**
   * VariantModelEditorBase_10 and _11 are declared after _2, unlike the sorted order elsewhere.
   * Because NLS finds fields by reflection and name, declaration order never affects which text
   * lands in which field.
   */
  public static String VariantModelEditorBase_10;
  public static String VariantModelEditorBase_11;
  public static String VariantModelGenericWizardPage_1;
  public static String VariantModelGenericWizardPage_12;
  public static String VariantModelGenericWizardPage_2;

  public static String VariantModelGenericWizardPage_3;
  public static String VariantModelGenericWizardPage_4;
  public static String VariantModelGenericWizardPage_5;

  public static String VariantModelGenericWizardPage_6;
  public static String VariantModelGenericWizardPage_7;

  public static String VariantModelGenericWizardPage_9;
  public static String VariantResourcePane_errorTitle;
  public static String VariantSelectionManager_7;
  public static String VariationTypeCellEditorAdapter_0;
  public static String VariationTypeCellEditorAdapter_1;
  public static String VDMFilterPane_1;
  public static String VDMFilterPane_2;
  public static String VDMSelectionWizard_0;
  public static String VDMSelectionWizard_1;
  public static String VDMSelectionWizardPage_1;

  public static String VDMSelectionWizardPage_2;

  public static String VDMSelectionWizardPage_3;
  public static String VDMSelectionWizardPage_4;

  public static String VisualisationPage_0;
  public static String VisualisationPage_1;
  public static String VisualisationPage_15;

  public static String VisualisationPage_16;
  public static String VisualisationPage_17;
  public static String VisualisationPage_18;
  public static String VisualisationPage_19;
  public static String VisualisationPage_20;
  public static String VisualisationPage_21;
  public static String VisualisationPage_22;
  public static String VisualisationPage_23;
  public static String VisualisationPage_24;
  public static String VisualisationPage_25;
  public static String VisualisationPage_26;
  public static String VisualisationPage_27;
  public static String VisualisationPage_30;
  public static String VisualisationPage_32;
  public static String VisualisationPage_34;
  public static String VisualisationPage_36;
  public static String VisualisationPage_38;
  public static String VisualisationPage_40;
  public static String VisualisationPage_41;
  public static String VisualisationPage_42;
  public static String VisualisationPage_43;
  public static String VisualisationPage_45;
  public static String VisualisationView_1;

  /**
   * Fields with the VFL_ prefix contain a second underscore, as in VFL_UserSelection_0. The whole
   * identifier is still one key, so the properties file needs VFL_UserSelection_0 as written.
   * UserSelection_0 declared above is a separate field with its own entry.
   */
  public static String VFL_Tooltips_0;
  public static String VFL_UserSelection_0;
  public static String VFL_InheritedSelection_0;
  public static String VFL_MappedSelection_0;
  public static String VFL_ImplicitSelection_0;
  public static String VFL_AutoResolvedSelection_0;
  public static String VFL_UnselectedAction_0;
  public static String VFL_SelectedAction_0;
  public static String VFL_NonselectableAction_0;
  public static String VFL_ExcludedSelection_0;

  /**
   * The VariableElementPane and VariableElementWizardPage fields close the list, separated by
   * blank lines. They are filled by the same single static initializer, which sits after all
   * declarations. The Java language requires static initializers to run in textual order, so
   * placing the call last ensures no field initializer below it could run afterwards and undo a
   * loaded value.
   */
  public static String VariableElementPane_errorAttributeRequired;

  public static String VariableElementPane_errorUniqueName;

  public static String VariableElementPane_groupAttributes;

  public static String VariableElementPane_groupGeneric;

  public static String VariableElementPane_labelUniqueName;

  public static String VariableElementPane_labelVisibleName;

  /**
   * VariableElementPane_labelWithColon and _textButtonThreeDots are ordinary text keys. Whatever
   * characters the file gives them are used as is, so punctuation a screen expects must be present
   * in each locale's entry.
   */
  public static String VariableElementPane_labelWithColon;

  public static String VariableElementPane_statusValidating;

  public static String VariableElementPane_textButtonInherit;

  public static String VariableElementPane_textButtonThreeDots;

  public static String VariableElementWizardPage_areaTitle;

  public static String VariableElementWizardPage_message;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * The private constructor blocks instantiation from outside. All state is in static fields set
   * by the initializer, so an instance would add nothing, and callers always go through
   * Messages.FieldName.
   */
  private Messages() {
  }
}
