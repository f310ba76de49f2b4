/*
 * Builds content-assist proposals for keywords, registered functions, models, elements and
 * properties, based on the text before the cursor. computeCompletionProposals walks back from the
 * offset to the start of the typed word. The character just before that word picks which kinds of
 * proposal to build. Each candidate is matched against the typed prefix with a camel-case decider.
 * Every add*Proposals method goes through the one shared OrderInserter, so each kind is sorted
 * within itself and appended after the kinds added before it. Elements, properties and any model
 * with a URL must also pass the shared AndDecide filter. Subclasses can add models through the
 * getModelUrl and addProjectModels hooks.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.filter.AndDecide;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.CamelCaseDecide;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.ui.pvscleditor.evaluator.PVSCLFunctionRegistry;
import com.ps.consul.eclipse.ui.pvscleditor.function.PVSCLFunction;
import com.ps.consul.eclipse.ui.pvscleditor.pvscl.PVSCLConstants;
import com.ps.consul.eclipse.ui.viewer.fm.ElementLabelProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class PVBoolCompletionProcessorBase implements IContentAssistProcessor 
{
 /**
  * These values equal PVBoolProposal.TYPE_NAME and TYPE_ID, so getElements accepts either family
  * of constants as its mode.
  */
 static final int FIND_BY_NAME = 1;
 static final int FIND_BY_ID   = 2;

 
 private IPVModel                         m_Model            = null;
 private IPVIdentifiable                  m_Context          = null;
 private IPVRestrictable                  m_Self             = null;
 /**
  * Shared by every add*Proposals method; each call's init resets its buffer, so those calls must
  * run one after another and never interleave.
  */
 private OrderInserter <ICompletionProposal> m_Inserter         = new OrderInserter <ICompletionProposal> (new ProposalComparator());
 private AndDecide                        m_Filter           = new AndDecide();
 /**
  * When set, the typed word may start right after a double quote on the same line, and '"' becomes
  * an auto-activation character.
  */
 private boolean                          m_AllowLabelCompletion = false;

 private static ElementLabelProvider      m_LabelProv        = new ElementLabelProvider();

 public PVBoolCompletionProcessorBase(IPVModel model)
 {
  m_Model = model;
 }

 public void setModel(IPVModel model)
 {
  m_Model = model;
 }

 public IPVModel getModel()
 {
  return m_Model;
 }

 public void setContext(IPVIdentifiable context)
 {
  m_Context = context;
 }

 public void setSelf(IPVRestrictable self)
 {
  m_Self = self;
 }

 /**
  * Hook that adds nothing here; getModels calls it after deciding about the main model.
  */
 protected void addProjectModels(ArrayList <IPVModel> list, IPVModel model)
 {
  
 }

 /**
  * Returns an empty list when no model is set. A model without a URL is added unconditionally, and
  * with the base getModelUrl that covers every model. A model with a URL is added only if its
  * ModelInfo passes the filter.
  */
 protected Collection <IPVModel> getModels()
 {
  ArrayList<IPVModel> list = new ArrayList<IPVModel>();
  
  if (m_Model != null)
  {
   URL url = getModelUrl(m_Model);
   
   if (url != null)
   {
    if (m_Filter.match(new ModelInfo(m_Model, url)))
     list.add(m_Model);
   }
   else
    list.add(m_Model);
   
   addProjectModels(list, m_Model);
  }
  
  return list;
 }

 protected URL getModelUrl(IPVModel model)
 {
  return null;
 }

 /**
  * A null model means elements of every model from getModels. In name mode each element name must
  * be non-null, because equals is called on it.
  */
 protected Collection <IPVElement> getElements(IPVModel model, int mode)
 {
  ArrayList <IPVElement> list = new ArrayList <IPVElement> ();

  Iterator <IPVModel> modelidx = getModels().iterator();
  while (modelidx.hasNext())
  {
   IPVModel current = modelidx.next();
   
   if (model == null || current == model)
   {
    // TYPE_LABEL mode also takes every element. Only name mode drops elements whose name is
    // empty.
    if (mode == FIND_BY_ID || mode == PVBoolProposal.TYPE_LABEL)
    {
     list.addAll(current.getElementList());
    }
    else // name mode
    {
     Iterator <IPVElement> elemidx = current.getElementList().iterator();
     while (elemidx.hasNext())
     {
      IPVElement elem = elemidx.next();
      
      if (!elem.getName().equals(""))
       list.add(elem);
     }
    }
   }
  }
  
  return list;
 }

 /**
  * Adds only the PVSCL keywords that match the typed prefix, sorted among themselves and appended
  * after whatever res already holds.
  */
 protected void addKeywordProposals(ArrayList <ICompletionProposal> res, CamelCaseDecide decide,  
                                 int start, int cursor)
 {
  m_Inserter.init(res);
  
  for (String keyword : PVSCLConstants.KEYWORDS_U)
  {
   if (decide.match(keyword))
    m_Inserter.add(new PVBoolProposal(keyword, start, cursor, PVBoolProposal.TYPE_KEYWORD));
  }
  
  m_Inserter.finish();
 }

 protected void addFunctionProposals(ArrayList <ICompletionProposal> res, CamelCaseDecide decide,  
                                     int start, int cursor)
 {
  m_Inserter.init(res);
  
  List <PVSCLFunction> fct = PVSCLFunctionRegistry.getInstance().getFunctions();
  
  for (PVSCLFunction f:fct)
  {
   if (decide.match(f.getName()))
    m_Inserter.add(new PVBoolProposal(f, start, cursor, PVBoolProposal.TYPE_FUNCTION));
  }

  m_Inserter.finish();
 }
 
 /**
  * The type decides whether the proposal later shows and inserts the model's name or its ID, but
  * matching is always done on the name.
  */
 protected void addModelProposals(ArrayList <ICompletionProposal> res, CamelCaseDecide decide,  
                                  int start, int cursor, int type)
 {
  m_Inserter.init(res);
  Iterator <IPVModel> idx = getModels().iterator();

  while (idx.hasNext())
  {
   IPVModel model = idx.next();
 
   if (decide.match(model.getName()))
   {
    m_Inserter.add(new PVBoolProposal(model, start, cursor, type));
   }
  }
  m_Inserter.finish();
 }

 /**
  * The text matched against the prefix depends on type. For example, with TYPE_ID the prefix "12"
  * is compared with the element's ID string rather than its name.
  */
 protected void addElementProposals(ArrayList <ICompletionProposal> res, CamelCaseDecide decide,  
                                    int start, int cursor, int type, IPVModel model)
 {
  m_Inserter.init(res); 
  Iterator <IPVElement> idx = getElements(model, type).iterator();
  
  while (idx.hasNext())
  {
   IPVElement elem = idx.next();
   String     elemstring = getElementString(elem, type);
   
   if (decide.match(elemstring) && m_Filter.match(elem))
   {
    m_Inserter.add(new PVBoolProposal(elem, start, cursor, type));
   }
  }
  m_Inserter.finish();
 }

 /**
  * Any type other than name, ID or label yields an empty string.
  */
 protected String getElementString(IPVElement elem, int type)
 {
  String res = "";
  
  switch (type)
  {
   case PVBoolProposal.TYPE_NAME:  res = elem.getName(); break;
   case PVBoolProposal.TYPE_ID:    res = elem.getID().toString(); break;
   case PVBoolProposal.TYPE_LABEL: res = m_LabelProv.getText(elem); break;
  }
  
  return res;
 }

 /**
  * Properties are found only for a single item without "->". An element is tried before a model,
  * so a name that resolves to both gives element properties. If nothing resolves, init and finish
  * still run and nothing is appended.
  */
 protected void addPropertyProposals(ArrayList <ICompletionProposal> res, CamelCaseDecide decide,  
                                     int start, int cursor, String item)
 {
  m_Inserter.init(res);  
  
  List <IPVProperty> props = null;
  
  if (item.indexOf("->") == -1)
  {
   IPVElement element = tryResolveElement(item);
  
   if (element != null)
   {
    props = element.getPropertyList();
   }
   else
   {
    IPVModel model = tryResolveModel(item);
    
    if (model != null)
     props = model.getPropertyList();
   }
  }
  
  if (props != null)
  {
   Iterator <IPVProperty> idx = props.iterator();

   while (idx.hasNext())
   {
    IPVProperty prop = idx.next();

    if (decide.match(prop.getName()) && m_Filter.match(prop))
     m_Inserter.add(new PVBoolProposal(prop, start, cursor, PVBoolProposal.TYPE_NAME));
   }
  }
  
  m_Inserter.finish();
 }

 /**
  * Takes the identifier run that ends just before offset. For example, in "Model1.Fe" an offset of
  * 6 (the dot) gives "Model1". If offset is 0, getChar(-1) throws, the exception is printed and
  * the method returns null.
  */
 protected IPVModel findModel(IDocument doc, int offset, int mode)
 {
  IPVModel model = null;
  
  try
  {
   int start = offset;
   char c = doc.getChar(start - 1);
   
   while (start > 0 && validIdentifierCharacter(c))
   {
    start--;
    
    if (start > 0)
     c = doc.getChar(start - 1);
   }

   String txt = doc.get(start, offset - start);
   
   model = findModel(txt, mode);
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
  
  return model;
 }

 /**
  * The first model whose name or ID string equals txt exactly wins; any other mode matches
  * nothing.
  */
 protected IPVModel findModel(String txt, int mode)
 {
  IPVModel model = null;
  Iterator <IPVModel> idx = getModels().iterator();
  
  while (model == null && idx.hasNext())
  {
   IPVModel m = idx.next();

   if (mode == FIND_BY_NAME && m.getName().equals(txt))
    model = m;
   else if (mode == FIND_BY_ID && m.getID().toString().equals(txt))
    model = m;
  }
  
  return model;
 }

 /**
  * item must be non-empty because charAt(0) is read. A leading '@' means lookup by ID. "CONTEXT"
  * in any case means the context, but only when the context is a model; anything else is looked up
  * by name.
  */
 protected IPVModel tryResolveModel(String item)
 {
  IPVModel res = null;
  
  if (item.charAt(0) == '@')
  {
   res = findModel(item.substring(1), FIND_BY_ID);
  }
  else if (item.toUpperCase().equals("CONTEXT") && m_Context instanceof IPVModel)
  {
   res = (IPVModel)m_Context;
  }
  else
  {
   res = findModel(item, FIND_BY_NAME);
  } 
  
  return res;
 }
 
 /**
  * Only the first resolved element is used; SELF and CONTEXT are honoured only when the object
  * they stand for is an element.
  */
 protected IPVElement tryResolveElement(String item)
 {
  IPVElement res = null;
  
  if (item.charAt(0) == '@')
  {
   IPVElement [] elems = TargetResolver.resolveElementByID(m_Model, item.substring(1), 3);
   
   if (elems != null && elems.length > 0)
    res = elems[0];
  }
  else if (item.toUpperCase().equals("SELF") && m_Self instanceof IPVElement)
  {
   res = (IPVElement)m_Self;
  }
  else if (item.toUpperCase().equals("CONTEXT") && m_Context instanceof IPVElement)
  {
   res = (IPVElement)m_Context;
  }
  else
  {
   IPVElement [] elems = TargetResolver.resolveElementByName(m_Model, item, 3);
   
   if (elems != null && elems.length > 0)
    res = elems[0];  
  }
  
  return res;
 }

 /**
  * index is the last character of the target, and the returned text includes it. For "M.Feat->",
  * index 5 first walks back to 2, then past the '.' to 0, giving "M.Feat". A leading '@' is kept
  * only when the word is not empty.
  */
 protected String getPropertyContext(IDocument doc, int index) throws BadLocationException 
 {
  int start = goBackToStartOfWord(index, doc);
 
  if (start > 1 && (doc.getChar(start - 1) == '/' || doc.getChar(start - 1) == '.'))
   start = goBackToStartOfWord(start - 2, doc);
  
  if (start > 0 && doc.getChar(start - 1) == '@' && start < index)
   start--;
  else if (start > 2 && doc.getChar(start - 1) == '>' && doc.getChar(start - 2) == '-')
  {
   start = goBackToStartOfWord(start - 3, doc);

   if (start > 0 && doc.getChar(start - 1) == '@' && start < index)
    start--;
  }
     
  return doc.get(start, index - start + 1);
 }
 
 /**
  * ':' counts as an identifier character, so qualified names stay one word.
  */
 protected boolean validIdentifierCharacter(char c)
 {
  if (Character.isLetter(c) || Character.isDigit(c) || c == '_' || c == ':')
   return true;
  
  return false;  
 }
 
 /**
  * Returns the offset of the first character of the identifier run that ends just before start. If
  * the character before start is not an identifier character, start comes back unchanged.
  */
 protected int goBackToStartOfWord(int start, IDocument doc) throws BadLocationException
 {
  if (start > 0)
  {
   char c = doc.getChar(start - 1);
     
   while (start > 0 && validIdentifierCharacter(c))
   {
    start--;
     
    if (start > 0)
     c = doc.getChar(start - 1);
   }
  }
  
  return start;
 }

 /**
  * Scans backwards on the current line for a double quote and returns the offset just after it.
  * For `x "Fea` with start 6, it returns 3. It returns -1 once a newline or the document start is
  * reached first.
  */
 protected int getLineQuote(int start, IDocument doc) throws BadLocationException
 {
  int res = -1;
  
  if (start > 0)
  {
   char c = doc.getChar(start - 1);
     
   while (start > 0 && res == -1)
   {
    if (c == '"')
    {
     res = start;
    }
    else if (c == '\n')
    {
     start = 0;
     continue;
    }
    
    if (--start > 0)
     c = doc.getChar(start - 1);
   }
  }
  
  return res;
 }
 
 public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) 
 {
  boolean addElementSelection = true;
  ArrayList <ICompletionProposal> res = new ArrayList <ICompletionProposal> ();
  int start = offset;
  IDocument doc = viewer.getDocument();
  
  try
  {
   // Starting at the quote lets a label prefix contain spaces; with no quote on the line this
   // falls back to the word start.
   if (m_AllowLabelCompletion)
   {
    int newstart = getLineQuote(start, doc);
    
    start = (newstart != -1) ? newstart : goBackToStartOfWord(start, doc);
   }
   else
    start = goBackToStartOfWord(start, doc);
   
   String txt = doc.get(start, offset - start);
   // Whether matching is case-sensitive is decided from the typed text itself.
   CamelCaseDecide decide = new CamelCaseDecide(txt, 
                                                CamelCaseDecide.shouldCaseSensitive(txt));
               
   // Branch order matters: the single character before the word picks the context, and "->" is
   // tested only after '@', '.' and '/' have been ruled out.
   if (start > 0 && doc.getChar(start - 1) == '@')
   {
    addModelProposals(res, decide, start, offset, PVBoolProposal.TYPE_ID);
    addElementProposals(res, decide, start, offset, PVBoolProposal.TYPE_ID, null);
   }
   else if (start > 0 && doc.getChar(start - 1) == '.')
   {
    IPVModel model = findModel(doc, start - 1, FIND_BY_NAME);
    
    if (model != null)
     addElementProposals(res, decide, start, offset, PVBoolProposal.TYPE_NAME, model);
   }
   else if (start > 0 && doc.getChar(start - 1) == '/')
   {
    // '/' follows a model ID, as in "@id/", so the model is looked up by ID and its elements are
    // offered by ID.
    IPVModel model = findModel(doc, start - 1, FIND_BY_ID);
    
    if (model != null)
     addElementProposals(res, decide, start, offset, PVBoolProposal.TYPE_ID, model);
   }
   else if (start > 2 && doc.getChar(start - 1) == '>' && doc.getChar(start - 2) == '-')
   {
    String item = getPropertyContext(doc, start - 3);
   
    if (item != null)
     addPropertyProposals(res, decide, start, offset, item);
    
    addFunctionProposals(res, decide, start, offset);
    // After "->" only properties and functions make sense, so the element-selection proposal is
    // suppressed.
    addElementSelection = false;
   }
   else if (start > 0 && doc.getChar(start - 1) == '"')
   {
    addElementProposals(res, decide, start, offset, PVBoolProposal.TYPE_LABEL, null);
   }
   else
   {
    addKeywordProposals(res, decide, start, offset);
    addModelProposals(res, decide, start, offset, PVBoolProposal.TYPE_NAME);
    addElementProposals(res, decide, start, offset, PVBoolProposal.TYPE_NAME, null);
    addFunctionProposals(res, decide, start, offset);
   }
   
   // Only called when there is more than one proposal.
   if (addElementSelection && res.size() > 1)
    addElementSelectionProposal(doc, start, offset, res);
  }
  catch (BadLocationException e) {}
  

  return res.toArray(new ICompletionProposal[res.size()]);
 }
 
 // hook for subclasses, adds nothing by default
 protected void addElementSelectionProposal(IDocument doc, int start, int offset, ArrayList <ICompletionProposal> res) throws BadLocationException
 {
 }
 
 /**
  * The quote triggers assist only when label completion is on, matching the quote branch in
  * computeCompletionProposals.
  */
 public char[] getCompletionProposalAutoActivationCharacters() 
 {
  if (m_AllowLabelCompletion)
   return new char[] { '@', '.', '/', '>', '\"' };
  else
   return new char[] { '@', '.', '/', '>' };
 }

 public char[] getContextInformationAutoActivationCharacters() 
 {
  return null;
 }

 public String getErrorMessage() 
 {
  return null;
 }

 /**
  * Filters are combined through AndDecide, so every added filter must accept a candidate; the
  * change applies to later completions.
  */
 public void addCompletionFilter(IDecide filter)
 {
  m_Filter.addDecide(filter);
 }

 public void removeCompletionFilter(IDecide filter)
 {
  m_Filter.removeDecide(filter);
 }

 public IDecide getCompletionFilter()
 {
  return m_Filter;
 }

 public void allowLabelCompletion(boolean allow)
 {
  m_AllowLabelCompletion = allow;
 }
}
