/*
 * Composes an SWT image for any object from a fixed, ordered array of base-image providers. Each
 * base provider can have its own ordered list of decoration providers. Every provider maps the
 * object to a string key. getImage collects one key per base provider and one key row per base
 * provider, then hands both to the plugin's ComposeImageManager to combine. Decorations can be
 * attached by base provider or by index into the constructor's array. Index calls with an
 * out-of-range index do nothing.
 */
package com.ps.consul.eclipse.ui.images.imagevalueproviders;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.ui.UiPlugin;
import com.ps.consul.eclipse.ui.images.ComposeImageManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

public class DecoratorImageValueProvider implements IImageValueProvider, IDecorator
{
    private IValueProvider[]                      m_ImageTypes      = null;

    /**
     * Decoration lists are keyed by base-provider instance. A Vector is created on the first add,
     * and adding the same decor twice stores it twice.
     */
    private final HashMap<IValueProvider,Collection<IValueProvider>> m_ImageDecorators = new HashMap<IValueProvider, Collection<IValueProvider>>();

    /**
     * Fetched from the plugin default when the instance is built, so the UI plugin must already be
     * active before any subclass is constructed.
     */
    private final ComposeImageManager             m_CIM             = UiPlugin.getDefault().getImageManager();

    /**
     * Stands in for a null key so each key keeps its position in the arrays passed to the image
     * manager.
     */
    private static final String                   EMPTY             = "";

    public DecoratorImageValueProvider(IValueProvider[] imageTypes)
    {
        m_ImageTypes = imageTypes;
    }
    
    public IValueProvider[] getImageValueProviders()
    {
        return m_ImageTypes;
    }

    public void addDecor(IValueProvider decor, IValueProvider image)
    {
        Collection<IValueProvider> decors = getDecors(image);
        if (decors == null)
        {
            decors = new Vector<IValueProvider>();
            m_ImageDecorators.put(image, decors);
        }
        decors.add(decor);
    }

    /**
     * idx indexes the array given to the constructor. For example, with two base providers, idx 2
     * or -1 is ignored silently.
     */
    public void addDecor(IValueProvider decor, int idx)
    {
        if (idx >= 0 && idx < m_ImageTypes.length)
            addDecor(decor, m_ImageTypes[idx]);
    }

    /**
     * Attaches to the first base provider, index 0, which is the only one in the single-image
     * subclasses.
     */
    public void addDecor(IValueProvider decor)
    {
        addDecor(decor,0);        
    }
    
    /**
     * Only the first matching entry is removed, and an empty list stays in the map.
     */
    public void removeDecor(IValueProvider decor, IValueProvider image)
    {
        Collection<IValueProvider> decors = getDecors(image);
        if (decors != null)
            decors.remove(decor);
    }

    public void removeDecor(IValueProvider decor, int idx)
    {
        if (idx >= 0 && idx < m_ImageTypes.length)
            removeDecor(decor, m_ImageTypes[idx]);
    }

    public void removeDecor(IValueProvider decor)
    {
        removeDecor(decor,0);
    }
    
    private Collection<IValueProvider> getDecors(IValueProvider image)
    {
        return m_ImageDecorators.get(image);
    }

    
    /**
     * Returns null when provs is null or when every provider yields null. For example, keys {null,
     * "x"} become {"", "x"}, while {null, null} give null.
     */
    private String[] getValues(IValueProvider[] provs, Object o)
    {
        String[] result = null;
        boolean valid  = false;
        if (provs != null)
        {
            result = new String[provs.length];
            for (int i=0; i<provs.length; i++)
            {
                String d = provs[i].getValue(o);
                if (d == null)
                    d = EMPTY;
                else
                    valid = true;
                result[i] = d;
            }
            
            if (!valid)
                result = null;
        }
        return result;
    }
    
    /**
     * Unlike base keys, decoration rows are kept even when every key is null. A null collection,
     * meaning nothing was registered, gives a null row.
     */
    private String[] getValues(Collection<IValueProvider> decors, Object o)
    {
        String[] result = null;
        if (decors != null)
        {
            result = new String[decors.size()];
            int idx = 0;
            for (Iterator<IValueProvider> iter = decors.iterator(); iter.hasNext();)
            {
                IValueProvider decor = iter.next();
                String d = decor.getValue(o);
                if (d == null)
                    d = EMPTY;
                result[idx++] = d;
            } 
        }
        return result;        
    }
    
    /**
     * Row i holds the decoration keys for base provider i, so the rows line up with the base keys
     * by index.
     */
    private String[][] getDecors(IValueProvider[] imageTypes, Object o)
    {
        String[][] result = null;
        
        if (imageTypes != null)
        {
            result = new String[imageTypes.length][];
            for (int i=0; i<imageTypes.length; i++)
            {
                Collection<IValueProvider> decors = getDecors(imageTypes[i]);
                result[i] = getValues(decors, o);
            }
        }
        return result;
    }

    public Image getImage(Object o)
    {
        Image res = null;
        String[][] decors = getDecors(m_ImageTypes, o);
        String[] images = getValues(m_ImageTypes, o);
        
        // With no usable base key, no composition is attempted and null is returned even if
        // decorations produced keys.
        if (images != null)
            res = m_CIM.composeImage(images,decors);
        return res;
    }
}
