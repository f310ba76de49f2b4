package com.ps.consul.eclipse.ui.images;

import com.ps.consul.eclipse.ui.UiPlugin;

import java.net.URL;

/**
 * Provides the <code>URL</code>s of images.
 * Implements the <code>IImageProvider</code> interface. 
 */
public class UIImageProvider implements IImageProvider {

	/** symbolic name, that specifies the image. */
	public static final String VARIANTS_LOGO = "VARIANTS_LOGO"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String VARIANTS_WIZ = "VARIANTS_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String CONFIGSPACE_OBJ = "CONFIGSPACE_OBJ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String FM_OBJ = "FM_OBJ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String CCFM_OBJ = "CCFM_OBJ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String VDM_OBJ = "VDM_OBJ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String INVALID_VDM_OBJ = "INVALID_VDM_OBJ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_CONFIGSPACE_WIZ = "NEW_CONFIGSPACE_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_FM_WIZ = "NEW_FM_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_CCFM_WIZ = "NEW_CCFM_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_VDM_WIZ = "NEW_VDM_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_FEATURE_WIZ = "NEW_FEATURE_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_COMPONENT_WIZ = "NEW_COMPONENT_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NEW_PROJECT_WIZ = "NEW_PROJECT_WIZ"; //$NON-NLS-1$

	/** symbolic name, that specifies the image. */
	public static final String FILTER_DIALOG = "FILTER_DIALOG"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String SORT_UP = "SORT_UP"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String SORT_DOWN = "SORT_DOWN"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String SORT_TYPE_UP = "SORT_TYPE_UP"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String SORT_TYPE_DOWN = "SORT_TYPE_DOWN"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String SORT_NO = "SORT_NO"; //$NON-NLS-1$

	/** symbolic name, that specifies the image. */
	public static final String LOCK_IMAGE = "LOCK_IMAGE"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String LOCK_DECOR = "LOCK_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String LOCK_SELECTION_DECOR = "LOCK_SELECTION_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String RESTRICTIONS_IMAGE = "RESTRICTIONS_IMAGE"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String CONSTRAINTS_IMAGE = "CONSTRAINTS_IMAGE"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String INHERITABLE_IMAGE = "INHERITABLE_IMAGE"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String ATTRIBUTES_VIEW = "ATTRIBUTES_VIEW"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String MODEL_TREE_VIEW = "MODEL_TREE_VIEW"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String MODEL_DIRECTION_VIEW = "MODEL_DIRECTION_VIEW"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String TRANSFORM_BUT = "TRANSFORM_BUT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String EVALUATE_BUT = "EVALUATE_BUT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String AUTOCHECK_BUT = "AUTOCHECK_BUT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String AUTORESOLVE_BUT = "AUTORESOLVE_BUT"; //$NON-NLS-1$
	/**
	 * Lookups compare the value, not the constant's name. The key for this constant is
	 * "AUTOTRANSFORM_BUT", with no underscore between AUTO and TRANSFORM. Code that builds a key
	 * from text must use that spelling.
	 */
	public static final String AUTO_TRANSFORM_BUT = "AUTOTRANSFORM_BUT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String RESULT_DELTA_BUT = "RESULT_DELTA_BUT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String EXPAND_ALL = "EXPAND_ALL"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String COLLAPSE_ALL = "COLLAPSE_ALL"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String REFRESH = "REFRESH"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String IMPORT_WIZ = "IMPORT_WIZ"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String EXPORT_WIZ = "EXPORT_WIZ"; //$NON-NLS-1$

	/** symbolic name, that specifies the image. */
	public static final String SOURCE_DECOR = "SOURCE_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String DEST_DECOR = "DEST_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String REFERNCE_DECOR = "REFERENCE_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String PLUS_DECOR = "PLUS_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String MINUS_DECOR = "MINUS_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String DIFFERENCE_DECOR = "DIFFERENCE_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String MOVE_DECOR = "MOVE_DECOR"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String OPTIONAL_PARAMETER = "OPTIONAL_PARAMETER"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String REQUIRED_PARAMETER = "REQUIRED_PARAMETER"; //$NON-NLS-1$

	/** symbolic name, that specifies the image. */
	public static final String DELETE_ALL = "DELETE_ALL"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String POINT_ = "LIST_POINT"; //$NON-NLS-1$
	/** symbolic name, that specifies the image. */
	public static final String NO_LANGUAGE = "NO_LANGUAGE"; //$NON-NLS-1$

	/**
	 * Returns the <code>URL</code> of the image, specified by the 
	 * symbolic name string.
	 * @return the <code>URL</code> of the image.
	 */
	public URL getUrl(String symbolicName){
		
		// The branches are tried top to bottom and the first match wins, so the order matters.
		// Each explicit "ps:...-RelImage" key must stay above the endsWith("RelImage") fallback.
		// If one is moved below it, that key gets the default relation image instead of its own.
		String imgname = null;
		
		// objects
		if (symbolicName.equals(CONFIGSPACE_OBJ))
			imgname = "/icons/ui/configspace_obj.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(FM_OBJ))
			imgname = "/icons/ui/fm_obj.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(CCFM_OBJ))
			imgname = "/icons/ui/ccfm_obj.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(VDM_OBJ))
			imgname = "/icons/ui/vdm_obj.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(INVALID_VDM_OBJ))
			imgname = "/icons/ui/invalid_vdm_obj.gif"; //$NON-NLS-1$
		
		// wizards
		else if (symbolicName.equals(NEW_CONFIGSPACE_WIZ))
			imgname = "/icons/ui/new_configspace_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_FM_WIZ))
			imgname = "/icons/ui/new_fm_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_VDM_WIZ))
			imgname = "/icons/ui/new_vdm_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_CCFM_WIZ))
			imgname = "/icons/ui/new_ccfm_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_FEATURE_WIZ))
			imgname = "/icons/ui/new_feature_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_COMPONENT_WIZ))
			imgname = "/icons/ui/new_genelement_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(NEW_PROJECT_WIZ))
			imgname = "/icons/ui/new_project_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(VARIANTS_WIZ))
			imgname = "/icons/ui/variants_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(VARIANTS_LOGO))
		imgname = "/icons/ui/variants_logo.gif"; //$NON-NLS-1$
		
		// dialogs
		else if (symbolicName.equals(FILTER_DIALOG))
			imgname = "/icons/ui/filter.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(SORT_UP))
			imgname = "/icons/ui/sort_up.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(SORT_DOWN))
			imgname = "/icons/ui/sort_down.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(SORT_TYPE_UP))
			imgname = "/icons/ui/sort_type_up.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(SORT_TYPE_DOWN))
			imgname = "/icons/ui/sort_type_down.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(SORT_NO))
			imgname = "/icons/ui/sort_no.gif"; //$NON-NLS-1$
				
		// views
		else if (symbolicName.equals(MODEL_TREE_VIEW))
			imgname = "/icons/ui/tree_mode.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(MODEL_DIRECTION_VIEW))
			imgname = "/icons/ui/rels_direction.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(EVALUATE_BUT))
			imgname = "/icons/ui/evaluate_but.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(AUTOCHECK_BUT))
			imgname = "/icons/ui/autocheck_but.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(AUTORESOLVE_BUT))
			imgname = "/icons/ui/autoresolve_but.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(TRANSFORM_BUT))
			imgname = "/icons/ui/transform_but.gif"; //$NON-NLS-1$
				
		// lock images
		else if (symbolicName.equals(LOCK_IMAGE))
			imgname = "/icons/ui/fixed.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(LOCK_DECOR))
			imgname = "/icons/ui/fixed_decor.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(LOCK_SELECTION_DECOR))
			imgname = "/icons/ui/lock_decor.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(RESTRICTIONS_IMAGE))
			imgname = "/icons/ui/restriction.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(CONSTRAINTS_IMAGE))
			imgname = "/icons/ui/constraint.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(EXPAND_ALL))
			imgname = "/icons/ui/expandall.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(COLLAPSE_ALL))
			imgname = "/icons/ui/collapseall.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(REFRESH))
			imgname = "/icons/ui/refresh.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(IMPORT_WIZ))
			imgname = "/icons/ui/import_wiz.gif"; //$NON-NLS-1$
		else if (symbolicName.equals(EXPORT_WIZ))
			imgname = "/icons/ui/export_wiz.gif"; //$NON-NLS-1$
		
		else if (symbolicName.equals(INHERITABLE_IMAGE))
			imgname =  "/icons/ui/inher_obj.gif"; //$NON-NLS-1$

		else if (symbolicName.equals(ATTRIBUTES_VIEW))
			imgname =  "/icons/attributes_view.gif"; //$NON-NLS-1$
		// relation images
		else if (symbolicName.equals("ps:conflicts-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/conflicts_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:requires-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/requires_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:conflictsAny-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/conflicts_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:requiresAll-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/requires_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:conditionalRequires-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/lila_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:discourages-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/orange_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:influences-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/gelb_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:excluded-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/cyan_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:nonselectable-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/cyan_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals("ps:recommends-RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/blau_rel.gif" ; //$NON-NLS-1$
		else if (symbolicName.endsWith("RelImage")) //$NON-NLS-1$
			imgname = "/icons/ui/default_rel.gif" ; //$NON-NLS-1$
		// relations parts
		else if (symbolicName.equals(SOURCE_DECOR))
			imgname = "/icons/ui/source_rel_deco.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(DEST_DECOR))
			imgname = "/icons/ui/dest_rel_deco.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(REFERNCE_DECOR))
			imgname = "/icons/ui/reference_deco.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(PLUS_DECOR))
			imgname = "/icons/ui/plus.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(MINUS_DECOR))
			imgname = "/icons/ui/minus.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(DIFFERENCE_DECOR))
			imgname = "/icons/ui/dot.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(MOVE_DECOR))
			imgname = "/icons/ui/move.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(RESULT_DELTA_BUT)) 
			imgname = "/icons/ui/plus-minus.gif" ; //$NON-NLS-1$

		// attributes
		else if (symbolicName.equals(OPTIONAL_PARAMETER))
			imgname = "/icons/ui/opt.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(REQUIRED_PARAMETER))
			imgname = "/icons/ui/req.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(DELETE_ALL))
			imgname = "/icons/ui/delete_all.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(POINT_)) 
			imgname = "/icons/ui/point.gif" ; //$NON-NLS-1$
		else if (symbolicName.equals(NO_LANGUAGE))
			imgname = "/icons/ui/no_lang.gif" ; //$NON-NLS-1$
		
		// A bundle's getEntry looks the path up inside the bundle itself and returns null when
		// there is no such entry. So a null result means either that the name is unknown or that
		// the mapped file is not in the bundle. Callers must handle null in both cases.
		if (imgname != null)
			return UiPlugin.getDefault().getBundle().getEntry(imgname);
		else
			return null;		
	}
}
