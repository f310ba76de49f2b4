/*
 * Translates relation type names to other type names, using a table read from or written to XML
 * with a relationtypemap root and map children carrying from and to attributes. unmap looks a type
 * up in this table, then along the parent chain, and returns the type unchanged if no mapper knows
 * it. load adds to the existing entries, and save writes only this mapper's own entries, not the
 * parent's.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RelationTypeMapper {

  public static final String RELATION_MAP_PROPERTY = "ps:evaluation:relation:mapping";

  private static final String TO_ATTR = "to";
  private static final String FROM_ATTR = "from";

  private static final String MAP_TAG = "map";
  private static final String RELATIONTYPEMAP_TAG = "relationtypemap";


  private Map<String, String> m_TypeMap = new HashMap<String, String>();

  private RelationTypeMapper m_Parent = null;

  public RelationTypeMapper() {}

  public RelationTypeMapper(String data) {
    load(data);
  }

  public RelationTypeMapper(RelationTypeMapper parent) {
    m_Parent = parent;
  }

  public void setParentRelationTypeMapper(RelationTypeMapper parent) {
    m_Parent = parent;
  }

  public RelationTypeMapper getParentRelationTypeMapper() {
    return m_Parent;
  }

  public void map(String newType, String pvType) {
    m_TypeMap.put(newType, pvType);
  }

  /**
   * Local entries win over the parent's: with local a->b and parent a->c, unmap("a") gives b,
   * while an unknown type x comes back as x.
   */
  public String unmap(String type) {
    String result = type;

    if (m_TypeMap.containsKey(type)) {
      result = m_TypeMap.get(type);
    }
    else {
      if (m_Parent != null) {
        result = m_Parent.unmap(type);
      }
    }

    return result;
  }

  public void load(String data) {
    // Load from XML string.
    if (data != null && data.length() > 0) {
      try {
        DocumentEx doc = new DocumentEx(data);
        Node root = doc.getRootNode();

        if (NodeEx.getName(root).equals(RELATIONTYPEMAP_TAG)) {
          NodeList nl = root.getChildNodes();
          // Only direct children of the root are read; a map node whose from or to is empty is
          // skipped, and a later node with the same from replaces an earlier one.
          for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (NodeEx.getName(n).equals(MAP_TAG)) {
              String from = NodeEx.getAttribute(n, FROM_ATTR);
              String to = NodeEx.getAttribute(n, TO_ATTR);
              if (from.length() > 0 && to.length() > 0) {
                m_TypeMap.put(from, to);
              }
            }
          }

        }
      }
      catch (Exception e) {
        // Parse errors are logged, not thrown, and entries put before the error stay in the table.
        Logger.log(e);
      }

    }
  }

  public String save() {
    StringBuffer buf = new StringBuffer();
    try {
      DocumentEx doc = new DocumentEx();
      doc.create();
      Node root = doc.createNode(RELATIONTYPEMAP_TAG);
      doc.setRootNode(root);

      for(Map.Entry<String, String> item : m_TypeMap.entrySet()) {
        Node n = NodeEx.createChildNode(root, MAP_TAG);
        NodeEx.setAttribute(n, FROM_ATTR, item.getKey());
        NodeEx.setAttribute(n, TO_ATTR, item.getValue());
      }

      doc.save(buf);
    }
    catch (Exception e) {
      Logger.log(e);
    }

    return buf.toString();
  }

  public void clear() {
    m_TypeMap.clear();
  }

}
