package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.object.Logger;

import java.net.URL;
import java.util.List;

/**
 * Notifies listeners before a model is created or imported on a core server, so that they can
 * add content to the model.
 */
public class ModelCreatorListenerList {

    /**
     * Is notified before a model is created or imported.
     */
    public static interface Listener {

        public void creatingModel(ICoreManager core, ConsulModel model, URL url);

        public void importingModel(ICoreManager core, ConsulModel model, URL url);
    }

    private static final ModelCreatorListenerList m_Instance = new ModelCreatorListenerList();

    private final ListenerList<Listener> m_Listeners = new ListenerList<Listener>();

    public static ModelCreatorListenerList getInstance() {
        return m_Instance;
    }

    public void fireCreatingModel(ICoreManager core, ConsulModel model, URL url) {
        List<Listener> list = m_Listeners.getListenerList();
        for (Listener l : list) {
            try {
                l.creatingModel(core, model, url);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    public void fireImportingModel(ICoreManager core, ConsulModel model, URL url) {
        List<Listener> list = m_Listeners.getListenerList();
        for (Listener l : list) {
            try {
                l.importingModel(core, model, url);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
