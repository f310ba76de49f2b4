package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IModelLookup {
  /**
   * Bit flags meant to be OR-ed together. CONSULMODELS is 0x07, all three model types.
   */
  public static final int FEATUREMODELS = 0x01;
  public static final int FAMILYMODELS = 0x02;
  public static final int VARIANTMODELS = 0x04;
  public static final int CONSULMODELS = FEATUREMODELS | FAMILYMODELS | VARIANTMODELS;

  /**
   * Lies well above the model-type bits, so it can be OR-ed with them without overlapping.
   */
  public static final int ALREADY_OPEN = 0x10000;

  /**
   * Returns a list of models related to <tt>model</tt> that match
   * <tt>types</tt>.
   * 
   * @param model
   * @param types can be one or several OR-ed of FEATUREMODEL, FAMILYMODEL,
   *          VARIANTMODEL or CONSULMODELS. If this value is set to
   *          <tt><b>0</b></tt> no relations with following models are
   *          searched and <tt>model</tt> is handled as leaf.
   * @return an array of ModelInfos of undefined order. Returns <tt>null</tt>
   *         on error.
   */
  ModelInfo[] getRelatedModels(IPVModel model, int types);


  /**
   * Returns an array of URLs related to <tt>model</tt> that match
   * <tt>types</tt>.
   * 
   * @param model
   * @param types can be one or more of FEAUTREMODELS, FAMILYMODELS,
   *          VARIANTMODELS, or CONSULMODELS. A model is a leaf, if no related
   *          models can be found.
   * @return an array of URLs, in undefined order. Returns <tt>null</tt> on
   *         error.
   */
  URL[] getRelatedModels(URL model, int types);


  String getModelPath(URL url);


  ConfigSpace getConfigSpace(IPVModel model, String configspace) throws CoreException;


  List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configspace) throws CoreException;
}
