package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

/**
 * Interface for model management.
 * 
 */
public interface IModelManager {

  

  IPVModel openModel(URL url) throws CoreException;
  
  
  IPVModel openModel(URL url, String type) throws CoreException;
  
  
  IPVModel openModel(ID id) throws CoreException;
  
  
  IPVModel openModel(ID id, String type) throws CoreException;


  void closeModel(IPVModel model) throws CoreException;


  /**
   * Listener variant of closeModel. The outcome is reported through resultlistener.
   */
  void closeModel(IPVModel model, IResultListener resultlistener) throws CoreException;


  void closeModel(IPVModel model, boolean undo) throws CoreException;


  /**
   * undo and resultlistener combined. Same null and ID.EMPTY handling applies only in the safe
   * helpers, not here.
   */
  void closeModel(IPVModel model, boolean undo, IResultListener resultlistener) throws CoreException;


  void closeModels() throws CoreException;


  @edu.umd.cs.findbugs.annotations.SuppressWarnings("NM_CLASS_NAMING_CONVENTION")
  public static class safe {
    /**
     * Safely closes an opened model - including checks for <b>null</b> value
     * (model or model manager) and ID.EMPTY and logs failures.
     * 
     * @param model if it is <b>null</b> nothing will be done
     */
    public static void closeModel(IPVModel model) {
      // All three checks must pass before closing. A null model, a model without a manager or one
      // whose ID is ID.EMPTY is left untouched. Any Exception from closing is only logged.
      if ((model != null) && (model.getManager() != null) && (!ID.EMPTY.equals(model.getID()))) {
        try {
          model.getManager().closeModel(model);
        } catch (Exception e) {
          Logger.log(e);
        }
      }
    }


    /**
     * Unlike the one-argument form, this catches only CoreException, so runtime exceptions from
     * closeModel still reach the caller.
     */
    public static void closeModel(IPVModel model, boolean undo) {
      if ((model != null) && (model.getManager() != null) && (!ID.EMPTY.equals(model.getID()))) {
        try {
          model.getManager().closeModel(model, undo);
        } catch (CoreException e) {
          Logger.log(e);
        }
      }
    }

  }

  // ~ Persisting
  // ............................................................................................................


  void saveModel(IPVModel model, IResultListener result) throws CoreException;


  /**
   * Returns nothing. Success or failure of the save reaches the caller only through result.
   */
  void saveModelAs(IPVModel model, URL destination, IResultListener result) throws CoreException;


  void createModel(URL url, String name, String type) throws CoreException;
  
  
  void importModel(IPVModel model, URL destination, IResultListener result) throws CoreException;
  

  /**
   * Import from a URL source instead of an opened model. The outcome is reported through result.
   */
  void importModel(URL source, URL destination, IResultListener result) throws CoreException;


  IPVModel exportModel(URL url) throws CoreException;
  
  
  void deleteModel(URL url) throws CoreException;


  // ~ Processing
  // ........................................................................................................


  Node updateModel(IPVModel model, Node changes) throws CoreException;


  /**
   * Listener variant of updateModel. Unlike the synchronous form it returns no node, so the
   * response is delivered through result.
   */
  void updateModel(IPVModel model, Node changes, IResultListener result) throws CoreException;

  
  // ------------------------------------------------------------
  Node updateModelHead(ICoreManager manager, Node changes) throws CoreException;
  
  
  /**
   * Listener variant of updateModelHead. The response is delivered through result instead of being
   * returned.
   */
  void updateModelHead(ICoreManager manager, Node changes, IResultListener result) throws CoreException;
  
  
  void syncModel(Collection<Node> changes);


  // ~ Model
  // .............................................................................................................


  /**
   * Gets some informations about models. This model infos include pairs of
   * models and its submodels up to last part of "ter"-model in it's
   * classification tree. example: variant model has no subModels on submodel
   * level, family has only one possible submodel , but feature has all possible
   * submodels.
   * 
   * @param urls
   * @param recursive recursive call until no more subModels are found.
   * @return array of model infos (priority, type, urls and the links). Length
   *         of this array has to be one, recursive is set to false.
   */
  ModelInfo[] getModelInfos(URL[] urls, boolean recursive) throws CoreException;


  /**
   * Shorthand method for getModelInfos(urls, false)
   */
  ModelInfo[] getModelInfos(URL[] urls) throws CoreException;


  // ~ Listener
  // ..........................................................................................................


  void addUpdateListener(IModelUpdateListener listener);


  /**
   * Pairs with addUpdateListener. The same listener instance must be passed to remove it.
   */
  void removeUpdateListener(IModelUpdateListener listener);


  void addOpenCloseListener(IModelOpenCloseListener l);


  /**
   * Pairs with addOpenCloseListener. The same listener instance must be passed to remove it.
   */
  void removeOpenCloseListener(IModelOpenCloseListener l);

  
  // ~ helper
  // ..............................................................................................................


  URL getModelUrl(ID id);


  // ~ Referenced models
  // ..........................................................................................................


  IPVModel openReferencedModel(IPVModel base, ID refID) throws CoreException;


  /**
   * Referenced models can be opened by ID or by URL, each optionally pinned to a revision string.
   */
  IPVModel openReferencedModel(IPVModel base, ID refID, String refRevision) throws CoreException;


  IPVModel openReferencedModel(IPVModel base, URL refUrl) throws CoreException;


  IPVModel openReferencedModel(IPVModel base, URL refUrl, String refRevision) throws CoreException;

  
  /**
   * The reload outcome is reported through callback rather than returned.
   */
  public void reloadModel(IPVModel pvmodel, IResultListener callback) throws CoreException ;
  
}
