/*
 * Represents an element that stands in for another element, reached through its "ps:references"
 * relation. Almost every query, such as name, type, class, properties, descriptions, visible
 * names, restrictions, constraints and default, is forwarded to that target. When the target
 * cannot be resolved, queries go to a shared dead-reference placeholder. The relation target is
 * looked up lazily and cached, and clear, dispose, refresh and reset drop that cache.
 * Serialization instead writes the reference's own id, type, class and relations through the
 * superclass accessors. getReferenceType likewise reports the reference's own type, while getType
 * reports the target's.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVElementReference;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ElementReference extends Element implements IPVElementReference, IPVElement
{
    /**
     * Cached first target of the "ps:references" relation. It stays null while no target has been
     * found, so every getRefElement call repeats the relation lookup until one appears.
     */
    private IPVTarget m_RefTarget = null;
    /**
     * Shared by all instances and returned in place of an unresolved target, so the forwarding
     * methods never call through null; getElement detects it by identity.
     */
    private static final DeadReference m_DeadRef = new DeadReference();

    public ElementReference()
    {
    }

    public ElementReference(final IPVElement copy)
    {
        super(copy);
        // Only another ElementReference supplies a cached target, and the copy then shares that
        // same target object; any other IPVElement source leaves the cache null, so it is resolved
        // on first use.
        if (copy instanceof ElementReference)
        {
            m_RefTarget = ((ElementReference) copy).m_RefTarget;
        }
    }

    /**
     * The target is not resolved here; it is resolved lazily by the first query that needs it.
     */
    public ElementReference(final Node node)
    {
        super(node);
    }

    @Override
    public ModelFactory getFactory()
    {
        return PVModelFactory.getInstance();
    }

    /**
     * Resolves the referenced element; returns a dead reference placeholder if it cannot be resolved.
     */
    private IPVElement getRefElement()
    {
        IPVElement e = null;
        // Without a model container nothing can be resolved, so the placeholder is returned and
        // the cache is left as it is.
        if (getModelContainer() != null)
        {
            if (m_RefTarget == null)
            {
                // Both arguments are "ps:references"; a null or empty result leaves m_RefTarget
                // null, which sends the call to the placeholder.
                final List<IPVTarget> targets = ModelLogic.getRelationTargets(this, "ps:references",
                        "ps:references");

                if ((targets != null) && !targets.isEmpty())
                {
                    // Only the first target is used; with two targets listed, the second is
                    // ignored.
                    m_RefTarget = targets.iterator().next();
                }
            }

            if (m_RefTarget != null)
            {
                // Resolution against the container runs on every call even when the target is
                // cached, so the element returned follows the model's current contents; a null
                // result falls through to the placeholder.
                e = TargetResolver.resolveLocal(getModelContainer(), m_RefTarget);
            }
        }

        return (e != null) ? e : m_DeadRef;
    }

    public IPVElement getElement()
    {
        // Translates the placeholder back to null so callers can detect a dangling reference. It
        // resolves twice, so the value returned comes from the second lookup.
        return (getRefElement() == m_DeadRef) ? null : getRefElement();
    }

    public String getReferenceType()
    {
        // Reads the type stored on the reference itself via Element, unlike getType below, which
        // reports the target's type.
        return super.getType();
    }

    /**
     * Like the other query overrides that follow, this answers from the resolved target, or from
     * the placeholder when the reference is dangling.
     */
    @Override
    public String getName()
    {
        return getRefElement().getName();
    }

    @Override
    public boolean hasName()
    {
        return getRefElement().hasName();
    }

    @Override
    public String getType()
    {
        return getRefElement().getType();
    }

    @Override
    public boolean hasType()
    {
        return getRefElement().hasType();
    }

    @Override
    public String getKlass()
    {
        return getRefElement().getKlass();
    }

    @Override
    public ID getConstraintID()
    {
        return getRefElement().getConstraintID();
    }

    @Override
    public boolean hasConstraintID()
    {
        return getRefElement().hasConstraintID();
    }

    @Override
    public boolean hasPropertyList()
    {
        return getRefElement().hasPropertyList();
    }

    @Override
    public List<IPVProperty> getPropertyList()
    {
        return getRefElement().getPropertyList();
    }

    @Override
    public boolean hasPropertyWithID(final ID iD)
    {
        return getRefElement().hasPropertyWithID(iD);
    }

    @Override
    public IPVProperty getPropertyWithID(final ID iD)
    {
        return getRefElement().getPropertyWithID(iD);
    }

    @Override
    public boolean hasPropertyWithName(final String name)
    {
        return getRefElement().hasPropertyWithName(name);
    }

    @Override
    public IPVProperty getPropertyWithName(final String name)
    {
        return getRefElement().getPropertyWithName(name);
    }

    @Override
    public boolean hasDescList()
    {
        return getRefElement().hasDescList();
    }

    @Override
    public List<IPVDesc> getDescList()
    {
        return getRefElement().getDescList();
    }

    @Override
    public IPVDesc getDescWithID(final ID value)
    {
        return getRefElement().getDescWithID(value);
    }

    @Override
    public boolean hasVNameList()
    {
        return getRefElement().hasVNameList();
    }

    @Override
    public List<IPVVName> getVNameList()
    {
        return getRefElement().getVNameList();
    }

    @Override
    public IPVVName getVNameWithID(final ID value)
    {
        return getRefElement().getVNameWithID(value);
    }

    @Override
    public boolean hasDescWithID(final ID value)
    {
        return getRefElement().hasDescWithID(value);
    }

    @Override
    public boolean hasVNameWithID(final ID value)
    {
        return getRefElement().hasVNameWithID(value);
    }

    @Override
    public String getDesc(final String lang, final String mimetype)
    {
        return getRefElement().getDesc(lang, mimetype);
    }

    @Override
    public String getText()
    {
        return getRefElement().getText();
    }

    @Override
    public String getText(final String lang)
    {
        return getRefElement().getText(lang);
    }

    @Override
    public String getVName()
    {
        return getRefElement().getVName();
    }

    @Override
    public String getVName(final String lang, final String mimetype)
    {
        return getRefElement().getVName(lang, mimetype);
    }

    @Override
    public String getVName(final String lang)
    {
        return getRefElement().getVName(lang);
    }

    /**
     * These three overrides keep the container, parent and cache of the reference itself rather
     * than the target's; getRefElement depends on getModelContainer being the reference's own
     * container.
     */
    @Override
    public IPVModel getModelContainer()
    {
        return super.getModelContainer();
    }

    @Override
    public IPVIdentifiable getParentContainer()
    {
        return super.getParentContainer();
    }

    @Override
    public Map<Object, Object> getCache()
    {
        return super.getCache();
    }

    /**
     * A Document parent receives a namespaced cm:element as its root, and any other parent gets a
     * child created through NodeEx with the "cm" prefix. Only the reference's own attributes and
     * relations are written, so reading the result back yields a reference, not a copy of the
     * target.
     */
    @Override
    public void toXML(final Node parent)
    {
        Node child = null;
        if (parent instanceof Document)
        {
            child = ((Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:element");

            parent.appendChild(child);
        }
        else
        {
            child = NodeEx.createChildNode(parent, "element", "http://www.pure-systems.com/consul/model", "cm");
        }

        if (hasID())
        {
            NodeEx.setAttribute(child, "id", getID().toString());
        }

        // super is used so the stored type and class of the reference are written instead of the
        // forwarded values of the target.
        if (super.hasType())
        {
            NodeEx.setAttribute(child, "type", super.getType().toString());
        }

        if (super.hasKlass())
        {
            NodeEx.setAttribute(child, "class", super.getKlass().toString());
        }

        // Each relation, including the one that holds the reference target, serializes itself as a
        // child of the new element.
        final Iterator<IPVRelations> iter = getRelationsList().iterator();
        while (iter.hasNext())
        {
            final IPVRelations item = iter.next();
            item.toXML(child);
        }
    }

    @Override
    public void toXMLString(final StringBuffer buffer)
    {
        // An empty buffer means this element starts the output, so only then is the cm namespace
        // declared; when appended into existing text, the enclosing markup has to declare the
        // prefix.
        boolean empty = (buffer.length() == 0);
        buffer.append("<cm:element");
        if (empty)
        {
            buffer.append(" xmlns:cm");
            buffer.append("=\"").append("http://www.pure-systems.com/consul/model" + "\"");
            empty = false;
        }
        if (hasID())
        {
            buffer.append(" cm:id=\"").append(getID().toString()).append('"');
        }
        if (super.hasType())
        {
            buffer.append(" cm:type=\"");
            // The type and class values are escaped into the buffer so quotes and markup
            // characters cannot break the attribute.
            XMLString.escape(super.getType().toString(), buffer);
            buffer.append('"');
        }
        if (super.hasKlass())
        {
            buffer.append(" cm:class=\"");
            XMLString.escape(super.getKlass().toString(), buffer);
            buffer.append('"');
        }
        buffer.append('>');

        // Relations append their own markup between the start and end tags, in list order.
        final Iterator<IPVRelations> iter = getRelationsList().iterator();
        while (iter.hasNext())
        {
            final IPVRelations item = iter.next();
            item.toXMLString(buffer);
        }

        buffer.append("</cm:element>");
    }

    @Override
    public void toXMLString(final StringBuffer buffer, final String encoding) throws UnsupportedEncodingException
    {
        // Writing into an empty buffer also prepends an XML declaration naming the encoding; with
        // "UTF-8" it reads <?xml version="1.0" encoding="UTF-8"?>.
        boolean empty = (buffer.length() == 0);
        if (empty)
        {
            buffer.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
        }
        buffer.append("<cm:element");
        if (empty)
        {
            buffer.append(" xmlns:cm");
            buffer.append("=\"").append("http://www.pure-systems.com/consul/model" + "\"");
            empty = false;
        }
        if (hasID())
        {
            buffer.append(" cm:id=\"").append(getID().toString()).append('"');
        }
        if (super.hasType())
        {
            buffer.append(" cm:type=\"");
            // The round trip through the named charset replaces characters it cannot represent,
            // and an unknown charset name throws UnsupportedEncodingException.
            XMLString.escape(new String(super.getType().toString().getBytes(encoding), encoding), buffer);
            buffer.append('"');
        }
        if (super.hasKlass())
        {
            buffer.append(" cm:class=\"");
            XMLString.escape(new String(super.getKlass().toString().getBytes(encoding), encoding), buffer);
            buffer.append('"');
        }
        buffer.append('>');

        final Iterator<IPVRelations> iter = getRelationsList().iterator();
        while (iter.hasNext())
        {
            final IPVRelations item = iter.next();
            // The encoding is passed on so the relations apply the same charset round trip to
            // their values.
            item.toXMLString(buffer, encoding);
        }

        buffer.append("</cm:element>");
    }

    @Override
    public void toXMLStream(final OutputStream stream) throws IOException
    {
        // empty starts false, so this variant never emits the namespace declaration, and any
        // surrounding output must declare the cm prefix.
        boolean empty = false;
        // getBytes with no argument uses the platform default charset for every piece written
        // here.
        stream.write(("<cm:element").getBytes());
        if (empty)
        {
            stream.write((" xmlns:cm").getBytes());
            stream.write(("=\"" + "http://www.pure-systems.com/consul/model" + "\"").getBytes());
            empty = false;
        }
        if (hasID())
        {
            stream.write((" cm:id=\"" + getID().toString() + "\"").getBytes());
        }
        if (super.hasType())
        {
            stream.write((" cm:type=\"").getBytes());
            stream.write(XMLString.escape(super.getType().toString()).getBytes());
            stream.write(("\"").getBytes());
        }
        if (super.hasKlass())
        {
            stream.write((" cm:class=\"").getBytes());
            stream.write(XMLString.escape(super.getKlass().toString()).getBytes());
            stream.write(("\"").getBytes());
        }
        stream.write((">").getBytes());

        final Iterator<IPVRelations> iter = getRelationsList().iterator();
        while (iter.hasNext())
        {
            final IPVRelations item = iter.next();
            item.toXMLStream(stream);
        }

        stream.write(("</cm:element>").getBytes());
    }

    @Override
    public void toXMLStream(final OutputStream stream, final String encoding) throws IOException
    {
        // empty starts false, so neither the XML declaration nor the namespace declaration is
        // written; only the charset differs from the variant above.
        boolean empty = false;
        if (empty)
        {
            stream.write(("<?xml version=\"1.0\" encoding=\"").getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write(("\"?>").getBytes(encoding));
        }

        stream.write(("<cm:element").getBytes(encoding));
        if (empty)
        {
            stream.write((" xmlns:cm").getBytes(encoding));
            stream.write(("=\"" + "http://www.pure-systems.com/consul/model" + "\"").getBytes(encoding));
            empty = false;
        }
        if (hasID())
        {
            stream.write((" cm:id=\"").getBytes(encoding));
            stream.write((getID().toString()).getBytes(encoding));
            stream.write(("\"").getBytes(encoding));
        }
        if (super.hasType())
        {
            stream.write((" cm:type=\"").getBytes(encoding));
            stream.write(XMLString.escape(super.getType().toString()).getBytes(encoding));
            stream.write(("\"").getBytes(encoding));
        }
        if (super.hasKlass())
        {
            stream.write((" cm:class=\"").getBytes(encoding));
            stream.write(XMLString.escape(super.getKlass().toString()).getBytes(encoding));
            stream.write(("\"").getBytes(encoding));
        }
        stream.write((">").getBytes(encoding));

        final Iterator<IPVRelations> iter = getRelationsList().iterator();
        while (iter.hasNext())
        {
            final IPVRelations item = iter.next();
            item.toXMLStream(stream, encoding);
        }

        stream.write(("</cm:element>").getBytes(encoding));
    }

    @Override
    public ID getRestrictionID()
    {
        return getRefElement().getRestrictionID();
    }

    @Override
    public boolean hasRestrictionID()
    {
        return getRefElement().hasRestrictionID();
    }

    /**
     * Reports whether the target has a non-null, non-empty class. The serializers call
     * super.hasKlass, so they check the reference's own class instead.
     */
    @Override
    protected boolean hasKlass()
    {
        if ((getRefElement().getKlass() == null) || getRefElement().getKlass().equals(""))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getDefault()
    {
        return getRefElement().getDefault();
    }

    @Override
    public boolean hasDefault()
    {
        return getRefElement().hasDefault();
    }

    @Override
    public IPVProperty getFirstProperty()
    {
        return getRefElement().getFirstProperty();
    }

    @Override
    public IPVVName getFirstVName()
    {
        return getRefElement().getFirstVName();
    }

    @Override
    public IPVDesc getFirstDesc()
    {
        return getRefElement().getFirstDesc();
    }

    @Override
    public IPVRestSet getRestrictionSet()
    {
        return getRefElement().getRestrictionSet();
    }

    @Override
    public IPVRestSet getConstraintSet()
    {
        return getRefElement().getConstraintSet();
    }

    @Override
    protected void clear()
    {
        // Dropping the cached target makes the next query read the relations again. dispose,
        // refresh and reset below do the same before delegating.
        m_RefTarget = null;
        super.clear();
    }

    @Override
    public void dispose()
    {
        m_RefTarget = null;
        super.dispose();
    }

    @Override
    public void refresh()
    {
        m_RefTarget = null;
        super.refresh();
    }

    @Override
    public void reset()
    {
        m_RefTarget = null;
        super.reset();
    }
}
