/*
 * Builds the set of models a variant model works against and expands variant links inside them by
 * inlining the models of the linked variants. load opens every model the config space lists,
 * splits the ps:fm and ps:ccfm models into two lists sorted by rank and, only if some element has
 * a link type, replaces each with a copy and walks its element tree, turning ps:variant,
 * ps:variantcollection and ps:instance elements into inlined clones of the referenced variant's
 * models. Selections of each linked variant model are cloned into one ModelOperation on this
 * loader's variant model, performed once after all models are walked, and a SelectionSynchronizer
 * is stored on each link. m_ModelMap, m_FMs and m_CCFMs are shared state that load resets and
 * destroy clears. Later edits (inlineNewVariant, updateCollectionLink, updateInstanceLink,
 * removeInstance) send add, change and remove update nodes to the affected models through
 * performUpdate.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ModelLogicBase;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.internal.modularization.InstanceSynchonizer;
import com.ps.consul.eclipse.core.internal.modularization.LinkedCloner;
import com.ps.consul.eclipse.core.internal.modularization.ModelMapper;
import com.ps.consul.eclipse.core.internal.modularization.SelectionSynchronizer;
import com.ps.consul.eclipse.core.internal.modularization.VdmModelCloner;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelChangedEvent;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.attributeprovider.ModelRankProvider;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.VariantElement;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.visitor.Cloner;
import com.ps.consul.eclipse.core.model.visitor.Copier;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VDMLoader implements IVariantModelEnvironment
{
	/**
	 * Name of the ps:family anchor element that getFamilyInlineLinkElement creates under the root
	 * of the first ps:ccfm model when no anchor exists; isFamilyAnchor recognises it by this name
	 * together with type and class ps:family.
	 */
	public static final String NAME_FAMILY_MODELS_LINK_ROOT = "LINKED_FAMILY_MODELS"; //$NON-NLS-1$
	/**
	 * The variant model this loader serves; null when the loader is built from a ConfigSpace
	 * alone, in which case instance elements are not created and selections are not copied.
	 */
	private IPVVariantModel m_VDM = null;
	/**
	 * Cached config space; getConfigSpace2 resolves it again from m_VDM whenever it is null or
	 * reports that it is no longer up to date.
	 */
	private ConfigSpace m_CS = null;
	/**
	 * Set by searchLinkedVariants when an opened model holds an element whose type is in
	 * m_LinkTypes, and forced by makeInstance; it gates copying and inlining in load and the
	 * finalizse/finish calls in destroy.
	 */
	private boolean m_HasLinks = false;
	/**
	 * Models of type ps:fm in ascending rank order; when load finds links, each entry is replaced
	 * in place by its copy.
	 */
	private final List<IPVModel> m_FMs = new ArrayList<IPVModel>();
	/**
	 * Models of type ps:ccfm, ordered and replaced the same way as m_FMs.
	 */
	private final List<IPVModel> m_CCFMs = new ArrayList<IPVModel>();
	/**
	 * Opened models, copies and instances keyed by their own ID; hasTargetElement resolves the
	 * model part of a target through it and getModel exposes it.
	 */
	private final Map<ID, IPVModel> m_ModelMap = new HashMap<ID, IPVModel>();
	/**
	 * Built lazily by getFamilyAnchorMap; load resets it to null so it is rebuilt from the copied
	 * family models rather than the opened ones.
	 */
	private Map<String, Element> m_FamilyAnchorMap = null;
	/**
	 * When false, copyAndUpdateSelections does nothing, so linked variants are inlined without
	 * bringing their selections along.
	 */
	private boolean m_CopyAndUpdateSelections = true;
	
	/**
	 * Element types that make hasLinkedVariants true; inlineVariants dispatches on the same three
	 * types.
	 */
	private final static Set<String> m_LinkTypes = new HashSet<String>();
	static 
	{
		m_LinkTypes.add("ps:variant"); //$NON-NLS-1$
		m_LinkTypes.add("ps:variantcollection"); //$NON-NLS-1$
		m_LinkTypes.add("ps:instance"); //$NON-NLS-1$
	}
	
	/**
	 * Same as the single-argument constructor, but lets the caller switch off the copying of the
	 * linked variants' selections.
	 */
	public VDMLoader(IPVVariantModel vdm, boolean copyAndUpdateSelections)
	{
		this(vdm);
		this.m_CopyAndUpdateSelections = copyAndUpdateSelections;
	}
	

	/**
	 * The config space stays null so the first getConfigSpace2 call resolves it from vdm.
	 */
	public VDMLoader(IPVVariantModel vdm)
	{
		this.m_VDM = vdm;
		this.m_CS = null;
	}

	/**
	 * Loader without a variant model; loadVariant uses it for links that carry no ps:vdmid and
	 * then calls load with its own reference model.
	 */
	public VDMLoader(ConfigSpace cs)
	{
		this.m_CS = cs;
	}

	/**
	 * Returns the cached config space, asking ModelFinder for the one belonging to m_VDM when none
	 * is cached or the cached one is stale.
	 */
	private ConfigSpace getConfigSpace2() throws CoreException
	{
		if (this.m_CS == null || !this.m_CS.isUpToDate())
		{
			this.m_CS = ModelFinder.getConfigSpace(this.m_VDM, null);
		}
		return this.m_CS;
	}

	/**
	 * Same as getConfigSpace2, but a CoreException is logged and null is returned instead.
	 */
	public ConfigSpace getConfigSpace()
	{
		try
		{
			return getConfigSpace2();
		} catch (CoreException ce)
		{
			Logger.log(ce);
		}
		return null;
	}
	
	private ConfigSpace getConfigSpaceForLink2(IPVElement link) throws CoreException
	{
		return ModelLogic.getConfigSpaceForCSLink(link);
	}

	/**
	 * Config space referenced by a link element; a CoreException is logged and null is returned.
	 */
	public ConfigSpace getConfigSpaceForLink(IPVElement link)
	{
		try
		{
			return getConfigSpaceForLink2(link);
		} catch (CoreException e)
		{
			Logger.log(e);
		}
		return null;
	}

	/**
	 * Builds a new Environment on every call; nothing is cached.
	 */
	public Environment getEnvironment()
	{
		return createEnvironment();

	}

	/**
	 * Returns the internal list itself, so the caller sees load replacing entries with copies and
	 * destroy clearing it.
	 */
	public List<IPVModel> getFamilyModels()
	{
		return this.m_CCFMs;
	}

	public List<IPVModel> getFeatureModels()
	{
		return this.m_FMs;
	}

	/**
	 * Reads the first constant of ps:instanceelement (written by createLinkElement) as an ID and
	 * looks it up in the variant model; null when the property is absent.
	 */
	public IPVElement getInstanceElement(IPVElement linkelem)
	{
		IPVElement res = null;
		if (linkelem.hasPropertyWithName("ps:instanceelement")) //$NON-NLS-1$
		{
			ID id = new ID(linkelem.getPropertyWithName("ps:instanceelement").getFirstConstant().getContent()); //$NON-NLS-1$
			res = getVariantModel().getElementWithID(id);
		}
		return res;
	}

	public IPVVariantModel getVariantModel()
	{
		return this.m_VDM;
	}

	public boolean hasLinks()
	{
		return this.m_HasLinks;
	}

	/**
	 * With links, every model in m_ModelMap gets finalizse then finish; since the try wraps the
	 * whole loop, the first exception is logged and ends the loop. The lists and maps are cleared
	 * in every case.
	 */
	public void destroy()
	{
		if (hasLinks())
		{
			try
			{
				for (IPVModel model : this.m_ModelMap.values())
				{
					model.finalizse();
					model.finish();
				}
			} catch (Exception e)
			{
				Logger.log(e);
			}
		}
		this.m_FMs.clear();
		this.m_CCFMs.clear();
		this.m_ModelMap.clear();
		if (this.m_FamilyAnchorMap != null)
		{
			this.m_FamilyAnchorMap.clear();
		}
	}

	/**
	 * Loads with this loader's own variant model as the reference for opening models.
	 */
	public void load() throws CoreException
	{
		load(this.m_VDM);
	}

	/**
	 * Steps run in this order because the copies need the filled lists and the flag. Without links
	 * the opened models are used as they are; with links each model is copied before it is
	 * inlined, so inlined elements land in the copy and not in the opened model.
	 */
	public void load(IPVModel ref) throws CoreException
	{
		this.m_HasLinks = false;
		this.m_FMs.clear();
		this.m_CCFMs.clear();
		this.m_ModelMap.clear();
		this.m_FamilyAnchorMap = null;
		openUsedModels(ref);
		searchLinkedVariants();
		if (hasLinks())
		{
			// Collects the selection changes of every inlined link into one operation; when there
			// is no variant model it stays null, which also makes inlineVariant skip selection
			// copying.
			ModelOperation vdmop = (getVariantModel() != null) ? new ModelOperation(getVariantModel()) : null;

			// A snapshot array is walked by index so that each position i of the list can be
			// overwritten with its copy.
			IPVModel[] models = this.m_CCFMs.toArray(new IPVModel[this.m_CCFMs.size()]);
			for (int i = 0; i < models.length; ++i)
			{
				IPVModel current = models[i];
				// false: the copy does not take over undo/redo counts.
				current = copyModel(current, false);
				this.m_ModelMap.put(current.getID(), current);
				this.m_CCFMs.set(i, current);
				inlineVariants(current, ref, vdmop);
			}

			models = this.m_FMs.toArray(new IPVModel[this.m_FMs.size()]);
			for (int i = 0; i < models.length; ++i)
			{
				IPVModel current = models[i];
				current = copyModel(current, false);
				this.m_ModelMap.put(current.getID(), current);
				this.m_FMs.set(i, current);
				inlineVariants(current, ref, vdmop);
			}
			if (vdmop != null)
			{
				// Performed once, after all ps:ccfm and ps:fm models have been inlined.
				vdmop.perform();//perform the change operation on the current vdm
			}
		}
	}

	/**
	 * Copies the model with its undo/redo counts, optionally marks it with a hidden
	 * internal:forceserverupdates property, registers it and forces m_HasLinks so destroy
	 * finalizes it. Links are inlined with the source model as reference and no operation, so no
	 * selections are copied.
	 */
	public IPVModel makeInstance(IPVModel model, boolean forceserver) throws CoreException
	{
		IPVModel instance = copyModel(model, true);
		
		if(forceserver)
		{
			addProperty((ConsulModel) instance, "internal:forceserverupdates", "ps:boolean", "true", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		this.m_ModelMap.put(instance.getID(), instance);
		this.m_HasLinks = true;
		inlineVariants(instance, model, null);
		return instance;
	}

	/**
	 * Stops at the first model that has a link, searching ps:fm models first and then ps:ccfm
	 * models.
	 */
	private void searchLinkedVariants()
	{
		//search for the links in the non collection models
		Iterator<IPVModel> idx = this.m_FMs.iterator();
		while (!this.m_HasLinks && idx.hasNext())
		{
			this.m_HasLinks = hasLinkedVariants(idx.next());
		}

		//search for the links in the collection models
		Iterator<IPVModel> idx1 = this.m_CCFMs.iterator();
		while (!this.m_HasLinks && idx1.hasNext())
		{
			this.m_HasLinks = hasLinkedVariants(idx1.next());
		}
		
	}

	/**
	 * Each used model URL is opened through the reference model's manager. Models of any other
	 * type go into m_ModelMap but into neither list.
	 */
	private void openUsedModels(IPVModel ref) throws CoreException
	{
		ConfigSpace cs = getConfigSpace2();
		URL[] modelUrls = cs.getUsedModelUrls();

		for(URL url : modelUrls)
		{
			IPVModel model = ref.getManager().openReferencedModel(ref, url);
			if (model.getType().equals("ps:fm")) //$NON-NLS-1$
			{
				this.m_FMs.add(model);
			} else if (model.getType().equals("ps:ccfm")) //$NON-NLS-1$
			{
				this.m_CCFMs.add(model);
			}
			this.m_ModelMap.put(model.getID(), model);
		}
		
		//order the models according to their rank property
		sortByRank(this.m_FMs, cs);
		sortByRank(this.m_CCFMs, cs);
	}
	
	/**
	 * Ranks come from ModelRankProvider as strings and are parsed as int; ascending, so ranks "2"
	 * and "1" order the models as 1, 2. Collections.sort is stable, so equal ranks keep their
	 * opening order, and a non-numeric rank throws NumberFormatException out of the sort.
	 */
	private void sortByRank(List<IPVModel> models, ConfigSpace cs)
	{
		final ModelRankProvider mp = new ModelRankProvider(cs);
		Comparator<IPVModel> c = new Comparator<IPVModel>() 
		{
			public int compare(IPVModel o1, IPVModel o2)
			{
				int rank1 = Integer.parseInt(mp.getValue(o1));
				int rank2 = Integer.parseInt(mp.getValue(o2));
				
				return rank1 - rank2;
			}
		};
		Collections.sort(models, c);
	
	}

	/**
	 * Scans the flat element list rather than the tree and stops at the first element whose type
	 * is in m_LinkTypes.
	 */
	public static boolean hasLinkedVariants(IPVModel model)
	{
		boolean res = false;
		Iterator<IPVElement> idx = model.getElementList().iterator();
		IPVElement e;
		while (!res && idx.hasNext())
		{
			e = idx.next();
			res = m_LinkTypes.contains(e.getType());
		}
		return res;
	}

	public static boolean isInstance(IPVIdentifiable item)
	{
		return LinkedCloner.isInstanceID(item.getID());
		
	}

	/**
	 * Deep copy through Copier that keeps the source's manager, core manager and type model. An
	 * InstanceSynchonizer is built between copy and source with an empty mapping and this
	 * environment; its reference is not kept here. With syncundoredo the copy also reports the
	 * source's undo and redo counts.
	 */
	private IPVModel copyModel(IPVModel current, boolean syncundoredo)
	{
		ConsulModel res = (ConsulModel) Copier.copy(current);
		res.setManager(current.getManager());
		res.setCoreManager(current.getCoreManager());
		res.setTypeModel(current.getTypeModel());
		InstanceSynchonizer sync = new InstanceSynchonizer(res, current, new HashMap<ID, ID>(), null, this);
		sync.setSyncUndoRedo(syncundoredo);

		if (syncundoredo)
		{
			res.setUndoCount(current.getUndoCount());
			res.setRedoCount(current.getRedoCount());
		}
		return res;
	}

	/**
	 * Starts at the model's element root; a model without root is left untouched.
	 */
	private void inlineVariants(IPVModel model, IPVModel ref, ModelOperation vdmop) throws CoreException
	{
		IPVElement root = model.getElementWithID(model.getElementsRootID());
		if (root != null)
		{
			inlineVariants(root, ref, vdmop);
		}
	}

	/**
	 * Children are fetched before the expansion below, which attaches new children to this
	 * element. A ps:variant is inlined directly; a collection or instance link first gets one
	 * generated ps:variant child per variant or instance, each of which is inlined.
	 */
	private void inlineVariants(IPVElement element, IPVModel ref, ModelOperation vdmop) throws CoreException
	{
		List<IPVElement> children = ModelLogic.getOrderedChildren(element);
		List<IPVElement> links;

		if (isVariantLink(element))
		{
			inlineVariant(element, ref, vdmop);
		}
		else if (isVariantCollectionLink(element))
		{
			links = createCollectionElements(element, element);

			for (IPVElement link : links)
			{
				inlineVariant(link, ref, vdmop);
			}
		}
		else if (isVariantInstanceLink(element))
		{
			links = createInstanceElements(element);

			for (IPVElement link : links)
			{
				inlineVariant(link, ref, vdmop);
			}
		}

		for(IPVElement child : children)
		{
			inlineVariants(child, ref, vdmop);
		}
	}

	/**
	 * Gets the environment of the linked variant, clones its ps:ccfm models under the family
	 * anchor and its ps:fm models under the link, and returns every moved element plus the anchor;
	 * callers use that list as the add list for performUpdate. An empty list is returned when no
	 * variant can be loaded.
	 */
	private List<IPVElement> inlineVariant(IPVElement link, IPVModel ref, ModelOperation vdmop) throws CoreException
	{
		List<IPVElement> inlined = new ArrayList<IPVElement>();
		VDMLoader loader = loadVariant(link, ref);
		if (loader != null)
		{
			// One mapping is filled by all clones of this link and handed to the
			// InstanceSynchonizer and SelectionSynchronizer instances, so old-to-new IDs of both
			// family and feature parts are translated the same way.
			Map<ID, ID> idmapping = Collections.synchronizedMap(new HashMap<ID, ID>());

			// Null only when no anchor is found and there are no ps:ccfm models; then the family
			// models of the variant are skipped.
			Element ccfmlink = getFamilyInlineLinkElement(link);
			if (ccfmlink != null)
			{
				for (IPVModel ccfm : loader.getFamilyModels())
				{
					IPVModel clone = cloneModel(ccfm, link, idmapping, ccfmlink.getModelContainer());
					inlined.addAll(clone.getElementList());
					linkFamilyModelToElement(link, ccfmlink, clone);
				}
				inlined.add(ccfmlink);
			}

			for (IPVModel fm : loader.getFeatureModels())
			{
				// Feature models are cloned into the model that holds the link itself.
				IPVModel clone = cloneModel(fm, link, idmapping, link.getModelContainer());
				inlined.addAll(clone.getElementList());
				linkModelToElement(link, clone);
			}

			// Selections are copied only when both sides have a variant model and an operation was
			// passed; inlineNewVariant and updateInstanceLink pass null.
			if (getVariantModel() != null && loader.getVariantModel() != null && vdmop != null)
			{
				copyAndUpdateSelections(vdmop, loader, idmapping);
				SelectionSynchronizer selsync = new SelectionSynchronizer(getVariantModel(), loader.getVariantModel(), idmapping);
				//store the SelectionSynchronizer in the variant link element
				SelectionSynchronizer.storeInstance(link, selsync);
			}
			
			//no fvm was opened, so the destroy method of the environ must be called
			if(loader.getVariantModel() == null)
			{
				loader.destroy();
			}
		}
		return inlined;
	}

	/**
	 * Points a ps:variant link at another variant model. The synchronizer stored on the link is
	 * unlinked first; the link's selection (existing or a new implicit ps:unselected one) gets the
	 * new ps:vdmid and ps:vdmpath, the new variant's selections are copied with the old ID
	 * mapping, the operation is performed, and only then is the synchronizer relinked to the new
	 * variant model.
	 */
	public void exchangeInstance(IPVElement link, ID vdmid, String vdmpath) throws CoreException
	{
		if (!isVariantLink(link) || !link.hasPropertyWithName("ps:vdmid") || !link.hasPropertyWithName("ps:vdmpath")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			throw new IllegalArgumentException("Invalid instance link element"); //$NON-NLS-1$
		}
		SelectionSynchronizer sync = SelectionSynchronizer.getInstance(link);
		if (sync != null)
		{
			sync.unlink();
		}

		ModelOperation op = new ModelOperation(getVariantModel());
		Element newve = null;
		
		// A link without a selection gets a new implicit ps:unselected one, added through the same
		// operation.
		if(getVariantModel().getSelectionOfReference(link) != null)
		{
			newve = op.changeElement(getVariantModel().getSelectionOfReference(link));
		}
		else
		{
			newve = createSelection(link, "ps:unselected", "ps:implicit"); //$NON-NLS-1$ //$NON-NLS-2$
			
			op.addElement(newve);
		}
		updateVariantProperty(newve, link.getPropertyWithName("ps:vdmid"), vdmid.toString()); //$NON-NLS-1$
		updateVariantProperty(newve, link.getPropertyWithName("ps:vdmpath"), vdmpath); //$NON-NLS-1$

		VDMLoader loader = loadVariant(vdmid, getVariantModel());
		if (sync != null && loader != null)
		{
			copyAndUpdateSelections(op, loader, sync.getMapping());
		}

		op.perform();//perform the change operation on the current vdm

		if (sync != null && loader != null)
		{
			sync.link(loader.getVariantModel());//link the synchronizer to the new vdm
		}
	}

	/**
	 * The property name is the target built from the link property's model ID and property ID, so
	 * the selection overrides that particular property; the new property takes the link property's
	 * container.
	 */
	private void updateVariantProperty(Element newve, IPVProperty prop, String value)
	{
		String name = TargetResolver.createTarget(prop.getModelContainer().getID(), prop.getID());
		Property p = Operations.setPropertyValue(newve, name, prop.getType(), value);
		p.setContainer(prop.getContainer());
	}

	/**
	 * Selection with a fresh ID whose ps:references relation points at elem.
	 */
	private VariantElement createSelection(IPVElement elem, String seltype, String selector)
	{
		VariantElement ve = new VariantElement(new ID(), null, seltype);
		Operations.setStringPropertyValue(ve, "ps:selector", selector); //$NON-NLS-1$
		Operations.addRelationTarget(ve, "ps:references", "ps:references", elem); //$NON-NLS-1$ //$NON-NLS-2$ 
		return ve;
	}

	/**
	 * First every ps:vdmlink selection of the source variant is copied with a prefixed ID; then
	 * every element of the source's ps:fm and ps:ccfm models gets its selection copied, with a
	 * default implicit ps:unselected one where it has none. IDs in each clone are rewritten
	 * through VdmModelCloner using idmapping.
	 */
	protected void copyAndUpdateSelections(ModelOperation op, VDMLoader src, Map<ID, ID> idmapping) throws CoreException
	{
		if (this.m_CopyAndUpdateSelections)
		{
			IPVVariantModel srcVdm = src.getVariantModel();
			VdmModelCloner mc = new VdmModelCloner(idmapping);
			List<IPVVariantElement> sels = srcVdm.getSelectionList();

			for (IPVVariantElement sel : sels)
			{
				if (sel.getKlass().equals("ps:vdmlink")) //$NON-NLS-1$
				{
					//perform the copy-update on the VDM link selections
					copyAndUpdateInstance(op, mc, sel);
				}
			}

			internalCopyAndUpdateSelections(src.getFeatureModels(), srcVdm, op, mc);
			internalCopyAndUpdateSelections(src.getFamilyModels(), srcVdm, op, mc);
		}
		
	}

	private void internalCopyAndUpdateSelections(List<IPVModel> models, IPVVariantModel srcVdm, ModelOperation op, VdmModelCloner mc) throws CoreException
	{
		for (IPVModel model : models)
		{
			for (IPVElement elem : model.getElementList())
			{
				IPVVariantElement selection = srcVdm.getSelectionOfReference(elem);
				if (selection == null)
				{
					//no selection found for the referenced element -> appy a default one
					VariantElement ve = new VariantElement(new ID(), null, "ps:unselected"); //$NON-NLS-1$
					addProperty(ve, "ps:selector", "ps:implicit"); //$NON-NLS-1$ //$NON-NLS-2$
					// The default selection references the element through a target of its model
					// ID and element ID.
					addTarget(ve, "ps:references", "ps:references", TargetResolver.createTarget(elem.getModelContainer().getID(), elem.getID())); //$NON-NLS-1$ //$NON-NLS-2$
					selection = ve;
				}
				copyAndUpdateSelection(op, mc, selection);
			}
		}		
	}

	/**
	 * The copy's ID is the destination model ID, ":" and the selection ID, e.g. "m1" and "s7" give
	 * "m1:s7", so copying the same selection again finds that ID and overwrites the element with
	 * fromObject instead of adding a duplicate.
	 */
	private void copyAndUpdateInstance(ModelOperation op, VdmModelCloner mc, IPVVariantElement sel) throws CoreException
	{
		IPVModel dest = op.getModel();
		Element newsel = (Element) Cloner.clone(sel);
		newsel.setID(new ID(dest.getID().toString() + ":" + sel.getID().toString())); //$NON-NLS-1$
		mc.accept(newsel);

		if (dest.hasElementWithID(newsel.getID()))
		{
			//selection is already there
			Element old = op.changeElement(newsel.getID());
			old.fromObject(newsel);
		} else
		{
			op.addElement(newsel);
		}
	}

	/**
	 * Clones the selection, rewrites its IDs, marks it with a visible ps:bound "yes" and keeps it
	 * only when it has exactly one ps:references target whose element exists in a known model. If
	 * the destination already has a selection for that target, the clone takes its ID and
	 * overwrites it; otherwise it is added. Anything else is dropped.
	 */
	public void copyAndUpdateSelection(ModelOperation op, VdmModelCloner mc, IPVVariantElement sel) throws CoreException
	{
		Element newsel = (Element) Cloner.clone(sel);
		//store to update the selections as well as mark the binding
		mc.accept(newsel);
		addProperty(newsel, "ps:bound", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		List<IPVTarget> tars = ModelLogic.getRelationTargets(newsel, "ps:references", "ps:references"); //$NON-NLS-1$ //$NON-NLS-2$
		//assumtion : n variants have 1 selection each
		if (tars.size() == 1 && hasTargetElement(tars.get(0)))
		{
			IPVVariantElement destsel = ((IPVVariantModel) op.getModel()).getSelectionOfReference(tars.get(0).getContent());
			if (destsel != null)
			{
				//selection is already there
				newsel.setID(destsel.getID());
				Element temp = op.changeElement(destsel);
				temp.fromObject(newsel);
			} else
			{
				op.addElement(newsel);
			}
		}
	}

	/**
	 * False when the model part of the target names no model in m_ModelMap or that model has no
	 * such element.
	 */
	private boolean hasTargetElement(IPVTarget target)
	{
		boolean result = false;
		IPVModel model = this.m_ModelMap.get(new ID(target.getModelPart()));
		if (model != null)
		{
			result = model.hasElementWithID(new ID(target.getElementPart()));
		}

		return result;
	}

	/**
	 * LinkedCloner produces a clone of the model for this link plus an ID mapping. The clone's own
	 * ID is mapped to the target model's ID, so references to the cloned model resolve to the
	 * model that will receive its elements; the merged mapping is applied to the clone by
	 * ModelMapper. The returned clone still holds all elements; the link methods move them out.
	 */
	private IPVModel cloneModel(IPVModel model, IPVElement element, Map<ID, ID> mapping, IPVModel targetModel)
	{
		LinkedCloner lc = new LinkedCloner(element, model.getID(), true);
		lc.accept(model);
		ConsulModel clone = (ConsulModel) lc.getClone();
		clone.setManager(model.getManager());
		clone.setCoreManager(model.getCoreManager());

		lc.getIDMapping().put(clone.getID(), targetModel.getID());
		mapping.putAll(lc.getIDMapping());
		ModelMapper mc = new ModelMapper(mapping);
		mc.accept(clone);
		new InstanceSynchonizer(targetModel, model, mapping, lc, this);

		return clone;
	}

	/**
	 * ps:vdmid is read first as a reference property against this variant model, then from the
	 * element itself. With an ID the variant model is opened; without one, a fresh loader is built
	 * and loaded from the link's config space. Null when neither is available.
	 */
	private VDMLoader loadVariant(IPVElement element, IPVModel ref) throws CoreException
	{
		VDMLoader loader = null;
		String id = null;
		if (getVariantModel() != null)
		{
			id = ModelLogicBase.getReferencePropertyValue(element, "ps:vdmid", getVariantModel()); //$NON-NLS-1$
		}
		if (id == null)
		{
			//fallback to the value stored in the token
			id = ModelLogic.getPropertyValue(element, "ps:vdmid"); //$NON-NLS-1$
		}
		if (id != null)
		{

			loader = loadVariant(new ID(id), ref);
		}
		else
		{
			//no vdm id was specified so build a default variant from the consul model
			ConfigSpace cs = ModelLogic.getConfigSpaceForCSLink(element);
			if (cs != null)
			{
				loader = new VDMLoader(cs);
				loader.load(ref);
			}
		}
		return loader;
	}

	/**
	 * The variant environment the VDM manager returns is cast to VDMLoader.
	 */
	private VDMLoader loadVariant(ID id, IPVModel ref) throws CoreException
	{
		IPVVariantModel vdm = (IPVVariantModel) ref.getManager().openReferencedModel(ref, id);
		VDMLoader loader = (VDMLoader) ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(vdm);
		return loader;
	}

	/**
	 * The root is read before the move because the loop empties the clone. Every element and
	 * restriction set moves to the model of dest; then the old root becomes a mandatory child of
	 * dest and dest its parent, both through local "." targets.
	 */
	protected void linkModelToElement(IPVElement dest, IPVModel clone)
	{
		Element oldroot = (Element) clone.getElementWithID(clone.getElementsRootID());
		IPVElement element;
		while ((element = ((ConsulModel) clone).getFirstElement()) != null)
		{
			((ConsulModel) clone).remElement(element);
			((ConsulModel) dest.getModelContainer()).addElement(element);
		}

		IPVRestSet set;
		while ((set = ((ConsulModel) clone).getFirstRestSet()) != null)
		{
			((ConsulModel) clone).remRestSet(set);
			((ConsulModel) dest.getModelContainer()).addRestSet(set);
		}
		
		String target = TargetResolver.createTarget(".", oldroot.getID().toString()); //$NON-NLS-1$
		addTarget(((Element) dest), "ps:children", "ps:mandatory", target); //$NON-NLS-1$ //$NON-NLS-2$
		
		target = TargetResolver.createTarget(".", dest.getID().toString()); //$NON-NLS-1$
		addTarget(oldroot, "ps:parents", "ps:parent", target); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Appends rather than replaces, so a link inlining several family models records one root ID
	 * per model in ps:familyroots.
	 */
	private void addFamilyRootIDToLinkFeature(IPVElement link, ID rootID)
	{
		Element target = (Element) link;
		appendValue(rootID.toString(), "ps:string", target, "ps:familyroots"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * IDs of the link's direct children followed by the family root IDs recorded in
	 * ps:familyroots.
	 */
	public static List<ID> getInlineRootIDs(IPVElement link)
	{
		List<IPVElement> features = ModelLogic.getOrderedChildren(link);
		List<ID> result = new ArrayList<ID>();
		Iterator<IPVElement> idx = features.iterator();
		while (idx.hasNext())
		{
			result.add(idx.next().getID());
		}
		result.addAll(getFamilyRootIDs(link));
		return result;
	}
	
	/**
	 * Empty when the link has no ps:familyroots property.
	 */
	private static List<ID> getFamilyRootIDs(IPVElement link)
	{
		List<ID> result = new ArrayList<ID>();
		IPVProperty prop = link.getPropertyWithName("ps:familyroots"); //$NON-NLS-1$
		if (prop != null)
		{
			List<IPVConstant> values = prop.getConstantList();
			Iterator<IPVConstant> idx = values.iterator();
			while (idx.hasNext())
			{
				result.add(new ID(idx.next().getContent()));
			}	
			return result;
		}
		return result;
		
	}
	/**
	 * First the links whose parent link in parentMap (as built by determineAllLinks) is this link,
	 * compared by reference; a null link yields the top-level links. Then, only when a family
	 * model is given, its tree is walked from the link's family roots, or from its own root when
	 * link is null, adding the first family anchor on each path.
	 */
	public static List<ID> getInlineLeaveIDs(IPVElement link, IPVModel familyRoot, Map<IPVElement, IPVElement> parentMap)
	{
		List<ID> result = new ArrayList<ID>();
		Iterator<IPVElement> links = parentMap.keySet().iterator();
		while (links.hasNext())
		{
			IPVElement l = links.next();
			IPVElement p = parentMap.get(l);
			if (p == link)
			{
				result.add(l.getID());
			}
		}
		List<ID> fri = new ArrayList<ID>();
		if (link != null)
		{
			fri = getFamilyRootIDs(link);
		}
		else if (familyRoot != null)
		{
			fri.add(familyRoot.getElementsRootID());
		}
		
		if (familyRoot != null)
		{
			for (ID rid : fri)
			{
				IPVElement start = familyRoot.getElementWithID(rid);
				fillExitIDs(start, result);
			}
			return result;
		}
		
		return result;
	}
	
	/**
	 * Depth-first; an anchor is added without descending further, and a branch without anchors
	 * adds nothing.
	 */
	private static void fillExitIDs(IPVElement element, List<ID> toFill)
	{
		if (!isFamilyAnchor(element))
		{
			Collection<IPVElement> children = ModelLogic.getOrderedChildren(element);
			for(IPVElement e : children)
			{
				fillExitIDs(e, toFill);
			}
			return;
		}
		toFill.add(element.getID());
	}
	/**
	 * True for the generated anchor (name NAME_FAMILY_MODELS_LINK_ROOT with type and class
	 * ps:family) and for any element carrying ps:instanceanchor.
	 */
	public static boolean isFamilyAnchor(IPVElement familyElement)
	{
		String name = familyElement.getName();
		String type = familyElement.getType();
		String klass = familyElement.getKlass();
		String k = "ps:family"; //$NON-NLS-1$
		boolean result = name.equals(NAME_FAMILY_MODELS_LINK_ROOT) && type.equals(k) && klass.equals(k);
		if (!result)
		{
			result = familyElement.hasPropertyWithName("ps:instanceanchor"); //$NON-NLS-1$
		}
		return result;
	}
	

	/**
	 * For each ps:fm model, maps every ps:variant element to the nearest ps:variant above it, or
	 * to null at top level; the LinkedHashMap keeps traversal order. Collection and instance link
	 * types are not recorded.
	 */
	public Map<IPVElement, IPVElement> determineAllLinks()
	{
		Map<IPVElement, IPVElement> result = new LinkedHashMap<IPVElement, IPVElement>();
		for(IPVModel m : m_FMs)
		{
			IPVElement root = m.getElementWithID(m.getElementsRootID());
			fillLinks(null, root, result);
		}
		return result;
		
	}

	/**
	 * A link found here becomes the parent link passed to its own subtree; other elements pass on
	 * the parent link they received.
	 */
	private void fillLinks(IPVElement parentLink, IPVElement parent, Map<IPVElement, IPVElement> map)
	{
		List<IPVElement> children = ModelLogic.getOrderedChildren(parent);
		for (IPVElement e : children)
		{
			IPVElement pl = parentLink;
			if (isVariantLink(e))
			{
				map.put(e, parentLink);
				pl = e;
			}
			fillLinks(pl, e, map);
		}
	}

	/**
	 * Moves elements and restriction sets like linkModelToElement, but the old root becomes an
	 * optional child of the anchor, is restricted to the link, gets the variant name and ID, is
	 * turned into ps:component, and its ID is recorded on the link in ps:familyroots.
	 */
	protected void linkFamilyModelToElement(IPVElement link, IPVElement dest, IPVModel clone)
	{
		Element oldroot = (Element) clone.getElementWithID(clone.getElementsRootID());
		IPVElement element;
		while ((element = ((ConsulModel) clone).getFirstElement()) != null)
		{
			((ConsulModel) clone).remElement(element);
			((ConsulModel) dest.getModelContainer()).addElement(element);
		}
		IPVRestSet set;
		while ((set = ((ConsulModel) clone).getFirstRestSet()) != null)
		{
			((ConsulModel) clone).remRestSet(set);
			((ConsulModel) dest.getModelContainer()).addRestSet(set);
		}

		String target = TargetResolver.createTarget(".", oldroot.getID().toString()); //$NON-NLS-1$
		addTarget(((Element) dest), "ps:children", "ps:optional", target); //$NON-NLS-1$ //$NON-NLS-2$

		target = TargetResolver.createTarget(".", dest.getID().toString()); //$NON-NLS-1$
		addTarget(oldroot, "ps:parents", "ps:parent", target); //$NON-NLS-1$ //$NON-NLS-2$

		addRestriction(oldroot, link);
		addVariantInfo(oldroot, link);
		oldroot.setKlass("ps:component"); //$NON-NLS-1$
		
		addFamilyRootIDToLinkFeature(link, oldroot.getID());
	}

	/**
	 * Hidden string properties naming the link the family part was inlined for.
	 */
	private void addVariantInfo(Element oldroot, IPVElement link)
	{
		addProperty(oldroot, "ps:variantname", "ps:string", link.getName(), false); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(oldroot, "ps:variantid", "ps:string", link.getID().toString(), false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A new restriction set with one boolean ps:prolog script hasFeature('<prefixed link ID>') is
	 * added to the root's model and assigned to the root, so the inlined family part depends on
	 * the link feature.
	 */
	private void addRestriction(Element oldroot, IPVElement link)
	{
		RestSet rs = new RestSet();
		Restriction r = new Restriction();
		Script sc = new Script();
		sc.setContent("hasFeature('" + TargetResolver.getPrefixedID(link) +"')"); //$NON-NLS-1$ //$NON-NLS-2$
		sc.setLanguage("ps:prolog"); //$NON-NLS-1$
		sc.setType("ps:boolean"); //$NON-NLS-1$
		r.addScript(sc);
		rs.addRestriction(r);
		oldroot.setRestrictionID(rs.getID());
		((ConsulModel) oldroot.getModelContainer()).addRestSet(rs);
	}

	/**
	 * Reuses the first relation of this class and type, creating the relations group and the
	 * relation when missing, then always appends a new target with a fresh ID; calling twice with
	 * the same target yields two targets.
	 */
	protected void addTarget(Element elem, String klass, String type, String target)
	{

		List<IPVRelation> list = ModelLogic.getRelationsOfKlassWithType(elem, klass, type);
		Relation rel = null;
		if (list.isEmpty())
		{
			Relations rels = (Relations) elem.getRelationsWithKlass(klass);
			if (rels == null)
			{
				rels = new Relations(new ID(), klass);
				elem.addRelations(rels);
			}
			rel = new Relation(new ID(), null, null, type, null);
			rels.addRelation(rel);
		} else
		{
			rel = (Relation) list.iterator().next();
		}
		Target tar = new Target(new ID(), null, target);
		rel.addTarget(tar);

	}

	/**
	 * One optional ps:variant link per variant model element that is an instance element for
	 * parent; an empty list without a variant model.
	 */
	private List<IPVElement> createInstanceElements(IPVElement parent)
	{
		List<IPVElement> result = new ArrayList<IPVElement>();
		if (this.m_VDM != null)
		{
			Iterator<IPVElement> idx = this.m_VDM.getElementList().iterator();
			while (idx.hasNext())
			{
				IPVElement e = idx.next();
				if (isInstanceElementFor(e, parent))
				{
					IPVElement ie = createLinkElement((Element) parent, e, "ps:optional"); //$NON-NLS-1$
					result.add(ie);
				}
			}
		}
		return result;
	}

	/**
	 * The ID is the parent ID, ":" and the variant element's ps:instanceid, e.g. "p" and "3" give
	 * "p:3", so the same instance always gets the same link ID. The link is added to the parent's
	 * model with parent and child relations, copies the parent's config space path and ID, and
	 * stores the variant element's ID for getInstanceElement.
	 */
	private IPVElement createLinkElement(Element parent, IPVElement variantElement, String vartype)
	{
		Element link = new Element();
		String exid = ModelLogic.getPropertyValue(variantElement, "ps:instanceid"); //$NON-NLS-1$
		link.setID(new ID(parent.getID().toString() + ":" + exid)); //$NON-NLS-1$
		link.setName(variantElement.getName());
		link.setType("ps:variant"); //$NON-NLS-1$
		link.setKlass("ps:feature"); //$NON-NLS-1$
		((ConsulModel) parent.getModelContainer()).addElement(link);
		ModelLogic.ensureLocalRelationTo(parent, "ps:children", vartype, link.getID(), true); //$NON-NLS-1$
		ModelLogic.ensureLocalRelationTo(link, "ps:parents", "ps:parent", parent.getID(), true); //$NON-NLS-1$ //$NON-NLS-2$
		String cspath = ModelLogic.getPropertyValue(parent, "ps:configspacepath"); //$NON-NLS-1$
		String csid = ModelLogic.getPropertyValue(parent, "ps:configspaceid"); //$NON-NLS-1$
		addProperty(link, "ps:configspacepath", "ps:string", cspath, false); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(link, "ps:configspaceid", "ps:string", csid, false); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(link, "ps:instanceelement", "ps:string", variantElement.getID().toString(), false); //$NON-NLS-1$ //$NON-NLS-2$
		return link;
	}

	/**
	 * Instance elements are ps:vdmlink elements of type ps:instantiation.
	 */
	private boolean isInstanceElement(IPVElement element)
	{
		if (element.getKlass().equals("ps:vdmlink") &&  //$NON-NLS-1$
				element.getType().equals("ps:instantiation")) //$NON-NLS-1$
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * An instance element without ps:instanceparent matches every parent; with it, the parent ID
	 * is compared with the element part of that reference.
	 */
	private boolean isInstanceElementFor(IPVElement element, IPVElement parent)
	{
		boolean res = isInstanceElement(element);
		if (res && element.hasPropertyWithName("ps:instanceparent")) //$NON-NLS-1$
		{
			String ref = element.getPropertyWithName("ps:instanceparent").getFirstConstant().getContent(); //$NON-NLS-1$
			res = parent.getID().equals(TargetResolver.getElementPart(ref));
		}
		return res;
	}

	/**
	 * Creates one ps:variant link per variant model of the config space of csRefElement, which
	 * inlineNewVariant passes separately because there element is a temporary copy.
	 * ps:variantchoice filters the models: null takes all, an empty set takes none. Each link gets
	 * ID parent ID, ":" and variant model ID, the parent's ps:variationtype as child relation
	 * type, and ps:vdmid and ps:vdmpath for loadVariant.
	 */
	private List<IPVElement> createCollectionElements(IPVElement element, IPVElement csRefElement) throws CoreException
	{
		Element parent = (Element) element;
		List<IPVElement> result = new ArrayList<IPVElement>();
		ConfigSpace cs = ModelLogic.getConfigSpaceForCSLink(csRefElement);
		if (cs != null)
		{
			List<ModelInfo> infos = ModelFinder.getConfigspaceVariantModels(cs);
			String vartype = ModelLogic.getPropertyValue(parent, "ps:variationtype"); //$NON-NLS-1$
			Set<String> choice = null;
			if (getVariantModel() != null)
			{
				choice = ModelLogicBase.getReferencePropertyValues(element, "ps:variantchoice", getVariantModel()); //$NON-NLS-1$
			}
			if (choice == null)
			{
				//fallback to the value stored in the token
				choice = ModelLogic.getPropertyValues(parent, "ps:variantchoice"); //$NON-NLS-1$
			}
			for (ModelInfo info : infos)
			{
				if (choice == null || choice.contains(info.getID().toString()))
				{
					Element link = new Element();
					link.setID(new ID(parent.getID().toString() + ":" + info.getID())); //$NON-NLS-1$
					link.setName(info.getName());
					link.setType("ps:variant"); //$NON-NLS-1$
					link.setKlass("ps:feature"); //$NON-NLS-1$
					((ConsulModel) parent.getModelContainer()).addElement(link);
					ModelLogic.ensureLocalRelationTo(parent, "ps:children", vartype, link.getID(), true); //$NON-NLS-1$
					ModelLogic.ensureLocalRelationTo(link, "ps:parents", "ps:parent", parent.getID(), true); //$NON-NLS-1$ //$NON-NLS-2$
					addProperty(link, "ps:vdmid", "ps:string", info.getID().toString(), false); //$NON-NLS-1$ //$NON-NLS-2$
					addProperty(link, "ps:vdmpath", "ps:path", getPath(info), false); //$NON-NLS-1$ //$NON-NLS-2$
					result.add(link);
				}
			}
		}
		return result;
	}

	/**
	 * URL path of the variant model converted by FileSystem.getWindowsPath.
	 */
	private String getPath(ModelInfo info)
	{
		String path = info.getModelURL().getPath();
		return FileSystem.getWindowsPath(path);
	}

	/**
	 * Visible ps:string property.
	 */
	private void addProperty(Element element, String name, String value)
	{
		addProperty(element, name, "ps:string", value, true); //$NON-NLS-1$
	}

	/**
	 * Any property of the same name is removed first, so the element ends with one fixed property
	 * holding a single constant; visible false makes it invisible.
	 */
	private void addProperty(Element element, String name, String type, String value, boolean visible)
	{
		Property prop = (Property) element.getPropertyWithName(name);
		if (prop != null)
		{
			element.remProperty(prop);
		}

		prop = new Property();
		prop.setName(name);
		prop.setFixed(true);
		prop.setType(type);
		prop.setInvisible(!visible);
		Constant c = new Constant();
		prop.addConstant(c);
		c.setContent(value);
		c.setType(type);
		element.addProperty(prop);
	}

	/**
	 * Model-level counterpart of the element overload; returns the new property.
	 */
	private Property addProperty(ConsulModel model, String name, String type, String value, boolean visible)
	{
		Property prop = (Property) model.getPropertyWithName(name);
		if (prop != null)
		{
			model.remProperty(prop);
		}

		prop = new Property();
		prop.setName(name);
		prop.setFixed(true);
		prop.setType(type);
		prop.setInvisible(!visible);
		Constant c = new Constant();
		prop.addConstant(c);
		c.setContent(value);
		c.setType(type);
		model.addProperty(prop);
		return prop;
	}

	/**
	 * Unlike addProperty, earlier constants are kept; the invisible fixed property is created only
	 * on the first call.
	 */
	private void appendValue(String value, String type, Element target, String property)
	{
		Property prop = (Property) target.getPropertyWithName(property);
		if (prop == null)
		{
			prop = new Property();
			prop.setName(property);
			prop.setFixed(true);
			prop.setType(type);
			prop.setInvisible(true);
			target.addProperty(prop);

		}
		Constant c = new Constant();
		prop.addConstant(c);
		c.setContent(value);
		c.setType(type);
	}

	private static boolean isVariantLink(IPVElement element)
	{
		return "ps:variant".equals(element.getType()); //$NON-NLS-1$
	}

	private boolean isVariantCollectionLink(IPVElement element)
	{
		return "ps:variantcollection".equals(element.getType()); //$NON-NLS-1$
	}

	private boolean isVariantInstanceLink(IPVElement element)
	{
		return "ps:instance".equals(element.getType()); //$NON-NLS-1$
	}

	/**
	 * Looks for an anchor keyed by the link's ID, then by its parent's ID (generated collection
	 * and instance links sit below their link element), then for the NAME_FAMILY_MODELS_LINK_ROOT
	 * element in the first ps:ccfm model, creating it there as a mandatory child of that model's
	 * root. The created anchor is not put in the anchor map; later calls find it by name.
	 */
	private Element getFamilyInlineLinkElement(IPVElement link)
	{
		Map<String, Element> anchormap = getFamilyAnchorMap();
		Element result = anchormap.get(link.getID().toString());

		if (result == null)
		{
			result = anchormap.get(link.getParentID().toString());
		}

		if (result == null && !this.m_CCFMs.isEmpty())
		{
			String name = NAME_FAMILY_MODELS_LINK_ROOT;
			result = (Element) this.m_CCFMs.iterator().next().getElementWithName(name);

			//create the anchor element below the root of the first family model
			if (result == null)
			{
				FamilyModel iccfm = (FamilyModel) this.m_CCFMs.iterator().next();
				Element root = (Element) iccfm.getElementWithID(iccfm.getElementsRootID());

				Element ccfmlink = new Element();
				ccfmlink.setKlass("ps:family"); //$NON-NLS-1$
				ccfmlink.setType("ps:family"); //$NON-NLS-1$
				ccfmlink.setName(name);
				iccfm.addElement(ccfmlink);
				ModelLogic.ensureLocalRelationTo(root, "ps:children", "ps:mandatory", ccfmlink.getID(), true); //$NON-NLS-1$ //$NON-NLS-2$
				ModelLogic.ensureLocalRelationTo(ccfmlink, "ps:parents", "ps:parent", root.getID(), true); //$NON-NLS-1$ //$NON-NLS-2$
				result = ccfmlink;
			}
		}
		return result;
	}

	/**
	 * Keys are the element part of each ps:instanceanchor value; when two elements give the same
	 * key, the later one in element order wins.
	 */
	private Map<String, Element> getFamilyAnchorMap()
	{
		if (this.m_FamilyAnchorMap == null)
		{
			this.m_FamilyAnchorMap = new HashMap<String, Element>();
			for (IPVModel model : this.m_CCFMs)
			{
				for (IPVElement elem : model.getElementList())
				{
					if (elem.hasPropertyWithName("ps:instanceanchor")) //$NON-NLS-1$
					{
						String id = ModelLogic.getPropertyValue(elem, "ps:instanceanchor"); //$NON-NLS-1$
						this.m_FamilyAnchorMap.put(TargetResolver.getElementPart(id), (Element) elem);
					}
				}
			}
		}
		return this.m_FamilyAnchorMap;
	}

	/**
	 * The config space's environment only supplies rank, variation type and default for each
	 * model; the returned environment holds all ps:fm then ps:ccfm models with those three values.
	 * The variant model is added as a model itself only when it has no core manager.
	 */
	public Environment createEnvironment()
	{
		Environment tmp = getConfigSpace().createEnvironment(this.m_VDM);
		Environment env = new Environment(this.m_VDM);

		if (this.m_VDM.getCoreManager() == null)
		{
			//the vdm has no core manager, so it is added as a model itself
			env.setModel(this.m_VDM);
		}

		List<IPVModel> models = new Vector<IPVModel>(getFeatureModels());
		models.addAll(getFamilyModels());

		for(IPVModel model :  models)
		{
			env.setModel(model);
			env.addProperty(model.getID(), Environment.PROPERTY_RANK, tmp.getProperty(model.getID(), Environment.PROPERTY_RANK));
			env.addProperty(model.getID(), Environment.PROPERTY_VARIATIONTYPE, tmp.getProperty(model.getID(), Environment.PROPERTY_VARIATIONTYPE));
			env.addProperty(model.getID(), Environment.PROPERTY_DEFAULT, tmp.getProperty(model.getID(), Environment.PROPERTY_DEFAULT));
		}
		return env;
	}

	/**
	 * Null for IDs not opened, copied or instanced by this loader.
	 */
	public IPVModel getModel(ID id)
	{
		return this.m_ModelMap.get(id);
	}

	/**
	 * Works on a copy of the link in a temporary FeatureModel whose sync forwards to the link's
	 * real model, so inlining changes only the copy and the real model learns of it through the
	 * update nodes of performUpdate. A variant link sends its inlined elements as adds and itself
	 * as change; a collection link sends its new link elements, then each is inlined again after
	 * looking it up by ID in the real model. Other types do nothing.
	 */
	public void inlineNewVariant(Element link) throws CoreException
	{
		IPVModel model = link.getModelContainer();
		// The variant model opens linked models when there is one; otherwise the link's own model
		// does.
		IPVModel ref = (getVariantModel() != null) ? getVariantModel() : model;

		List<IPVElement> remove = Collections.emptyList();
		List<IPVElement> update = new ArrayList<IPVElement>();

		FeatureModel temp = new FeatureModel(link.getModelContainer().getID())
		{
			@Override
			public void sync(Collection<Node> changes)
			{
				link.getModelContainer().sync(changes);
			}
		};
		Element tempLink = temp.getFactory().newElement(link);
		temp.addElement(tempLink);
		
		if (isVariantLink(tempLink))
		{
			List<IPVElement> add = inlineVariant(tempLink, ref, null);

			update.add(tempLink);

			performUpdate(add, update, remove);

		} else if (isVariantCollectionLink(tempLink))
		{
			List<IPVElement> add = createCollectionElements(tempLink, link);

			update.add(tempLink);
			performUpdate(add, update, remove);

			for (IPVElement variant : add)
			{
				inlineNewVariant((Element) model.getElementWithID(variant.getID()));
			}

		}
	}

	/**
	 * Removes every ps:variant child with its subtree, sends the link as changed, then inlines the
	 * link again so the links match the current choice of variants.
	 */
	public void updateCollectionLink(IPVElement link) throws CoreException
	{
		List<IPVElement> add = Collections.emptyList();
		List<IPVElement> remove = new ArrayList<IPVElement>();

		for (IPVElement element : ModelLogic.getOrderedChildren(link))
		{
			if (isVariantLink(element))
			{
				collectElementsToRemove(element, remove);
			}
		}
		List<IPVElement> update = new ArrayList<IPVElement>();
		update.add(link);
		performUpdate(add, update, remove);
		inlineNewVariant((Element) link);
	}

	/**
	 * Creates the link element for the new instance in the link's model, inlines it without
	 * copying selections and sends the inlined elements as adds and the parent link followed by
	 * the new element as changes.
	 */
	public void updateInstanceLink(IPVElement link, IPVVariantElement added) throws CoreException
	{
			IPVElement ie = createLinkElement((Element) link, added, "ps:optional"); //$NON-NLS-1$
			List<IPVElement> remove = Collections.emptyList();
			List<IPVElement> add = inlineVariant(ie, getVariantModel(), null);
			List<IPVElement> update = new ArrayList<IPVElement>();
			update.add(ie);
			performUpdate(add, update, remove, (Element) link);
	}

	/**
	 * Nothing happens when the link's model has no element with this name. Otherwise the element
	 * is detached from its parent's children, its subtree is sent as removes and the parent as
	 * changed.
	 */
	public void removeInstance(IPVElement link, String name)
	{
		IPVModel model = link.getModelContainer();
		IPVElement instanceelem = model.getElementWithName(name);
		if (instanceelem != null)
		{
			Element parent = removeFromParent(instanceelem);

			List<IPVElement> remlist = new ArrayList<IPVElement>();
			collectElementsToRemove(instanceelem, remlist);
			List<IPVElement> emtpyList = Collections.emptyList();
			performUpdate(emtpyList, emtpyList, remlist, parent);
		}
	}

	/**
	 * Removes the parent's ps:children target that points at the element through a local "."
	 * target; returns the parent, or null when none is found.
	 */
	private Element removeFromParent(IPVElement elem)
	{
		Element parent = (Element) elem.getModelContainer().getElementWithID(elem.getParentID());
		if (parent != null)
		{
			ID tid = new ID(TargetResolver.createTarget(".", elem.getID().toString())); //$NON-NLS-1$
			IPVTarget target = ModelLogic.getTargetWithRef(parent, "ps:children", tid); //$NON-NLS-1$
			if (target != null)
			{
				Relation rel = (Relation) target.getParentContainer();
				rel.remTarget(target);
			}
		}
		return parent;
	}

	/**
	 * Children are collected before their parent, so removal nodes list the deepest elements
	 * first.
	 */
	private void collectElementsToRemove(IPVElement elem, List<IPVElement> list)
	{
		for (IPVElement child : ModelLogic.getOrderedChildren(elem))
		{
			collectElementsToRemove(child, list);
		}
		list.add(elem);
	}

	/**
	 * Groups elements by model container, keeping the order in which models first appear and the
	 * element order within each group.
	 */
	private Map<IPVModel, List<IPVElement>> buildMappedList(List<IPVElement> elements)
	{
		Map<IPVModel, List<IPVElement>> result = new LinkedHashMap<IPVModel, List<IPVElement>>();
		for(IPVElement e : elements)
		{
			List<IPVElement> toAddto = result.get(e.getModelContainer());
			if(toAddto == null)
			{
				toAddto = new ArrayList<IPVElement>();
				result.put(e.getModelContainer(), toAddto);
			}
			toAddto.add(e);
		}
		return result;
	}

	private void performUpdate(List<IPVElement> add, List<IPVElement> update, List<IPVElement> remove, Element parent)
	{
		// Works on a copy so the parent is put first without changing the caller's list.
		update = new ArrayList<IPVElement>(update);//prevent changes in list to affect the caller
		update.add(0, parent);
		performUpdate(add, update, remove);
	}


	/**
	 * Sends one message per model holding its add, change and remove nodes in that order, through
	 * sync. Models are visited in first appearance across the add, update and remove lists; a
	 * model that appears only in some of them gets only those kinds of nodes.
	 */
	private void performUpdate(List<IPVElement> add, List<IPVElement> update, List<IPVElement> remove)
	{
		Document doc = Modeling.createDocument();
		Vector<Node> msg = new Vector<Node>();
		Node updateNode = null;

		Map<IPVModel, List<IPVElement>> addMap = buildMappedList(add);
		Map<IPVModel, List<IPVElement>> updateMap = buildMappedList(update);
		Map<IPVModel, List<IPVElement>> removeMap = buildMappedList(remove);
		Set<IPVModel> allModels = new LinkedHashSet<IPVModel>(addMap.keySet());
		allModels.addAll(updateMap.keySet());
		allModels.addAll(removeMap.keySet());

		for(IPVModel m : allModels)
		{
			List<IPVElement> ad = addMap.get(m);
			List<IPVElement> up = updateMap.get(m);
			List<IPVElement> re = removeMap.get(m);
			// One vector is reused and cleared per model so each sync receives only its own
			// model's nodes.
			msg.clear();
			
			if (ad != null)
			{
				for (IPVElement element : ad)
				{
					// An added element still present in the model is removed locally first, so the
					// add node is applied to a model that no longer holds that ID.
					if (m.hasElementWithID(element.getID()))
					{
						((ConsulModel) m).remElement(element);
					}
					updateNode = makeUpdateNode(doc, element, ModelChangedEvent.ADD_ELEMENT);
					msg.add(updateNode);
				}
			}
			if (up != null)
			{
				for (IPVElement element : up)
				{
					updateNode = makeUpdateNode(doc, element, ModelChangedEvent.CHANGE_ELEMENT);
					msg.add(updateNode);
				}
			}
			if (re != null)
			{
				for (IPVElement element : re)
				{
					updateNode = makeUpdateNode(doc, element, ModelChangedEvent.REMOVE_ELEMENT);
					msg.add(updateNode);
				}
			}
			
			m.sync(msg);
		}
	}

	/**
	 * Builds an <update> node whose type attribute is the ModelChangedEvent constant as a decimal
	 * string and whose refid is the element ID, with the element's XML written inside.
	 */
	private Node makeUpdateNode(Document doc, IPVElement element, int type)
	{
		Node updateNode = NodeEx.createNode(doc, "update", null, null); //$NON-NLS-1$
		NodeEx.setAttribute(updateNode, "type", Integer.toString(type)); //$NON-NLS-1$
		NodeEx.setAttribute(updateNode, "refid", element.getID().toString()); //$NON-NLS-1$
		element.toXML(updateNode);
		return updateNode;	
	}

}
