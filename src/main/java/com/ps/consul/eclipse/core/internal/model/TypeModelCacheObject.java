/*
 * Holds, per model and inside that model's cache, the source of a type model, and loads type
 * models from it. A URL provider must be set before load can find anything. Load then picks a
 * loader from the URL: a file URL with the first type-model extension, or a pvrm URL, is opened as
 * a referenced model through the model manager, and any other URL is read as a UML stream. A type
 * model loaded from a referenced model stays tied to it through a ModelStateListener, which
 * discards the type model once that model leaves its changing state.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class TypeModelCacheObject
{
    private static String IDENTIFIER = "TYPEMODEL_JAVA_FILE_OBJECT";
    private ITypeModelURLProvider m_URLProvider = null;

    private TypeModelCacheObject()
    {
    }

    /**
     * Watches the model a type model was loaded from. STATE_FINALIZING only detaches it. Leaving STATE_CHANGING
     * discards the type model and detaches.
     */
    public static class ModelStateListener implements IModelStateListener
    {
        private TypeModel m_TypeModel = null;

        public ModelStateListener(TypeModel tm)
        {
            m_TypeModel = tm;
        }

        @Override
        public void stateChanged(IPVModel model, int oldState, int newState)
        {
            if (newState == IModelState.STATE_FINALIZING)
            {
                model.removeStateListener(this);
            }
            else if (oldState == IModelState.STATE_CHANGING)
            {
                m_TypeModel.discard();
                model.removeStateListener(this);
            }
        }
    }

    /**
     * Creates the holder on first request; its URL provider stays null until
     * setTypeModelURLProvider is called.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static TypeModelCacheObject getObject(IPVModel model)
    {
        Map cache = model.getCache();
        TypeModelCacheObject object = (TypeModelCacheObject) cache.get(getIdentifier());
        if (object == null)
        {
            object = new TypeModelCacheObject();
            cache.put(getIdentifier(), object);
        }
        return object;
    }

    public static String getIdentifier()
    {
        return IDENTIFIER;
    }

    public void setTypeModelURLProvider(ITypeModelURLProvider provider)
    {
        m_URLProvider = provider;
    }

    public URL getTypeModelURL()
    {
        return m_URLProvider != null ? m_URLProvider.getTypeModelURL() : null;
    }

    /**
     * Returns null when no provider or URL is set, or when the loaded model reports itself
     * invalid, which covers loads that failed and were only logged; the parent is attached before
     * any loading.
     */
    public TypeModel load(ID modelid, TypeModel parent)
    {
        TypeModel result = null;
        TypeModel model = new TypeModel();
        model.setParentTypeModel(parent);
        URL typeModelURL = getTypeModelURL();
        if (typeModelURL != null)
        {
            if ((typeModelURL.getProtocol().equals("file") && typeModelURL.toString().endsWith(ModelConstants.TYPE_MODEL_EXTENSION[0]))
                    || (typeModelURL.getProtocol().equals("pvrm")))
            {
                loadFromConsulModel(modelid, model, typeModelURL);
            }
            else
            {
                // Assume it is an UML File
                loadFromUml(model, typeModelURL);
            }
            if (model.isValid())
            {
                result = model;
            }
        }
        return result;
    }

    protected void loadFromUml(TypeModel model, URL url)
    {
        try (InputStream in = url.openStream())
        {
            model.load(in);
        }
        catch (IOException e)
        {
            // I/O errors are only logged; load then decides by model.isValid().
            Logger.log(e);
        }
    }

    protected void loadFromConsulModel(ID modelid, TypeModel typemodel, URL url)
    {
        IPVModel model = null;
        IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
        try
        {
            model = mman.openModel(modelid);
            // Only the first model info returned for the URL is used to open the referenced model.
            ModelInfo[] mi = mman.getModelInfos(new URL[] { url }, false);
            IPVModel tm = mman.openReferencedModel(model, mi[0].getID());
            typemodel.load(tm);
            // The listener goes on the referenced model, not the one opened by ID, so state
            // changes there discard this type model.
            tm.addStateListener(new ModelStateListener(typemodel));
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
        finally
        {
            // The model opened by ID is closed even when opening the reference or loading throws.
            IModelManager.safe.closeModel(model);
        }
    }
}
