/*
 * Holds one description record: an ID, an optional restriction ID, a MIME type, a language, an
 * encoding and text content, all stored as strings. Getters expose them as ID objects or strings,
 * and each setter returns the previous value. Instances are built empty, from an ID, from another
 * IPVDesc, from field values or from a DOM node, and they serialize to a cm:mimedesc element
 * through DOM, a StringBuffer or an OutputStream. fromXML and fromObject reload the fields in
 * place and then pass the new and previous state to the parent container's refreshDesc, so
 * setParentContainer must come first for that notification to happen. reset drops the lazily built
 * cache, clear also restores field defaults, and dispose additionally drops the parent link.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalDesc;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDepot;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.jsClass;
import com.ps.jsMethod;
import com.ps.object.PooledString;
import com.ps.object.SingletonList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The has* checks count both null and the empty string as absent, and for the IDs ID.EMPTY's
 * string as well, so the fallback values the getters return never count as set.
 */
@jsClass
public class Desc extends InternalDesc
{
   /**
    * Holds the string form of an ID and starts as ID.EMPTY's string, which hasID() reports as
    * absent. It can become null through setID(null), or when copied from an object whose getID()
    * is null.
    */
   private String m_ID = ID.EMPTY.toString();
   /**
    * Null means no restriction; getRestrictionID maps null to ID.EMPTY instead of returning null.
    */
   private String m_RestrictionID = null;
   /**
    * Unlike lang, encoding and content, the MIME type defaults to "" and its getter returns the
    * raw field, so it can return null after setMimeType(null).
    */
   private String m_MimeType = "";
   /**
    * For lang, encoding and content, null means unset: their getters return "" in that case, and
    * the matching unset* methods put null back.
    */
   private String m_Lang = null;
   private String m_Encoding = null;
   private String m_Content = null;

   /**
    * Held as Object and cast by getParentContainer; assigned only by setParentContainer and set
    * back to null by dispose.
    */
   private Object m_Parent = null;

   /**
    * Created on the first getCache() call and set back to null by clearCache(), which reset()
    * calls.
    */
   private Map<Object, Object> m_Cache = null;

   public Desc()
   {
      // Delegates with new ID(), so a default Desc gets a generated identifier instead of keeping
      // ID.EMPTY.
      this(new ID());
   }

   /**
    * @param id
    */
   public Desc(ID id)
   {
      super();
      // A null or ID.EMPTY argument is replaced by new ID().
      if( id != null && ( !id.equals(ID.EMPTY) ) )
      {
         setID(id);
      }
      else
      {
         setID(new ID());
      }
   }

   /**
    * @param copy
    */
   public Desc(IPVDesc copy)
   {
      super();
      // Values come from the source's getters. Copying another Desc therefore stores "" rather
      // than null for an unset lang, encoding or content, and ID.EMPTY's string for an unset
      // restriction; the has* checks still treat these as absent.
      if( copy.getID() != null )
      {
         m_ID = copy.getID().toString();
      }
      else
      {
         m_ID = null;
      }
      if( copy.getRestrictionID() != null )
      {
         m_RestrictionID = copy.getRestrictionID().toString();
      }
      else
      {
         m_RestrictionID = null;
      }
      m_MimeType = copy.getMimeType();
      m_Lang = copy.getLang();
      m_Encoding = copy.getEncoding();
      m_Content = copy.getContent();
   }

   /**
    * @param id
    * @param restrictionid
    * @param mimetype
    * @param lang
    * @param encoding
    * @param content
    */
   public Desc(ID id, ID restrictionid, String mimetype, String lang, String encoding, String content)
   {
      // Each optional argument is applied only when it is non-null and non-empty (for the
      // restriction, not ID.EMPTY). Otherwise the field keeps its default: for example, an empty
      // mimetype leaves "" and an empty lang leaves null.
      this(id);
      if( restrictionid != null && !restrictionid.equals(ID.EMPTY) )
      {
         setRestrictionID(restrictionid);
      }
      if( mimetype != null && !mimetype.equals("") )
      {
         setMimeType(mimetype);
      }
      if( lang != null && !lang.equals("") )
      {
         setLang(lang);
      }
      if( encoding != null && !encoding.equals("") )
      {
         setEncoding(encoding);
      }
      if( content != null && !content.equals("") )
      {
         setContent(content);
      }
   }

   /**
    * @param node
    */
   public Desc(Node node)
   {
      super();
      // The parent field is still null here, because field initializers run after super(), so
      // fromXML reloads the fields without notifying any container.
      fromXML(node);
   }

   /**
    * @return the id
    */
   @Override
   @jsMethod
   public ID getID()
   {
      // Builds a new ID from the stored string on each call, so changing the returned object does
      // not change this Desc; returns null when m_ID is null.
      ID res = null;
      if( m_ID != null )
      {
         res = new ID(m_ID);
      }
      return res;
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public ID setID(ID value)
   {
      // The previous ID is captured before the field is overwritten and returned. A null argument
      // sets the field to null, not to ID.EMPTY's string.
      ID ret = getID();
      if( value != null )
      {
         m_ID = value.toString();
      }
      else
      {
         m_ID = null;
      }
      return ret;
   }

   protected boolean hasID()
   {
      // Null and ID.EMPTY's string both mean "no ID"; every writer below uses this check to leave
      // out the id attribute.
      if( m_ID != null && ( !m_ID.equals(ID.EMPTY.toString()) ) )
      {
         return true;
      }
      return false;
   }

   /**
    * @return the restriction id
    */
   @Override
   @jsMethod
   public ID getRestrictionID()
   {
      // Never returns null: an unset restriction comes back as ID.EMPTY.
      return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public ID setRestrictionID(ID value)
   {
      // The returned previous value is ID.EMPTY when no restriction was set, because it comes from
      // getRestrictionID().
      ID ret = getRestrictionID();
      if( value != null )
      {
         m_RestrictionID = value.toString();
      }
      else
      {
         m_RestrictionID = null;
      }
      return ret;
   }

   @Override
   @jsMethod
   public boolean hasRestrictionID()
   {
      // False for null and for ID.EMPTY's string, so a restriction copied as ID.EMPTY from another
      // Desc still counts as absent.
      if( m_RestrictionID != null && ( !m_RestrictionID.equals(ID.EMPTY.toString()) ) )
      {
         return true;
      }
      return false;
   }

   @Override
   @jsMethod
   public ID unsetRestrictionID()
   {
      ID ret = getRestrictionID();
      m_RestrictionID = null;
      return ret;
   }

   /**
    * @return the mime type
    */
   @Override
   @jsMethod
   public String getMimeType()
   {
      // Returns the raw field, which can be null after setMimeType(null), unlike getLang,
      // getEncoding and getContent.
      return m_MimeType;
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public String setMimeType(String value)
   {
      String ret = getMimeType();
      if( value != null )
      {
         // Non-null values go through PooledString.pool, as lang and encoding do; content is
         // stored as given.
         m_MimeType = PooledString.pool(value);
      }
      else
      {
         m_MimeType = null;
      }
      return ret;
   }

   protected boolean hasMimeType()
   {
      // Null and "" both count as absent, so the writers leave out the mimetype attribute in
      // either case.
      if( m_MimeType != null && ( !m_MimeType.equals("") ) )
      {
         return true;
      }
      return false;
   }

   /**
    * @return the language
    */
   @Override
   @jsMethod
   public String getLang()
   {
      // Maps an unset (null) language to "", so this getter cannot tell unset from an explicit
      // empty string; hasLang gives false for both.
      return (m_Lang != null) ? m_Lang : "";
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public String setLang(String value)
   {
      // Because it comes from getLang(), the returned previous value is "" rather than null when
      // no language was set.
      String ret = getLang();
      if( value != null )
      {
         m_Lang = PooledString.pool(value);
      }
      else
      {
         m_Lang = null;
      }
      return ret;
   }

   @Override
   @jsMethod
   public boolean hasLang()
   {
      if( m_Lang != null && ( !m_Lang.equals("") ) )
      {
         return true;
      }
      return false;
   }

   @Override
   @jsMethod
   public String unsetLang()
   {
      String ret = getLang();
      m_Lang = null;
      return ret;
   }

   /**
    * @return the encoding
    */
   @Override
   @jsMethod
   public String getEncoding()
   {
      return (m_Encoding != null) ? m_Encoding : "";
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public String setEncoding(String value)
   {
      String ret = getEncoding();
      if( value != null )
      {
         m_Encoding = PooledString.pool(value);
      }
      else
      {
         m_Encoding = null;
      }
      return ret;
   }

   @Override
   @jsMethod
   public boolean hasEncoding()
   {
      if( m_Encoding != null && ( !m_Encoding.equals("") ) )
      {
         return true;
      }
      return false;
   }

   @Override
   @jsMethod
   public String unsetEncoding()
   {
      String ret = getEncoding();
      m_Encoding = null;
      return ret;
   }

   /**
    * @return the content
    */
   @Override
   @jsMethod
   public String getContent()
   {
      // Unset content comes back as "", the same as for lang and encoding.
      return (m_Content != null) ? m_Content : "";
   }

   /**
    * @param value
    */
   @Override
   @jsMethod
   public String setContent(String value)
   {
      String ret = getContent();
      if( value != null )
      {
         // Content is stored without pooling, unlike the shorter text fields.
         m_Content = value;
      }
      else
      {
         m_Content = null;
      }
      return ret;
   }

   @Override
   @jsMethod
   public boolean hasContent()
   {
      if( m_Content != null && ( !m_Content.equals("") ) )
      {
         return true;
      }
      return false;
   }

   @Override
   @jsMethod
   public String unsetContent()
   {
      String ret = getContent();
      m_Content = null;
      return ret;
   }

   @Override
   @jsMethod
   public ModelFactory getFactory()
   {
      // Each Desc uses the shared ModelFactory instance. fromObject and fromXML use it to get the
      // old-state Desc they pass to the container.
      return ModelFactory.getInstance();
   }

   @Override
   protected void clear()
   {
      // Calls reset() first so the cache is dropped, then restores the same defaults as the field
      // initializers. The parent link is not touched.
      super.clear();
      reset();
      m_ID = ID.EMPTY.toString();
      m_RestrictionID = null;
      m_MimeType = "";
      m_Lang = null;
      m_Encoding = null;
      m_Content = null;
   }

   @Override
   public void reset()
   {
      // Cache entries are discarded on every reset, so anything stored through getCache() must be
      // rebuildable by its user.
      super.reset();
      clearCache();
   }

   @Override
   public void refresh()
   {
      // Adds nothing beyond the superclass. setParentContainer calls it after each parent change.
      super.refresh();
   }

   @Override
   public void dispose()
   {
      // Runs in this order: superclass dispose, then clear() (which also resets and drops the
      // cache), then the parent link, which clear() alone leaves in place.
      super.dispose();
      clear();
      m_Parent = null;
   }

   /**
    * Synchronized on this, like getCache, so a reset cannot interleave with lazy creation. After
    * the map is emptied and the reference dropped, the next getCache() call builds a new map.
    */
   private synchronized void clearCache()
   {
      if( m_Cache != null )
      {
         m_Cache.clear();
         m_Cache = null;
      }
   }

   /**
    * @return the cache
    */
   synchronized public Map<Object, Object> getCache()
   {
      if( m_Cache == null )
      {
         // The map is a Collections.synchronizedMap wrapper, so each single get or put on the
         // returned map locks the wrapper, independently of the lock on this Desc.
         m_Cache = Collections.synchronizedMap(new HashMap<Object, Object>());
      }
      return m_Cache;
   }

   @Override
   public IPVDepot getDepot()
   {
      IPVDepot depot = null;
      // Resolved through the parent on every call; null when no parent is set.
      depot = (getParentContainer() != null) ? getParentContainer().getDepot() : null;
      return depot;
   }

   /**
    * get the container model where the object is embedded
    * @return
    */
   @Override
   @jsMethod
   public IPVModel getModelContainer()
   {
      // Delegates upward like getDepot, so a Desc with no parent has no model container.
      IPVModel model = (getParentContainer() != null) ? getParentContainer().getModelContainer() : null;
      return model;
   }

   /**
    * get the object container
    * @return
    */
   @Override
   @jsMethod
   public IPVIdentifiable getParentContainer()
   {
      IPVIdentifiable parent = null;
      // The cast holds because m_Parent is assigned only an IPVIdentifiable argument or null.
      parent = (IPVIdentifiable)m_Parent;
      return parent;
   }

   /**
    * set the object container
    * @param parent
    */
   @Override
   protected void setParentContainer(IPVIdentifiable parent)
   {
      m_Parent = parent;
      // refresh() runs after the link changes; in this class it only forwards to the superclass.
      refresh();
   }

   /**
    * get the non sorted children items if any
    * @return
    */
   @Override
   @jsMethod
   public List<IPVIdentifiable> getChildrenItems()
   {
      // Returns a newly built SingletonList on each call, so callers may sort or change it without
      // affecting later calls.
      List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
      return children;
   }

   /**
    * get the sorted children items if any
    * @param comparator
    * @return
    */
   @Override
   @jsMethod
   public List<IPVIdentifiable> getChildrenItems(Comparator<IPVIdentifiable> comparator)
   {
      List<IPVIdentifiable> children = getChildrenItems();
      // Sorts the newly built list in place with the given comparator, so no other caller's list
      // is affected.
      Collections.sort(children, comparator);
      return children;
   }

   /** get the filtered children items if any
    * @param clazz
    * @return
    */
   @Override
   @jsMethod
   public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz)
   {
      // clazz is not consulted, so this gives the same result as the unfiltered overload.
      List<IPVIdentifiable> children = new SingletonList<IPVIdentifiable>();
      return children;
   }

   /**
    * get the filtered and sorted children items if any
    * @return
    */
   @Override
   @jsMethod
   public List<IPVIdentifiable> getChildrenItems(Class<? extends IPVIdentifiable> clazz, Comparator<IPVIdentifiable> comparator)
   {
      List<IPVIdentifiable> children = getChildrenItems(clazz);
      Collections.sort(children, comparator);
      return children;
   }

   @Override
   public ID getObjectContainerID()
   {
      // If the superclass has no container ID and the parent is a BaseIdentifiable, the parent's
      // own getObjectContainerID answer is used; otherwise the result stays null.
      ID ret = super.getObjectContainerID();
      if( ret == null )
      {
         IPVIdentifiable parent = getParentContainer();
         if( parent != null && parent instanceof BaseIdentifiable )
         {
            ret = ((BaseIdentifiable)parent).getObjectContainerID();
         }
      }
      return ret;
   }

   /**
    * initialize the clone of the given object
    * @param object
    */
   @Override
   public void fromObject(IPVIdentifiable object)
   {
      // The container and the old state are captured before clear(). The old Desc comes from the
      // factory, built from this object while its fields are still intact.
      IPVIdentifiable container = getParentContainer();
      Desc old = getFactory().newDesc(this);
      clear();
      // The ID is taken from any IPVIdentifiable, but the other fields only from an IPVDesc. For
      // any other object they stay at the defaults clear() set, and no container is notified.
      if( object.getID() != null )
      {
         m_ID = object.getID().toString();
      }
      else
      {
         m_ID = null;
      }
      if( object instanceof IPVDesc )
      {
         IPVDesc copy = (IPVDesc)object;
         if( copy.getRestrictionID() != null )
         {
            m_RestrictionID = copy.getRestrictionID().toString();
         }
         else
         {
            m_RestrictionID = null;
         }
         // Values come from the source's getters, so a Desc source gives "" for its unset lang,
         // encoding and content.
         m_MimeType = copy.getMimeType();
         m_Lang = copy.getLang();
         m_Encoding = copy.getEncoding();
         m_Content = copy.getContent();
         // The container gets the new state (this) and the old one. Only the six container classes
         // tested below are dispatched to; any other container type gets no call.
         if( container != null )
         {
            if( container instanceof ConsulModel )
            {
               ((ConsulModel)container).refreshDesc(this, old);
            }
            else if( container instanceof Restriction )
            {
               ((Restriction)container).refreshDesc(this, old);
            }
            else if( container instanceof Element )
            {
               ((Element)container).refreshDesc(this, old);
            }
            else if( container instanceof Relation )
            {
               ((Relation)container).refreshDesc(this, old);
            }
            else if( container instanceof Property )
            {
               ((Property)container).refreshDesc(this, old);
            }
            else if( container instanceof Calculate )
            {
               ((Calculate)container).refreshDesc(this, old);
            }
         }
      }
   }

   /**
    * @param parent
    */
   @Override
   public void toXML(Node parent)
   {
      Node child = null;
      // Given a Document, the element is created with the qualified name cm:mimedesc in the model
      // namespace and appended to it. Otherwise NodeEx creates a child of the given node with the
      // same local name, namespace and prefix.
      if( parent instanceof Document )
      {
         child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:mimedesc");
         parent.appendChild(child);
      }
      else
      {
         child = NodeEx.createChildNode(parent, "mimedesc", ModelConstants.MODEL_NAMESPACE, "cm");
      }
      // Each attribute is set only when its has* check passes, so null or empty values leave no
      // attribute. Content goes into the element body, not an attribute.
      if( hasID() )
      {
         NodeEx.setAttribute(child, "id", getID().toString());
      }
      if( hasRestrictionID() )
      {
         NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
      }
      if( hasMimeType() )
      {
         NodeEx.setAttribute(child, "mimetype", getMimeType().toString());
      }
      if( hasLang() )
      {
         NodeEx.setAttribute(child, "lang", getLang().toString());
      }
      if( hasEncoding() )
      {
         NodeEx.setAttribute(child, "encoding", getEncoding().toString());
      }
      if( hasContent() )
      {
         NodeEx.setContent(child, getContent());
      }
   }

   /**
    * @param buffer
    */
   @Override
   public void toXMLString(StringBuffer buffer)
   {
      // The xmlns:cm declaration is written only when the buffer starts empty. For example, on an
      // empty buffer a Desc with only an ID and content gives the start tag with xmlns:cm and
      // cm:id, the escaped content, the end tag and a newline; the same call on a non-empty buffer
      // leaves out xmlns:cm.
      boolean empty = (buffer.length() == 0);
      buffer.append("<");
      buffer.append("cm").append(":").append("mimedesc");
      if( empty )
      {
         buffer.append(" ").append("xmlns:").append("cm").append("=\"").append(ModelConstants.MODEL_NAMESPACE).append("\"");
         empty = false;
      }
      // ID and restriction values are appended as they are. The MIME type, lang, encoding and
      // content go through XMLString.escape, which writes into the same buffer.
      if( hasID() )
      {
         buffer.append(" ").append("cm").append(":").append("id=\"").append(getID().toString()).append("\"");
      }
      if( hasRestrictionID() )
      {
         buffer.append(" ").append("cm").append(":").append("restriction=\"").append(getRestrictionID().toString()).append("\"");
      }
      if( hasMimeType() )
      {
         buffer.append(" ").append("cm").append(":").append("mimetype=\"");
         XMLString.escape(getMimeType().toString(), buffer);
         buffer.append("\"");
      }
      if( hasLang() )
      {
         buffer.append(" ").append("cm").append(":").append("lang=\"");
         XMLString.escape(getLang().toString(), buffer);
         buffer.append("\"");
      }
      if( hasEncoding() )
      {
         buffer.append(" ").append("cm").append(":").append("encoding=\"");
         XMLString.escape(getEncoding().toString(), buffer);
         buffer.append("\"");
      }
      buffer.append(">");
      if( hasContent() )
      {
         XMLString.escape(getContent(), buffer);
      }
      buffer.append("</").append("cm").append(":").append("mimedesc").append(">\n");
   }

   /**
    * @param buffer
    * @param encoding
    * @throws UnsupportedEncodingException 
    */
   @Override
   public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
   {
      // With an empty buffer, an XML declaration naming the given encoding comes first, followed
      // by the namespace declaration on the element.
      boolean empty = (buffer.length() == 0);
      if( empty )
      {
         buffer.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n");
      }
      buffer.append("<").append("cm").append(":").append("mimedesc");
      if( empty )
      {
         buffer.append(" ").append("xmlns:").append("cm").append("=\"").append(ModelConstants.MODEL_NAMESPACE).append("\"");
         empty = false;
      }
      if( hasID() )
      {
         buffer.append(" ").append("cm").append(":").append("id=\"").append(getID().toString()).append("\"");
      }
      if( hasRestrictionID() )
      {
         buffer.append(" ").append("cm").append(":").append("restriction=\"").append(getRestrictionID().toString()).append("\"");
      }
      if( hasMimeType() )
      {
         buffer.append(" ").append("cm").append(":").append("mimetype=\"");
         // Encoding and decoding with the same charset returns the text unchanged when every
         // character can be encoded. A character the charset cannot represent comes back as its
         // replacement, and an unknown charset name throws UnsupportedEncodingException.
         XMLString.escape(new String(getMimeType().toString().getBytes(encoding), encoding), buffer);
         buffer.append("\"");
      }
      if( hasLang() )
      {
         buffer.append(" ").append("cm").append(":").append("lang=\"");
         XMLString.escape(new String(getLang().toString().getBytes(encoding), encoding), buffer);
         buffer.append("\"");
      }
      if( hasEncoding() )
      {
         buffer.append(" ").append("cm").append(":").append("encoding=\"");
         XMLString.escape(new String(getEncoding().toString().getBytes(encoding), encoding), buffer);
         buffer.append("\"");
      }
      buffer.append(">");
      if( hasContent() )
      {
         XMLString.escape(new String(getContent().getBytes(encoding), encoding), buffer);
      }
      buffer.append("</").append("cm").append(":").append("mimedesc").append(">\n");
   }

   /**
    * @param stream
    * @throws IOException 
    */
   @Override
   public void toXMLStream(OutputStream stream) throws IOException
   {
      boolean empty = false;
      // getBytes() with no argument encodes every piece written here in the platform default
      // charset; the overload below takes the charset as an argument.
      stream.write("<".getBytes());
      stream.write("cm".getBytes());
      stream.write(":".getBytes());
      stream.write("mimedesc".getBytes());
      if( empty )
      {
         stream.write(" ".getBytes());
         stream.write("xmlns:".getBytes());
         stream.write("cm".getBytes());
         stream.write("=\"".getBytes());
         stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
         stream.write("\"".getBytes());
         empty = false;
      }
      // Attributes and content follow the same has* rules and escaping as toXMLString, but each
      // escaped value is built as a String and then encoded and written.
      if( hasID() )
      {
         stream.write(" ".getBytes());
         stream.write("cm".getBytes());
         stream.write(":".getBytes());
         stream.write("id=\"".getBytes());
         stream.write(getID().toString().getBytes());
         stream.write("\"".getBytes());
      }
      if( hasRestrictionID() )
      {
         stream.write(" ".getBytes());
         stream.write("cm".getBytes());
         stream.write(":".getBytes());
         stream.write("restriction=\"".getBytes());
         stream.write(getRestrictionID().toString().getBytes());
         stream.write("\"".getBytes());
      }
      if( hasMimeType() )
      {
         stream.write(" ".getBytes());
         stream.write("cm".getBytes());
         stream.write(":".getBytes());
         stream.write("mimetype=\"".getBytes());
         stream.write(XMLString.escape(getMimeType().toString()).getBytes());
         stream.write("\"".getBytes());
      }
      if( hasLang() )
      {
         stream.write(" ".getBytes());
         stream.write("cm".getBytes());
         stream.write(":".getBytes());
         stream.write("lang=\"".getBytes());
         stream.write(XMLString.escape(getLang().toString()).getBytes());
         stream.write("\"".getBytes());
      }
      if( hasEncoding() )
      {
         stream.write(" ".getBytes());
         stream.write("cm".getBytes());
         stream.write(":".getBytes());
         stream.write("encoding=\"".getBytes());
         stream.write(XMLString.escape(getEncoding().toString()).getBytes());
         stream.write("\"".getBytes());
      }
      stream.write(">".getBytes());
      if( hasContent() )
      {
         stream.write(XMLString.escape(getContent()).getBytes());
      }
      stream.write("</".getBytes());
      stream.write("cm".getBytes());
      stream.write(":".getBytes());
      stream.write("mimedesc".getBytes());
      stream.write(">\n".getBytes());
   }

   /**
    * @param stream
    * @param encoding
    * @throws IOException 
    */
   @Override
   public void toXMLStream(OutputStream stream, String encoding) throws IOException
   {
      boolean empty = false;
      if( empty )
      {
         stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
         stream.write(encoding.getBytes(encoding));
         stream.write("\"?>\n".getBytes(encoding));
      }
      // Every piece, markup included, is encoded with the given charset name. An unsupported name
      // raises UnsupportedEncodingException, which is an IOException, while the first piece is
      // being encoded, before any byte is written.
      stream.write("<".getBytes(encoding));
      stream.write("cm".getBytes(encoding));
      stream.write(":".getBytes(encoding));
      stream.write("mimedesc".getBytes(encoding));
      if( empty )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("xmlns:".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write("=\"".getBytes(encoding));
         stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
         stream.write("\"".getBytes(encoding));
         empty = false;
      }
      if( hasID() )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write(":".getBytes(encoding));
         stream.write("id=\"".getBytes(encoding));
         stream.write(getID().toString().getBytes(encoding));
         stream.write("\"".getBytes(encoding));
      }
      if( hasRestrictionID() )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write(":".getBytes(encoding));
         stream.write("restriction=\"".getBytes(encoding));
         stream.write(getRestrictionID().toString().getBytes(encoding));
         stream.write("\"".getBytes(encoding));
      }
      if( hasMimeType() )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write(":".getBytes(encoding));
         stream.write("mimetype=\"".getBytes(encoding));
         stream.write(XMLString.escape(getMimeType().toString()).getBytes(encoding));
         stream.write("\"".getBytes(encoding));
      }
      if( hasLang() )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write(":".getBytes(encoding));
         stream.write("lang=\"".getBytes(encoding));
         stream.write(XMLString.escape(getLang().toString()).getBytes(encoding));
         stream.write("\"".getBytes(encoding));
      }
      if( hasEncoding() )
      {
         stream.write(" ".getBytes(encoding));
         stream.write("cm".getBytes(encoding));
         stream.write(":".getBytes(encoding));
         stream.write("encoding=\"".getBytes(encoding));
         stream.write(XMLString.escape(getEncoding().toString()).getBytes(encoding));
         stream.write("\"".getBytes(encoding));
      }
      stream.write(">".getBytes(encoding));
      if( hasContent() )
      {
         stream.write(XMLString.escape(getContent()).getBytes(encoding));
      }
      stream.write("</".getBytes(encoding));
      stream.write("cm".getBytes(encoding));
      stream.write(":".getBytes(encoding));
      stream.write("mimedesc".getBytes(encoding));
      stream.write(">\n".getBytes(encoding));
   }

   /**
    * @param parent
    */
   @Override
   public void fromXML(Node parent)
   {
      // Same pattern as fromObject: the container and the old state are captured before clear()
      // wipes the fields and the cache.
      IPVIdentifiable container = getParentContainer();
      Desc old = getFactory().newDesc(this);
      clear();
      if( parent != null )
      {
         Node node = parent;
         // A Document is read through its root element, so callers can pass either a parsed
         // document or an element node.
         if( parent instanceof Document )
         {
            node = ((Document)parent).getDocumentElement();
         }
         NodeEx parentEx = new NodeEx(node);
         // An empty attribute value is treated as missing, so the field keeps the default that
         // clear() set.
         String value = parentEx.getAttribute("id");
         if( !"".equals(value) )
         {
            setID(new ID(value));
         }
         String restrictionValue = parentEx.getAttribute("restriction");
         if( !"".equals(restrictionValue) )
         {
            setRestrictionID(new ID(restrictionValue));
         }
         String mimeTypeValue = parentEx.getAttribute("mimetype");
         if( !"".equals(mimeTypeValue) )
         {
            setMimeType(PooledString.pool(mimeTypeValue));
         }
         String langValue = parentEx.getAttribute("lang");
         if( !"".equals(langValue) )
         {
            setLang(PooledString.pool(langValue));
         }
         String encodingValue = parentEx.getAttribute("encoding");
         if( !"".equals(encodingValue) )
         {
            setEncoding(PooledString.pool(encodingValue));
         }
         // Content is set even when empty; the stored value is whatever NodeEx.getContent returns.
         String contentValue = parentEx.getContent();
         setContent(contentValue);
         // A node without a usable id attribute gets a newly generated ID. With a null node this
         // step is skipped and the ID stays at ID.EMPTY's string from clear().
         if( !hasID() )
         {
            setID(new ID());
         }
      }
      // Runs even when the node was null, so the container is then told about a Desc that was only
      // cleared. Dispatch matches fromObject.
      if( container != null )
      {
         if( container instanceof ConsulModel )
         {
            ((ConsulModel)container).refreshDesc(this, old);
         }
         else if( container instanceof Restriction )
         {
            ((Restriction)container).refreshDesc(this, old);
         }
         else if( container instanceof Element )
         {
            ((Element)container).refreshDesc(this, old);
         }
         else if( container instanceof Relation )
         {
            ((Relation)container).refreshDesc(this, old);
         }
         else if( container instanceof Property )
         {
            ((Property)container).refreshDesc(this, old);
         }
         else if( container instanceof Calculate )
         {
            ((Calculate)container).refreshDesc(this, old);
         }
      }
   }
}
