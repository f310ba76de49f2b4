/*
 * Defines the shared string keys of the model layer: element classes and types, relation kinds,
 * property value types, reserved property names, model type tags, selection kinds and a few
 * defaults. No behaviour lives here. ModelCreator in this document matches incoming type strings
 * against FM_TYPE, CCFM_TYPE and VDM_TYPE, and builds head and root-element properties from the
 * name, type and default constants. Several constants in different groups share one value, and
 * every comparison of these strings is case-sensitive. Apart from ATTRIBUTES_MODEL_AUTHOR_DEFAULT
 * and the array and set fields, each value is a compile-time constant that compiled callers hold
 * inlined, so changing one means recompiling those callers.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.jsClass;
import com.ps.jsField;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * As interface members, all fields are implicitly public, static and final, including the ones
 * declared without public, and the interface carries no per-instance state.
 */
@jsClass
public interface ModelConstants {

	/* constants for model data */
	
	/* top-level element types */
	public final static String CONSTANT_TYPE = "ps:constant"; //$NON-NLS-1$
	public final static String CALCULATE_TYPE = "ps:calculate"; //$NON-NLS-1$
	public final static String CONFIGSPACE_TYPE = "ps:configspace"; //$NON-NLS-1$

	/* element's relations */
	public final static @jsField String RELATION_TYPE_CLASS = "ps:relation"; //$NON-NLS-1$
	/**
	 * Holds the same string as CHILDREN_TYPE, so code that receives ps:children cannot tell from
	 * the string alone whether a relation class or a relation type was meant.
	 */
	public final static @jsField String CHILDREN_CLASS = "ps:children"; //$NON-NLS-1$
	public final static @jsField String PARENTS_CLASS = "ps:parents"; //$NON-NLS-1$
	public final static @jsField String DEPENDENCIES_CLASS = "ps:dependencies"; //$NON-NLS-1$
	public final static @jsField String SELECTIONS_CLASS = "ps:selections"; //$NON-NLS-1$
	/**
	 * Same value as REFERENCES_TYPE. Two such constants can never both be case labels of one
	 * switch on a String, because the labels would be duplicates.
	 */
	public final static @jsField String REFERENCES_CLASS = "ps:references"; //$NON-NLS-1$

	/* element relation types */
	public final static @jsField String ANY_TYPE = "*"; //$NON-NLS-1$
	public final static @jsField String MANDATORY_TYPE = "ps:mandatory"; //$NON-NLS-1$
	public final static @jsField String ALTERNATIVE_TYPE = "ps:alternative"; //$NON-NLS-1$
	public final static @jsField String OPTIONAL_TYPE = "ps:optional"; //$NON-NLS-1$
	public final static @jsField String OR_TYPE = "ps:or"; //$NON-NLS-1$

	/**
	 * Equal to CHILDREN_CLASS. An equals test against either constant matches both.
	 */
	public final static @jsField String CHILDREN_TYPE = "ps:children"; //$NON-NLS-1$
	/**
	 * The singular ps:parent differs from PARENTS_CLASS (ps:parents) by one trailing character, so
	 * the two must not be swapped in lookups.
	 */
	public final static @jsField String PARENT_TYPE = "ps:parent"; //$NON-NLS-1$

	public final static @jsField String REFERENCES_TYPE = "ps:references"; //$NON-NLS-1$
	public final static @jsField String REFERENCED_BY_TYPE = "ps:referencedBy"; //$NON-NLS-1$
	
	public final static @jsField String REQUIRES_TYPE = "ps:requires"; //$NON-NLS-1$
	public final static @jsField String REQUIRES_ALL_TYPE = "ps:requiresAll"; //$NON-NLS-1$
	public final static @jsField String CONFLICTS_TYPE = "ps:conflicts"; //$NON-NLS-1$
	public final static @jsField String CONFLICTS_ANY_TYPE = "ps:conflictsAny"; //$NON-NLS-1$
	public final static @jsField String RECOMMENDS_TYPE = "ps:recommends"; //$NON-NLS-1$
	public final static @jsField String RECOMMENDS_ALL_TYPE = "ps:recommendsAll"; //$NON-NLS-1$
	public final static @jsField String DISCOURAGED_TYPE = "ps:discourages"; //$NON-NLS-1$
	public final static @jsField String DISCOURAGES_ANY_TYPE = "ps:discouragesAny"; //$NON-NLS-1$
	public final static @jsField String COND_REQUIRES_TYPE = "ps:conditionalRequires"; //$NON-NLS-1$

	public final static @jsField String INFLUENCES_TYPE = "ps:influences"; //$NON-NLS-1$
	public final static @jsField String REQUIRED_FOR_TYPE = "ps:requiredFor"; //$NON-NLS-1$
	public final static @jsField String RECOMMENDED_FOR_TYPE = "ps:recommendedFor"; //$NON-NLS-1$
	public final static @jsField String REQUIRED_FOR_ALL_TYPE = "ps:requiredForAll"; //$NON-NLS-1$
	public final static @jsField String RECOMMENDED_FOR_ALL_TYPE = "ps:recommendedForAll"; //$NON-NLS-1$

	public final static @jsField String PROVIDES_TYPE = "ps:provides"; //$NON-NLS-1$
	public final static @jsField String SUPPORTS_TYPE = "ps:supports"; //$NON-NLS-1$
	public final static @jsField String INSTANCE_OF_TYPE = "ps:instanceOf"; //$NON-NLS-1$

	public final static @jsField String DEFAULT_PROVIDER_TYPE = "ps:defaultProvider"; //$NON-NLS-1$
	public final static @jsField String EXPANSION_PROVIDER_TYPE = "ps:expansionProvider"; //$NON-NLS-1$
	public final static @jsField String EXCLUSIVE_PROVIDER_TYPE = "ps:exclusiveProvider"; //$NON-NLS-1$
	public final static @jsField String REQUESTS_PROVIDER_TYPE = "ps:requestsProvider"; //$NON-NLS-1$
	public final static @jsField String SHARED_PROVIDER_TYPE = "ps:sharedProvider"; //$NON-NLS-1$

	public final static @jsField String SELECTED_TYPE = "ps:selected"; //$NON-NLS-1$
	public final static @jsField String UNSELECTED_TYPE = "ps:unselected"; //$NON-NLS-1$
	
	public final static @jsField String EXCLUDED_TYPE = "ps:excluded"; //$NON-NLS-1$
	public final static @jsField String NONSELECTABLE_TYPE = "ps:nonselectable"; //$NON-NLS-1$


	/* element and property descriptions */
	public final static @jsField String STD_DESC_MIMETYPE = "text/plain"; //$NON-NLS-1$
	public final static @jsField String STD_DESC_ENCODING = "utf-8"; //$NON-NLS-1$
	/**
	 * Same value as STD_DESC_MIMETYPE, text/plain, so a description typed with either constant is
	 * indistinguishable by its MIME string.
	 */
	public final static @jsField String TEXT_DESC_MIMETYPE = "text/plain"; //$NON-NLS-1$
	/**
	 * createModelProperties stores this value as the constant of the ps:DescriptionType head
	 * property of every model it builds with a head.
	 */
	public final static @jsField String HTML_DESC_MIMETYPE = "text/html"; //$NON-NLS-1$

	/* feature and component classes */
	public final static @jsField String ROOT_ELEMENT_CLASS = "ps:family"; //$NON-NLS-1$
	/**
	 * Shares ps:component with ELEMENT_COMPONENT_TYPE.
	 */
	public final static @jsField String COMPONENT_CLASS = "ps:component"; //$NON-NLS-1$
	public final static @jsField String PART_CLASS = "ps:part"; //$NON-NLS-1$
	public final static @jsField String SOURCE_CLASS = "ps:source"; //$NON-NLS-1$
	/**
	 * ModelCreator uses this as both the class and the type of the root element of FM_TYPE models.
	 * The same string is also ELEMENT_FEATURE_TYPE and ATTRIBUTES_FEATURE_TYPE.
	 */
	public final static @jsField String FEATURE_CLASS = "ps:feature"; //$NON-NLS-1$
	public final static @jsField String SELECTION_CLASS = "ps:selection"; //$NON-NLS-1$
	public final static @jsField String REFERENCE_CLASS = "ps:reference"; //$NON-NLS-1$
	public final static @jsField String VDM_LINK_ELEMENT_CLASS = "ps:linkelement"; //$NON-NLS-1$

	/* element types */
	public final static @jsField String ELEMENT_COMPONENT_TYPE = "ps:component"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_VARIABLE_TYPE = "ps:variable"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_CLASS_TYPE = "ps:class"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_CLASSALIAS_TYPE = "ps:classalias"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_ASPECT_TYPE = "ps:aspect"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FLAG_TYPE = "ps:flag"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_OBJECT_TYPE = "ps:object"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_LINK_TYPE = "ps:link"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_OPERATOR_TYPE = "ps:operator"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FEATURE_TYPE = "ps:feature"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FUNCTION_TYPE = "ps:function"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FUNCTIONIMPL_VARIABLE_TYPE = "ps:functionimpl"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_VALUE_TYPE = "ps:value"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_DIR_TYPE = "ps:dir"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FILE_TYPE = "ps:file"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_CLASSALIASFILE_TYPE = "ps:classaliasfile"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_FLAGFILE_TYPE = "ps:flagfile"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_MAKEFILE_TYPE = "ps:makefile"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_SYMLINK_TYPE = "ps:symlink"; //$NON-NLS-1$
	public final static @jsField String ELEMENTREF_TYPE = "ps:elementref"; //$NON-NLS-1$
	public final static @jsField String SUBTREEREF_TYPE = "ps:subtreeref"; //$NON-NLS-1$
	/**
	 * Same value as PROJECT_TYPE in the link type group.
	 */
	public final static @jsField String ELEMENT_PROJECT_TYPE = "ps:project"; //$NON-NLS-1$
	public final static String ELEMENT_REMOTE_DIR_TYPE = "psprj:dir"; //$NON-NLS-1$
	public final static String ELEMENT_REMOTE_MODEL_TYPE = "psprj:model"; //$NON-NLS-1$
	public final static String ELEMENT_REMOTE_CONFIGSPACE_TYPE = "psprj:configspace"; //$NON-NLS-1$

	/* default element state */
	public final static @jsField String ELEMENT_DEFAULT_UNSPECIFIED = ""; //$NON-NLS-1$
	/**
	 * createRootElement gives every root element it builds this default state.
	 */
	public final static @jsField String ELEMENT_DEFAULT_ON = "on"; //$NON-NLS-1$
	public final static @jsField String ELEMENT_DEFAULT_OFF = "off"; //$NON-NLS-1$

	/* constraint languages */
	public final static @jsField String PROLOG_LANGUAGE_TYPE = "ps:prolog"; //$NON-NLS-1$
	public final static @jsField String SIMPLE_CONSTRAINT_LANGUAGE = "ps:pvscl"; //$NON-NLS-1$
	
	/* property value types */
	public final static @jsField String ATTRIBUTES_STRING_TYPE = "ps:string"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_PATH_TYPE = "ps:path"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_DIRECTORY_TYPE = "ps:directory"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_INTEGER_TYPE = "ps:integer"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_FLOAT_TYPE = "ps:float"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_BOOLEAN_TYPE = "ps:boolean"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_URL_TYPE = "ps:url"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_HTML_TYPE = "ps:html"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_FEATURE_TYPE = "ps:feature"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_ELEMENT_TYPE = "ps:element"; //$NON-NLS-1$
	/**
	 * Type of the ps:created head property and of the root element's ps:Created and ps:Changed
	 * properties. The values come from XMLDateFormat.formatDateTimeWithMilli.
	 */
	public final static @jsField String ATTRIBUTES_DATETIME_TYPE = "ps:datetime"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_DATE_TYPE = "ps:date"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_TIME_TYPE = "ps:time"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_FILETYPE_TYPE = "ps:filetype"; //$NON-NLS-1$
	/**
	 * Type of the ps:DescriptionType head property. Its constant holds a MIME string such as
	 * HTML_DESC_MIMETYPE.
	 */
	public final static @jsField String ATTRIBUTES_MIMETYPE_TYPE = "ps:mimetype"; //$NON-NLS-1$
	/**
	 * Same string as ATTRIBUTES_CS_VARIATION_TYPE_NAME, so a value type and a variable name both
	 * read ps:variationtype.
	 */
	public final static @jsField String ATTRIBUTES_VARIATIONTYPE_TYPE = "ps:variationtype"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_TYPE_CLASS = "ps:attribute"; //$NON-NLS-1$

	/* variant selector and variant bound properties */
	public final static @jsField String ATTRIBUTES_VARIANT_SELECTOR_NAME = "ps:selector"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_VARIANT_BOUND_SELECTION = "ps:bound"; //$NON-NLS-1$

	/* controlled property names */
	public final static @jsField String ATTRIBUTES_MODEL_NAME_NAME = "ps:name"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_MODEL_AUTHOR_NAME = "ps:author"; //$NON-NLS-1$
	/**
	 * createModelProperties fills this property with ATTRIBUTES_MODEL_VERSION_DEFAULT (1.0), not
	 * with CURRENT_MODEL_VERSION.
	 */
	public final static @jsField String ATTRIBUTES_MODEL_VERSION_NAME = "ps:version"; //$NON-NLS-1$
	/**
	 * The head name uses a lowercase c (ps:created), while the root element runtime property
	 * CREATED_PROPERTY_NAME is ps:Created. Because comparisons are case-sensitive, the two never
	 * match each other, and RUNTIME_PROPERTY_SET contains only the capitalised one.
	 */
	public final static @jsField String ATTRIBUTES_MODEL_CREATED_NAME = "ps:created"; //$NON-NLS-1$
	/**
	 * Name of the head property that records the MIME type of model descriptions. It is the fifth
	 * head property createModelProperties adds, beyond the four in MODEL_HEAD_PROPERTIES.
	 */
	public final static @jsField String ATTRIBUTES_MODEL_DESCRIPTION_TYPE = "ps:DescriptionType"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_MODEL_COMPRESSION_MODE = "ps:compression:mode"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_MODEL_INHERIT_NAME = "ps:inherit"; //$NON-NLS-1$
	
	/* shared property in restrictions */
	public final static @jsField String ATTRIBUTES_RESTRICTION_SHARED_NAME = "ps:shared"; //$NON-NLS-1$
	
	/* default property values */
	public final static @jsField String ATTRIBUTES_MODEL_VERSION_DEFAULT = "1.0"; //$NON-NLS-1$
	/**
	 * Read once from the user.name system property when the interface is initialised; later
	 * changes to that property do not reach it. System.getProperty returns null if the property is
	 * unset, and this value then flows unchanged into the ps:author head property and the root's
	 * ps:Source and ps:ChangedBy constants.
	 */
	public final static @jsField String ATTRIBUTES_MODEL_AUTHOR_DEFAULT = System.getProperty("user.name"); //$NON-NLS-1$
	
	
	/* property container types */
	public final static @jsField String ATTRIBUTES_CONTAINER_LIST = "ps:list"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_CONTAINER_SET = "ps:set"; //$NON-NLS-1$

	/* selection method */
	public final static @jsField String USER_SELECTION = "ps:user"; //$NON-NLS-1$
	public final static @jsField String IMPLICIT_SELECTION = "ps:implicit"; //$NON-NLS-1$
	public final static @jsField String MAPPED_SELECTION = "ps:mapped"; //$NON-NLS-1$
	public final static @jsField String AUTO_SELECTION = "ps:auto"; //$NON-NLS-1$
	public final static @jsField String INHERITED_SELECTION = "ps:inherited"; //$NON-NLS-1$

	/* selection restriction binding */
	public final static @jsField String SELECTION_BOUND_YES = "yes"; //$NON-NLS-1$
	public final static @jsField String SELECTION_BOUND_NO = "no"; //$NON-NLS-1$

	/* model types */
	public final static @jsField String MODEL_TYPECLASS = "ps:model"; //$NON-NLS-1$
	/**
	 * createEmptyModel maps this tag to FeatureModel, and createModel then adds a root element of
	 * FEATURE_CLASS.
	 */
	public final static @jsField String FM_TYPE = "ps:fm"; //$NON-NLS-1$
	/**
	 * Mapped to FamilyModel, whose root element gets ROOT_ELEMENT_CLASS as both its class and its
	 * type.
	 */
	public final static @jsField String CCFM_TYPE = "ps:ccfm"; //$NON-NLS-1$
	/**
	 * Mapped to VariantDescriptionModel. No root element is added, and createVdm fills such a
	 * model with selection and exclusion elements.
	 */
	public final static @jsField String VDM_TYPE = "ps:vdm"; //$NON-NLS-1$
	/**
	 * Only FM_TYPE, CCFM_TYPE and VDM_TYPE are accepted by ModelCreator. Passing this tag,
	 * CFM_TYPE or TYPEMODEL_TYPE makes createEmptyModel throw an INVALID_MODEL_TYPE CoreException.
	 */
	public final static @jsField String CCM_TYPE = "ps:ccm"; //$NON-NLS-1$
	public final static @jsField String CFM_TYPE = "ps:cfm"; //$NON-NLS-1$
	public final static @jsField String TYPEMODEL_TYPE = "ps:typemodel"; //$NON-NLS-1$

	/* link types */
	public final static @jsField String PROJECT_TYPE = "ps:project"; //$NON-NLS-1$
	/**
	 * Shares ps:variant with CONFIGSPACE_VARIANT_SUBLINK_TYPE.
	 */
	public final static @jsField String VARIANT_LINK_TYPE = "ps:variant"; //$NON-NLS-1$
	public final static @jsField String VARIANT_COLLECTION_LINK_TYPE = "ps:variantcollection"; //$NON-NLS-1$
	public final static @jsField String INSTANCE_LINK_TYPE = "ps:instance"; //$NON-NLS-1$

	/* configspace sub-link types */
	public final static @jsField String CONFIGSPACE_VARIANT_SUBLINK_TYPE = "ps:variant"; //$NON-NLS-1$

	/* types and variables related to model instantiation */
	public final static @jsField String VDM_INSTANTIATION_CLASS = "ps:vdmlink"; //$NON-NLS-1$
	public final static @jsField String VDM_INSTANTIATION_TYPE = "ps:instantiation"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_INSTANCE_PARENT_ID_NAME = "ps:instanceparent"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_INSTANCE_ELEMENT_NAME = "ps:instanceelement"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_INSTANCE_ANCHOR_NAME = "ps:instanceanchor"; //$NON-NLS-1$
	
	/* VDM Instantiation - predefined variable names */
	public final static @jsField String ATTRIBUTES_FAMILY_ROOTS_NAME = "ps:familyroots"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_VDM_ID_NAME = "ps:vdmid"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_VDM_PATH_NAME = "ps:vdmpath"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_TRANSFORMATION_NAME = "ps:transformation"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_CS_ID_NAME = "ps:configspaceid"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_CS_PATH_NAME = "ps:configspacepath"; //$NON-NLS-1$
	/**
	 * Same value as ATTRIBUTES_VARIATIONTYPE_TYPE.
	 */
	public final static @jsField String ATTRIBUTES_CS_VARIATION_TYPE_NAME = "ps:variationtype"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_CS_VARIANT_CHOICE_NAME = "ps:variantchoice"; //$NON-NLS-1$

	/* reserved names for pv instances */
	public final static @jsField String ATTRIBUTES_NAME_VARIANT_NAME = "ps:variantname"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_NAME_VARIANT_ID = "ps:variantid"; //$NON-NLS-1$
	public final static @jsField String ATTRIBUTES_NAME_INSTANCE_ID = "ps:instanceid"; //$NON-NLS-1$

	/* model versions */
	public final static @jsField String CURRENT_MODEL_VERSION = "1.5"; //$NON-NLS-1$

	/* supported languages */
	public final static @jsField String LANGUAGE_DE = "de"; //$NON-NLS-1$
	public final static @jsField String LANGUAGE_EN = "en"; //$NON-NLS-1$

	/* ps:Source */
	public final static @jsField String SOURCE_PROPERTY_NAME = "ps:Source"; //$NON-NLS-1$

	/* changed in ... */
	public final static @jsField String CHANGED_PROPERTY_NAME = "ps:Changed"; //$NON-NLS-1$

	/* changed by in ... */
	public final static @jsField String CHANGED_BY_PROPERTY_NAME = "ps:ChangedBy"; //$NON-NLS-1$

	/* created in ... */
	public final static @jsField String CREATED_PROPERTY_NAME = "ps:Created"; //$NON-NLS-1$

	/* runtime properties of elements */
	public final static String RUNTIME_PROPERTIES[] = { //
			SOURCE_PROPERTY_NAME, CHANGED_BY_PROPERTY_NAME,
			CHANGED_PROPERTY_NAME, CREATED_PROPERTY_NAME };

	/* model's HEAD section content */
	final static String MODEL_HEAD_PROPERTIES[] = { //
			ATTRIBUTES_MODEL_AUTHOR_NAME,
			ATTRIBUTES_MODEL_VERSION_NAME,
			ATTRIBUTES_MODEL_NAME_NAME,
			ATTRIBUTES_MODEL_CREATED_NAME
	};

	/**
	 * Built at interface initialisation from RUNTIME_PROPERTIES (ps:Source, ps:ChangedBy,
	 * ps:Changed, ps:Created), so it must stay declared after that array. The HashSet copies the
	 * four names, so later assignments to the array's elements are not reflected here. These are
	 * the four properties createRootElement puts on each root element, although it adds them in a
	 * different order. MODEL_HEAD_PROPERTIES is the matching list for the model head.
	 */
	final static Set<String> RUNTIME_PROPERTY_SET = new HashSet<String>(
			Arrays.asList(RUNTIME_PROPERTIES));
	
	public final static @jsField String MODEL_NAMESPACE = "http://www.pure-systems.com/consul/model"; //$NON-NLS-1$

	/**
	 * Three suffix strings, none with a leading dot. The first is the leading part of the other
	 * two.
	 */
	public static final String[] TYPE_MODEL_EXTENSION = {"typemodel", "typemodel.uml", "typemodel.uml2"}; //$NON-NLS-1$
	
	/* URL protocol for accessing remote files */
	public final static @jsField String URL_PROTOCOL_REMOTE = "pvrm";
	
}
