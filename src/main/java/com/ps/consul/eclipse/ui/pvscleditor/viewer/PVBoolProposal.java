/*
 * Wraps one completion candidate (a keyword string, function, model, element or property) together
 * with the typed range it replaces. The type decides three texts: the one shown, the one matched
 * against later typing, and the one written into the document. validate re-matches the candidate
 * while the user keeps typing and moves the end of the range to the cursor. apply then replaces
 * the text from the start offset to the cursor with the apply text.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import com.ps.consul.eclipse.core.filter.elementdecides.CamelCaseDecide;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.ui.UiPlugin;
import com.ps.consul.eclipse.ui.pvscleditor.function.HelpIndex;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunctionBase;
import com.ps.consul.eclipse.ui.tooltip.HTMLToolTip;
import com.ps.consul.eclipse.ui.viewer.fm.ElementLabelProvider;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class PVBoolProposal implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension3 
{
 /**
  * TYPE_NAME and TYPE_ID share their values with the processor's FIND_BY_NAME and FIND_BY_ID.
  */
 public static final int TYPE_NAME     = 1;
 public static final int TYPE_ID       = 2;
 public static final int TYPE_LABEL    = 3;
 public static final int TYPE_FUNCTION = 4;
 public static final int TYPE_KEYWORD  = 5;
   
 /**
  * Loaded once when the class loads, through the UI plugin's image manager.
  */
 private static final Image   FUNCTION_IMG = UiPlugin.getDefault().getImageManager().getImage("com.ps.consul.eclipse.ui.pvscleditor.icon.function");
 private static final Image   KEYWORD_IMG  = UiPlugin.getDefault().getImageManager().getImage("com.ps.consul.eclipse.ui.pvscleditor.icon.keyword");

 private static ElementLabelProvider       m_LabelProv       = new ElementLabelProvider();
 
 private Object                            m_Obj             = null;
 /**
  * Fixed at construction from getText; validate matches each new prefix against it.
  */
 private String                            m_CheckText       = null;
 private int                               m_StartOff        = 0;
 private int                               m_CursorOff       = 0;
 private int                               m_Type            = TYPE_NAME;
 
 public PVBoolProposal(Object obj, int startOff, int curOff, int type)
 {
  m_Obj       = obj;
  m_Type      = type;
  // m_Type must already be set at this point, because getText reads it.
  m_CheckText = getCheckText(obj);
  m_StartOff  = startOff;
  m_CursorOff = curOff;
 }

 public int getType()
 {
  return m_Type;
 }
 
 /**
  * A model or element whose type has no case falls through to toString. "()" is appended only for
  * objects that are not strings, models, elements or properties.
  */
 private String getText(Object o)
 {
  if (o instanceof String)
   return (String)o;
  else if (o instanceof IPVModel)
  {
   if (m_Type == TYPE_NAME)
    return ((IPVModel)o).getName();
   
   if (m_Type == TYPE_ID)
    return ((IPVModel)o).getID().toString();
  }
  else if (o instanceof IPVElement)
  {
   if (m_Type == TYPE_NAME)
    return ((IPVElement)o).getName();
   if (m_Type == TYPE_ID)
    return ((IPVElement)o).getID().toString();
   if (m_Type == TYPE_LABEL)
    return m_LabelProv.getText(o);
  }
  else if (o instanceof IPVProperty)
  {
   return ((IPVProperty)o).getName();
  }
  else if (m_Type == TYPE_FUNCTION)
   return o.toString() + "()";
  
  return o.toString();
 }

 /**
  * A label is replaced by a reference rather than the label itself. For example, element "Engine"
  * in model "Car" gives "Car.Engine", and an empty model name gives just "Engine". An unnamed
  * element gives "@" plus the model ID, "/" and the element ID.
  */
 private String getTextToApply(Object o)
 {
  if (m_Type == TYPE_LABEL && o instanceof IPVElement)
  {
   IPVElement e = (IPVElement)o;
   String modelname = e.getModelContainer().getName();
   String elemname  = e.getName();
   
   if (!"".equals(elemname))
   {
    String result = "";
    
    if (!"".equals(modelname))
     result = modelname + ".";
    
    return result + elemname;
   }
   else
   {
    return "@" + e.getModelContainer().getID() + "/" + e.getID();
   }
  }
  else
   return getText(o);
 }

 public String getTextToApply()
 {
  return getTextToApply(m_Obj);
 }

 private String getCheckText(Object o)
 {
  return getText(o);
 }
 
 public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) 
 {
  m_CursorOff = offset;
  
  apply(viewer.getDocument());
 }

 public void selected(ITextViewer viewer, boolean smartToggle) 
 {
 }

 public void unselected(ITextViewer viewer) 
 {
 }

 /**
  * Empty typed text keeps the proposal, and so does an unreadable range, which leaves txt empty. A
  * valid match moves the end of the replaced range to the new offset.
  */
 public boolean validate(IDocument doc, int offset, DocumentEvent event) 
 {
  String txt = "";
  
  try
  {
   txt = doc.get(m_StartOff, offset - m_StartOff);
  }
  catch (BadLocationException e) {}
  
  CamelCaseDecide decide = new CamelCaseDecide(txt, 
                                               CamelCaseDecide.shouldCaseSensitive(txt));
  
  boolean valid = txt.equals("") || decide.match(m_CheckText);
  
  if (valid)
   m_CursorOff = offset;
  
  return valid;
 }

 public void apply(IDocument document) 
 {
  try
  {
   // For labels, the opening quote one character before the start is replaced too. With start 3
   // and cursor 6, this replaces offsets 2 to 5, a length of 4.
   int dx = m_Type == TYPE_LABEL ? 1 : 0;
   int offset = m_StartOff - dx;
   int length = m_CursorOff - m_StartOff + dx;
   
   document.replace(offset, length, getTextToApply(m_Obj));
  }
  catch (BadLocationException e) {}
 }

 public Point getSelection(IDocument document) 
 {
  return new Point(m_StartOff + getTextToApply(m_Obj).length(), 0);
 }

 /**
  * A keyword's help is looked up by its display string, which for a plain string is just the
  * keyword.
  */
 public String getAdditionalProposalInfo() 
 {
  String res = "";
  
  if (m_Obj instanceof IPVIdentifiable)
   res = HTMLToolTip.makeTip((IPVIdentifiable)m_Obj);
  else if (m_Obj instanceof PVSCLFunction)
   res = ((PVSCLFunction)m_Obj).getHelp();
  else if (m_Type == TYPE_KEYWORD)
   res = HelpIndex.getHelpText(getDisplayString());
  
  return res;
 }

 /**
  * Elements shown by name or ID get their label added, models shown by ID get their name, and
  * properties get their type.
  */
 public String getDisplayString() 
 {
  String addings = "";
  
  if (m_Obj instanceof IPVElement && m_Type != TYPE_LABEL)
   addings = " - " + m_LabelProv.getText(m_Obj);
  else if (m_Obj instanceof IPVModel && m_Type == TYPE_ID)
   addings = " - " + ((IPVModel)m_Obj).getName();
  else if (m_Obj instanceof IPVProperty)
   addings = " - " + ((IPVProperty)m_Obj).getType();
  
  return getText(m_Obj) + addings;
 }

 /**
  * Only the two model type strings checked here get an image; other models, and objects of no
  * listed kind, get null.
  */
 public Image getImage() 
 {
  Image res = null;
  
  if (m_Obj instanceof IPVModel)
  {
   IPVModel model = (IPVModel)m_Obj;
   
   if (model.getType().equals("ps:fm"))
    res = UiPlugin.getDefault().getImageManager().getImage("FM_OBJ");
   else if (model.getType().equals("ps:ccfm"))
    res = UiPlugin.getDefault().getImageManager().getImage("CCFM_OBJ");
  }
  else if (m_Obj instanceof IPVElement || m_Obj instanceof IPVProperty)
  {
   res = m_LabelProv.getImage(m_Obj);
  }
  else if (m_Obj instanceof PVSCLFunctionBase)
  {
   res = FUNCTION_IMG;
  }
  else if (m_Type == TYPE_KEYWORD)
  {
   res = KEYWORD_IMG;
  }
     
  return res;
 }
}
