/*
 * Wraps an element as a subtree reference: the proxied item is exposed as the referenced element,
 * the reference type is fixed to ps:subtreeref, and no adapters are offered.
 */
package com.ps.consul.eclipse.ui.viewer;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.pv.proxy.ElementProxy;

public class RefTreeElement extends ElementProxy implements IPVElement, IPVElementReference {

    public RefTreeElement(IPVElement referenced) {
        super(referenced);
    }

    public IPVElement getElement() {
        return getItem();
    }

    public void setElement(IPVElement referenced) {
        setItem(referenced);
    }

    public String getReferenceType() {
        return "ps:subtreeref";
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }
}
