package com.ps.consul.eclipse.core.remote;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * One project of the project list of a core server, read from a node
 * {@code <project id="PID" name="NAME"><revision name="REV" type="branch|version"/>...</project>}
 * of the reply to {@code <getprojectlist/>}.
 */
public class RemoteProjectListItem
{
  private final Node m_Node;

  public RemoteProjectListItem(Node project)
  {
    m_Node = project;
  }

  public ID getID()
  {
    return new ID(NodeEx.getAttribute(m_Node, "id")); //$NON-NLS-1$
  }

  public String getName()
  {
    return NodeEx.getAttribute(m_Node, "name"); //$NON-NLS-1$
  }

  /**
   * Returns RemoteProjectManager.VERSION for a revision listed as a version, otherwise
   * RemoteProjectManager.BRANCH; an unlisted or null revision (the project's head) is a branch.
   */
  public String getRevisionType(String revision)
  {
    for (Node rev : NodeEx.findAll(m_Node, "revision")) //$NON-NLS-1$
    {
      if (NodeEx.getAttribute(rev, "name").equals(revision)) //$NON-NLS-1$
      {
        if (RemoteProjectManager.VERSION.equals(NodeEx.getAttribute(rev, "type"))) //$NON-NLS-1$
          return RemoteProjectManager.VERSION;
        break;
      }
    }
    return RemoteProjectManager.BRANCH;
  }
}
