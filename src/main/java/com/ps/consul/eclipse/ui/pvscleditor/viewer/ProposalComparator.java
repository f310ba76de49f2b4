package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Orders completion proposals by their display string, ignoring case. Strings that differ only in
 * case are ordered by the plain string.
 */
public class ProposalComparator implements Comparator<ICompletionProposal>
{
 public int compare(ICompletionProposal p1, ICompletionProposal p2)
 {
  String s1 = p1.getDisplayString();
  String s2 = p2.getDisplayString();
  int res = s1.compareToIgnoreCase(s2);
  
  if (res == 0)
   res = s1.compareTo(s2);
  
  return res;
 }
}
