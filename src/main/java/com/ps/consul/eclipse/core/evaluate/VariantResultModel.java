/*
 * Describes a variant's result model: its ID, name, config space, concrete models and the URLs of
 * model locations. It can be built from a stream, a DOM node or given models. Concrete models are
 * either set directly or built lazily from a stored variant document. Going the other way, toXML
 * and toXMLStream produce a document with locationinfo and consulmodels sections and cache it for
 * reuse. setConcreteModels drops that cached document so the XML is rebuilt from the new models.
 */
package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class VariantResultModel {

    private DocumentEx m_Variant = null;

    private ID m_VDMID = null;

    private String m_VariantName = "";

    private ConfigSpace m_ConfigSpace = null;

    private Map<ID, String> m_Locations = new HashMap<ID, String>();

    private IPVModel[] m_ConcreteModels = null;

    public VariantResultModel() {
    }

    public VariantResultModel(InputStream stream) {
        try {
            ResultPulledReader reader = new ResultPulledReader(stream);
            // Only ID, name, config space and concrete models are copied from the read model. On a
            // parser error, the exception is logged and the fields keep their defaults.
            com.ps.consul.eclipse.core.VariantResultModel model = reader.readModel();
            m_VDMID = model.getID();
            m_VariantName = model.getName();
            m_ConfigSpace = model.getConfigSpace();
            m_ConcreteModels = model.getConcreteModels();
            model = null;
        } catch (XmlPullParserException e) {
            Logger.log(e);
        }
    }

    public VariantResultModel(ID vdmID) {
        this.m_VDMID = vdmID;
    }

    public VariantResultModel(ID vdmID, Node variant) {
        m_Variant = new DocumentEx();
        try {
            m_Variant.create();
        } catch (ParserConfigurationException e1) {
        }
        // A deep copy of the node is imported into a new document, so the caller's DOM tree is not
        // attached to this model.
        this.m_Variant.setRootNode(this.m_Variant.getDoc()
                .importNode(variant, true));
        this.m_VDMID = vdmID;
    }

    public VariantResultModel(IPVVariantModel vdm, IPVModel[] models,
            ConfigSpace cs) {
        m_VDMID = vdm.getID();
        m_VariantName = vdm.getName();
        this.m_ConfigSpace = cs;
        this.m_ConcreteModels = models;
    }

    public String getName() {
        return m_VariantName;
    }

    public void setVariantName(String name) {
        if (name != null) {
            m_VariantName = name;
        }
    }

    public void setVariantID(ID id) {
        m_VDMID = id;
    }

    public boolean hasConcreteModels() {
        if (getConcreteModels().length > 0)
            return true;
        else
            return false;
    }

    public void setConcreteModels(IPVModel[] models) {
        this.m_ConcreteModels = models;
        // Dropping the document makes toXML regenerate it from these models instead of returning
        // stale XML.
        this.m_Variant = null;
    }

    public IPVModel[] getConcreteModels() {
        // Builds models from the stored document only once. A RuntimeException is rethrown, while
        // checked exceptions are dropped and the result falls back to an empty array. The array is
        // cached, so this method never returns null.
        if (m_ConcreteModels == null && this.m_Variant != null) {
            try {
                m_ConcreteModels = ModelLogic.createVRMModels(m_Variant
                        .getDoc());
            } catch (Exception e) {
                if (e instanceof RuntimeException)
                    throw (RuntimeException) e;
            }
        }
        if (m_ConcreteModels == null) {
            m_ConcreteModels = new IPVModel[0];
        }
        return m_ConcreteModels;
    }

    public IPVModel getConcreteModel(ID mid) {
        for (IPVModel model : getConcreteModels()) {
            if (model.getID().equals(mid)) {
                return model;
            }
        }
        return null;
    }

    public boolean containsElement(ID eid) {
        IPVModel[] models = getConcreteModels();
        boolean result = false;
        // Stops at the first model that reports the element.
        for (int i = 0; !result && i < models.length; i++) {
            result = models[i].hasElementWithID(eid);
        }
        return result;
    }

    public void setConfigSpace(ConfigSpace configSpace) {
        this.m_ConfigSpace = configSpace;
    }

    public ConfigSpace getConfigSpace() {
        return this.m_ConfigSpace;
    }

    public ID getID() {
        return m_VDMID;
    }

    /**
     * The document is cached in m_Variant, so locations added after the first export do not appear
     * until setConcreteModels clears it.
     */
    private DocumentEx createVariant() {
        DocumentEx variant = new DocumentEx();
        try {
            variant.create();
        } catch (Exception e) {
        }
        Node root = variant.createNode("variant");
        variant.setRootNode(root);
        Node loc = NodeEx.createNode(variant.getDoc(), "locationinfo", null,
                null);
        variant.getRootNode().appendChild(loc);

        for (Map.Entry<ID, String> item : m_Locations.entrySet()) {
            Node model = NodeEx.createNode(variant.getDoc(), "model", null,
                    null);
            NodeEx.setAttribute(model, "mid", item.getKey().toString());
            NodeEx.setContent(model, item.getValue());
            loc.appendChild(model);
        }

        Node consulmodels = NodeEx.createNode(variant.getDoc(), "consulmodels",
                "http://www.pure-systems.com/consul/model", "cm");
        variant.getRootNode().appendChild(consulmodels);
        if (this.m_ConcreteModels != null) {
            for (IPVModel model : m_ConcreteModels) {
                model.toXML(consulmodels);
            }
        }

        this.m_Variant = variant;
        return variant;
    }

    public void toXML(Node parent) {
        // The parent may itself be the Document; otherwise its owner document is used, so the
        // imported copy belongs to the right tree.
        Document doc = (parent instanceof Document) ? (Document) parent
                : parent.getOwnerDocument();
        Node variant = null;
        if (m_Variant != null) {
            variant = m_Variant.getRootNode();
        } else {
            variant = createVariant().getRootNode();
        }
        parent.appendChild(doc.importNode(variant, true));
    }

    public void toXMLStream(OutputStream stream) {
        try {
            DocumentEx variant = (m_Variant != null) ? m_Variant
                    : createVariant();
            variant.save(stream);
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    public void addLocation(ID mid, String url) {
        m_Locations.put(mid, url);
    }

    public java.net.URL getLocation(ID mid) {
        java.net.URL url = null;
        String urlstring = m_Locations.get(mid);
        try {
            if (urlstring != null && urlstring.length() > 0) {
                if (urlstring.startsWith("pvrm")) {
                    URI uri = new URI(urlstring);
                    if (uri.getScheme().equals("pvrm")) {
                        url = new java.net.URL("pvrm", uri.getHost(),
                                uri.getPort(), uri.getPath(),
                                new RemoteModelURLHandler());
                    }
                } else {
                    url = new java.net.URL(urlstring);
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

}
