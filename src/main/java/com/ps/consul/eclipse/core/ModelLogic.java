package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.attributeprovider.ElementClassProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementDescriptionProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementIDProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentIDProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentTypeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentUniqueNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentVisibleNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementTypeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementUniqueNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementVisibleNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.FeatureRangeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.SourceLabelProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;

/**
 * Business logic for model objects.
 */
public class ModelLogic extends ModelLogicBase
{
	/** Empty string. */
	public static final String EMPTY = ""; //$NON-NLS-1$

	/** White character. */
	public static final String WHITE = " "; //$NON-NLS-1$

	/** Element id. */
	public static final IValueProvider ELEMENT_ID_PROVIDER = new ElementIDProvider();
	
	/** Element unique name. */
	public static final IValueProvider ELEMENT_UNIQUE_NAME_PROVIDER = new ElementUniqueNameProvider();
	
	/** Element visible name. */
	public static final IValueProvider ELEMENT_VISIBLE_NAME_PROVIDER = new ElementVisibleNameProvider();
	
	/** Element type. */
	public static final IValueProvider ELEMENT_TYPE_PROVIDER = new ElementTypeProvider();
	
	/** Element variation type provider. */
	public static final VariationTypeProvider ELEMENT_VARIATION_TYPE_PROVIDER = new VariationTypeProvider();
	
	/** Feature range provider. */
	public static final IValueProvider FEATURE_RANGE_PROVIDER = new FeatureRangeProvider();
	
	/** Element parent ID. */
	public static final IValueProvider ELEMENT_PARENT_ID_PROVIDER = new ElementParentIDProvider();

	/** Element parent unique name. */
	public static final IValueProvider ELEMENT_PARENT_UNIQUE_NAME_PROVIDER = new ElementParentUniqueNameProvider();
	
	/** Element parent visible name. */
	public static final IValueProvider ELEMENT_PARENT_VISIBLE_NAME_PROVIDER = new ElementParentVisibleNameProvider();
	
	/** Element parent type. */
	public static final IValueProvider ELEMENT_PARENT_TYPE_PROVIDER = new ElementParentTypeProvider();
	
	/** Element class. */
	public static final IValueProvider ELEMENT_CLASS_PROVIDER = new ElementClassProvider();
	
	/** Element description. */
	public static final IValueProvider ELEMENT_DESCRIPTION_PROVIDER = new ElementDescriptionProvider();
	
	/** Source label. */
	public static final IValueProvider SOURCE_LABEL_PROVIDER = new SourceLabelProvider();
	
	/** Default value. */
	public static final IValueProvider DEFAULT_VALUE_PROVIDER = new ValueProvider();
}
