/*
 * Evaluates a variant model against its feature and family models, recording which elements are
 * selected, which property values they get and what problems the selection has. Both evaluate
 * methods go through doEval, which runs performEval once. When auto-resolve is enabled, doEval
 * reruns it on fresh Evaluator copies carrying resolver changes until no problems remain or no new
 * change appears. performEval builds a GlobalSelection, initialises the registered verifiers,
 * caches dependency relations and ranks models; pvi_evalRankedModels_internal then applies
 * exclusions, selections, per-rank default walks and the restriction, range, relation and
 * constraint checks. m_Selection, m_GlobalSel and m_EvalProblemLog are rebuilt on every
 * performEval, so verifiers must be registered before evaluating.
 */
package com.ps.consul.eclipse.core.evaluate.evaluator;

import com.ps.consul.eclipse.core.ICoreErrorTypes;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.evaluate.VariantResultModel;
import com.ps.consul.eclipse.core.evaluate.evaluator.Selection.Reason;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.marker.CoreProblem;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.VariantElementState;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.object.RangeParser;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

public class Evaluator {

	/**
	 * Accepts optional spaces or tabs around either a 0x hexadecimal number or a signed decimal
	 * with optional fraction and exponent; for example " -1.5e3 ", ".5" and "0x1F" match while
	 * "1,5" and "abc" do not.
	 */
	private String VALID_NUMERIC_REGEX = "^([ \t]*)((0x[0-9a-fA-F]+)|(([+-]?)(([0-9]+([.][0-9]*)?)|([.][0-9]+))([eE]([+-]?)([0-9]*))?))([ \t]*)$";
	private Pattern m_NumericPattern = Pattern.compile(VALID_NUMERIC_REGEX);

	/**
	 * Shared by reference with every auto-resolve copy made by the protected constructor.
	 */
	private EvaluationSettings m_Settings = null;

	/**
	 * Replaced by each performEval; doEval returns it, and after auto-resolve it holds the last
	 * copy's result.
	 */
	private GlobalSelection m_GlobalSel = null;

	private RelationTypeMapper m_RelTypeMapper = new RelationTypeMapper();

	/**
	 * Maps a script language to its verifier; auto-resolve copies share this same map object.
	 */
	private Map<String, IVerifier> m_Checkers = new HashMap<String, IVerifier>();

	/**
	 * Holds selection reasons and exclusions for one run; recreated in performEval before any walk
	 * reads it.
	 */
	private Selection m_Selection = null;

	/**
	 * Maps each enumeration type name to its allowed literals, filled once in the constructor and
	 * read by hasIncompatibleValue.
	 */
	private Map<String,Set<String>> m_LiteralMap = new HashMap<String,Set<String>>();
	
	/**
	 * Names of ps:integer, ps:float and their derived types; values of these types must match
	 * m_NumericPattern.
	 */
	private Set<String> m_NumericTypes = new HashSet<String>();
	
	private IPVVariantModel m_Vdm;

	/**
	 * Dependency relations of all models, cleared and refilled by collectRelations on each run.
	 */
	private RelationCache m_RelationCache = new RelationCache();

	private IVariantModelEnvironment m_Environment;

	/**
	 * Never null after performEval starts, because a null argument is replaced by an empty list.
	 */
	private List<IPVModel> m_ExtraModels;

	/**
	 * Rank number to the models evaluated at that rank; ranks are processed in ascending order.
	 */
	private Map<Integer,List<IPVModel>> m_RankMap = new HashMap<Integer,List<IPVModel>>();

	/**
	 * When true, initRanks ranks only the extra models and skips the environment's feature and
	 * family models.
	 */
	private boolean m_evalOnlyExtraModels;

	private EvalProblemLog m_EvalProblemLog;

	/**
	 * Selections and exclusions forced by auto-resolve; applied after the user's own selections
	 * and exclusions with Reason.AutoResolved.
	 */
	private SelectionExclusionList m_AutoResolverList = new SelectionExclusionList();


	/**
	 * Uses default EvaluationSettings.
	 */
	public Evaluator(IVariantModelEnvironment env){
		this(env,new EvaluationSettings() );
	}

	/**
	 * Literal and numeric type tables are read from the variant model's type model here, once, not
	 * on every evaluation.
	 */
	public Evaluator(IVariantModelEnvironment env, EvaluationSettings settings){
		m_Settings = settings;
		m_Environment = env;
		collectLiterals();
		collectNumericTypes();
	}

	/**
	 * Builds the copy used for one auto-resolve round: settings, environment, type tables and the
	 * verifier map are shared with the parent, and the auto-resolver list merges the parent's
	 * earlier changes with the new ones, so changes accumulate across rounds.
	 */
	protected Evaluator(Evaluator other, SelectionExclusionList autoresolved) {
		m_Settings = other.m_Settings;
		m_Environment = other.m_Environment;
		m_LiteralMap = other.m_LiteralMap;
		m_NumericTypes = other.m_NumericTypes;
		m_Checkers = other.m_Checkers;
		m_AutoResolverList.merge(other.m_AutoResolverList);
		m_AutoResolverList.merge(autoresolved);
	}


	/**
	 * One verifier per language; registering a second one for the same language replaces the
	 * first. Verifiers are initialised in performEval, so registration must happen before
	 * evaluate.
	 */
	public void registerVerifier(IVerifier verifier){
		m_Checkers.put(verifier.getLanguage(), verifier);
	}

	protected IVerifier getVerifier(String lang){
		return m_Checkers.get(lang);
	}

	/**
	 * Evaluates the environment's own models with no reference store and no extra models.
	 */
	public IVariantResult evaluate() throws CoreException {
		return  doEval(null, Collections.<IPVModel>emptyList(), false);
	}

	/**
	 * Evaluates only the given models and returns, in the same order, the concrete model the
	 * result holds for each input model ID.
	 */
	public List<IPVModel> evaluate(ReferenceStore refs, List<IPVModel> models) throws CoreException {
		List<IPVModel> result = new ArrayList<>();
		IVariantResult vres = doEval(refs, models, true);
		// Without a result model the returned list stays empty.
		if(vres.hasResultModel()){
			VariantResultModel resmodel = (VariantResultModel)vres.getResultModel();
			for(IPVModel model : models){
				IPVModel cmodel = resmodel.getConcreteModel(model.getID());
				// A model missing from the result aborts the whole call instead of returning a
				// partial list.
				if(cmodel == null){
					throw CoreManager.makeCoreException(ICoreErrorTypes.MODEL_NOT_FOUND, "Model with ID "+model.getID()+" not found in result");
				} else {
					result.add(cmodel);
				}
			}
		}
		return result;
	}

	/**
	 * Reflects the latest run; after auto-resolve doEval copies the final copy's log here.
	 */
	public List<IProblem> getProblems() {
		return m_EvalProblemLog.getProbelms();
	}

	/**
	 * Runs one evaluation, then, if enabled, repeats it with resolver changes while problems
	 * remain and the resolver's limits allow.
	 */
	protected IVariantResult doEval(ReferenceStore refs, List<IPVModel> extraModels, boolean evalOnlyExtraModels) throws CoreException {
		GlobalSelection result = performEval(refs, extraModels, evalOnlyExtraModels);
		if(m_Settings.autoresolve_enabled) {
			Set<SelectionExclusionList> oldchanges = new HashSet<SelectionExclusionList>();
			AutoResolver resolver = new AutoResolver(m_Settings);
			Evaluator current = this;
			// The loop reads problems and selection from the current copy, not from this, so each
			// round resolves the previous round's outcome.
			while(current.getProblems().size()>0 && resolver.checkLimits()) {
				SelectionExclusionList changes = resolver.doResolve(result.getInputStore(), current.getProblems(), current.m_Selection);
				// Stops when the resolver offers nothing or proposes a change set already tried,
				// which prevents cycling between the same change sets.
				if(changes.isEmpty() || oldchanges.contains(changes)) {
					break;
				}
				oldchanges.add(changes);
				// Each round gets a new Evaluator, so the state of earlier rounds is never reused.
				current = new Evaluator(current, changes);
				result = current.performEval(refs, extraModels, evalOnlyExtraModels);
			}
			// Only the selection result and problem log are copied back; m_Selection of this
			// instance keeps the first round's state.
			if(current != this) {
				//copy results
				this.m_GlobalSel = current.m_GlobalSel;
				this.m_EvalProblemLog = current.m_EvalProblemLog;
			}
		}
		return m_GlobalSel;
	}

	/**
	 * Resets per-run state, then evaluates in a fixed order: verifier init, selection and problem
	 * log, relation cache, ranks, and finally the ranked walk and checks.
	 */
	protected GlobalSelection performEval(ReferenceStore refs, List<IPVModel> extraModels, boolean evalOnlyExtraModels) throws CoreException {
		m_evalOnlyExtraModels = evalOnlyExtraModels;
		// A null list becomes an empty one, so getAllModels and initRanks can use it directly.
		m_ExtraModels = (extraModels != null) ? extraModels : new ArrayList<IPVModel>() ;

		// This subclass lets verifiers ask for relations and properties computed against the live
		// selection.
		m_GlobalSel = new GlobalSelection(m_Environment, refs) {
			// Keys of properties currently being calculated, used to stop a calculation that would
			// recurse into itself.
			private Set<String> CalcStack = new HashSet<>();
			// Returns the dependency relations of symbol whose restrictions hold now, or null when
			// the input store has no such element; a relation whose restriction throws is logged
			// and left out.
			public java.util.List<IPVRelation> calcRelations(String symbol) {
				List<IPVRelation> result = null;
				IPVElement e = m_GlobalSel.getInputStore().getElement(symbol);
				if(e!=null) {
					result = new ArrayList<IPVRelation>();
					for(IPVRelation rel : e.getRelationListOfKlass("ps:dependencies")) {
						try {
							if(evaluateRestrictionSet(rel, this)){
								result.add(rel);
							}
						} catch (CoreException ex) {
							Logger.log(ex);
						}
					}
				}
				return result;
			};
			// Looks the property up by ID in the input store and computes it; returns null if it
			// is unknown.
			public IPVProperty calcProperty(String pid) {
				IPVProperty prop = m_GlobalSel.getInputStore().getProperty(pid);
				if(prop!=null) prop = calcProperty(prop);
				return prop;
			};
			// Returns null when the element is unknown or has no property with that name.
			public IPVProperty calcProperty(String sym, String pname) {
				IPVProperty p = null;
				IPVElement e = m_GlobalSel.getInputStore().getElement(sym);
				if(e!=null && e.hasPropertyWithName(pname)) {
					p = calcProperty(e.getPropertyWithName(pname));
				}
				return p;
			};
			// Returns null when the property has no parent container, its restriction fails, it
			// has no value, or it is already being computed higher up the call stack.
			public IPVProperty calcProperty(IPVProperty prop) {
				IPVProperty p = null;
				IPVIdentifiable item = prop.getParentContainer();
				if(item != null) {
					// The key combines container ID and property name, so equally named properties
					// of different elements do not block each other.
					String key = item.getID().toString()+"###"+prop.getName();
					// A failed add means this property is already being computed on this stack;
					// the inner call then yields null instead of recursing.
					if(CalcStack.add(key)) {
						try {
							if(evaluateRestrictionSet(prop, this) ) {
								p = calcPropertyValues(prop, this);
							}
						} catch (CoreException e) {
							Logger.log(e);
						}
						// Removed after each calculation so later, non-nested requests compute the
						// property again.
						CalcStack.remove(key);
					} else {
						System.out.println("Recursition detected");
					}
				}
				return p;
			};
		};
		// Extra models must be added before verifiers are initialised with the input and reference
		// stores.
		m_GlobalSel.addExtraModels(m_ExtraModels);
		m_Vdm = m_Environment.getVariantModel();
		for(IVerifier checker: m_Checkers.values()){
			checker.init(m_GlobalSel.getReferenceStore(), m_GlobalSel.getInputStore(), m_Vdm.getTypeModel());
		}
		// A fresh Selection and problem log per run keep auto-resolve copies from seeing earlier
		// rounds' results.
		m_Selection = new Selection();
		m_EvalProblemLog = new EvalProblemLog(m_Vdm,m_GlobalSel.getInputStore());
		// collectRelations uses getAllModels, which needs m_ExtraModels set above.
		collectRelations();
		initRanks();

		// re/evaluate

		pvi_evalRankedModels_internal();

		// Warnings and info entries in the log do not turn the result into failure.
		if(m_EvalProblemLog.hasErrors()){
			m_GlobalSel.setSuccess("failure");
		} else {
			m_GlobalSel.setSuccess("success");
		}
		return m_GlobalSel;
	}

	/**
	 * Groups models by the rank read from the environment properties; extra models always get a
	 * rank above every other rank.
	 */
	protected void initRanks() {
		m_RankMap.clear();
		//build list
		List<IPVModel> tmp = new ArrayList<IPVModel>();
		tmp.addAll(m_Environment.getFeatureModels());
		tmp.addAll(m_Environment.getFamilyModels());

		//add to ranked list
		int max = 0;
		// With evalOnlyExtraModels set, max stays 0, so the extra models land alone at rank 1.
		if(m_evalOnlyExtraModels==false){
			Environment env = m_Environment.getEnvironment();
			for(IPVModel model : tmp){
				// A missing rank means 1, and an unparsable rank is logged and also means 1,
				// because parseInt throws before r is assigned. Example: ranks "2", none and "x"
				// put one model at rank 2 and two at rank 1, so max becomes 2 and extra models go
				// to rank 3.
				Integer r = 1;
				String rank = env.getProperty(model.getID(), Environment.PROPERTY_RANK);
				try {	 
					if(rank != null ){
						r =Integer.parseInt(rank);
					} 
				} catch (NumberFormatException e){
					Logger.log(e);
				}
				max = Math.max(max, r);

				List<IPVModel> list = m_RankMap.get(r);
				if(list == null){
					list = new ArrayList<IPVModel>();
					m_RankMap.put(r, list);
				}
				list.add(model);
			}
		}
		// add extra models with rank Max+1
		if(!m_ExtraModels.isEmpty()) {
			// Since every rank is at most max, max+1 never collides with a rank that already holds
			// models.
			m_RankMap.put(max+1, m_ExtraModels);
		}
	}

	/**
	 * Exclusions are applied first so that the later selection, mandatory and default steps see
	 * them: excluded elements are not default-selected, and a mandatory element that is excluded
	 * is reported. The checks run only after all ranks are walked, because they read the complete
	 * selection.
	 */
	private void pvi_evalRankedModels_internal() throws CoreException {

		// get sorted rank list
		List<Integer> RL = getRankList();
		// get explicitly and excluded elements
		SelectionExclusionList seList = getSelectedAndExcludedElements();

		// process explicitly excluded subtrees
		pvi_exclude_walk(seList.getExcludedElements(), Reason.Explicit);
		// Auto-resolved exclusions and selections follow the user's, adding to them rather than
		// replacing them.
		pvi_exclude_walk(m_AutoResolverList.getExcludedElements(), Reason.AutoResolved);

		// process explicitly selected elements
		pvi_select_walk(seList.getSelectedElements(), Reason.Explicit);
		pvi_select_walk(m_AutoResolverList.getSelectedElements(), Reason.AutoResolved);

		// process ranks (mandatories, ...)
		for(Integer R : RL) {
			// Ascending rank order lets a higher rank's restrictions and calculations see elements
			// selected at lower ranks.
			pvi_evalRank(R);
		}

		// check restrictions of selected elements
		pvi_check_exclusion_conflicts();

		// handle range group
		pvi_checkRangeGroup();

		// process relations (requires, conflicts, ...)
		element_relation_check();

		// evaluate constraints
		pvi_check_constraints();

	}

	/**
	 * Adds the values of every property that is not in the skip list and whose restriction holds,
	 * then copies inherited attributes from the parent's entry in the reference store.
	 */
	protected void collectPropertyValues(IPVElement element) throws CoreException {
		
		for(IPVProperty property : element.getPropertyList()){
			if(!m_Settings.skip_properties.contains(property.getName())){
				if(evaluateRestrictionSet(property, m_GlobalSel)){
					collectPropertyValues(element,property,m_GlobalSel);
				}
			}
		}
		// Root elements have no parent and so inherit nothing.
		IPVElement parent = element.getParent();
		if(parent != null) {
			List<IPVProperty> iaProps = ModelLogic.getInheritedAttributes(element);
			for(IPVProperty p : iaProps){
				// Inherited attributes are skipped when the reference store has no property of
				// that name for the parent.
				IPVProperty pp = m_GlobalSel.getReferenceStore().getPropertyForID(parent.getID().toString(), p.getName());
				if(pp != null) {
					m_GlobalSel.addProperty(element, pp);				
				}
			}
		}
	}

	/**
	 * Stores the computed value and validates it; a property with no resulting value is logged as
	 * novalue.
	 */
	protected void collectPropertyValues(IPVElement element, IPVProperty property, GlobalSelection gsel) throws CoreException {
		Property p = calcPropertyValues(property, gsel);
		if(p!=null) {
			gsel.addProperty(element, p);
			checkPropertyValues(element, p);
			// An unfixed model property whose result came back fixed took its default because the
			// variant supplied no value, which is reported as info.
			if(!property.isFixed() && p.isFixed()){
				m_EvalProblemLog.addGenericError(element, property, "default_value", "info");
			}
		} else {
			m_EvalProblemLog.addGenericProblem(property, "novalue");
		}
	}

	/**
	 * Each constant is checked against both the enumeration and the numeric rules, so one value
	 * can produce two problems.
	 */
	protected void checkPropertyValues(IPVElement element, IPVProperty p) {
		for(IPVConstant c : p.getConstantList()) {
			String value = c.getContent();
			if(hasIncompatibleValue(p, value)) {
				CoreProblem cp = m_EvalProblemLog.addGenericError(element, p, "incompatible_value","error");
				cp.getInfos().put("value", value);
			}
			if(isInvalidNumericValue(p, value)) {
				m_EvalProblemLog.addGenericError(element, p, "not_a_valid_number","error");
			}
		}
	}

	/**
	 * Types not in m_LiteralMap are never incompatible. Example: for an enumeration with literals
	 * {a, b}, "b" passes and "c" returns true.
	 */
	protected boolean hasIncompatibleValue(IPVProperty prop, String value){
		if(m_LiteralMap.containsKey(prop.getType())) {
			if(m_LiteralMap.get(prop.getType()).contains(value)){
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Types outside m_NumericTypes always pass; numeric ones must match the whole pattern, so "12"
	 * passes and "12px" returns true.
	 */
	protected boolean isInvalidNumericValue(IPVProperty prop, String value){
		if(m_NumericTypes.contains(prop.getType())) {
			if(m_NumericPattern.matcher(value).matches()){
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a copy of the property holding only the chosen values: user values from the variant
	 * model first, otherwise defaults whose restrictions hold; returns null if neither yields a
	 * value.
	 */
	protected Property calcPropertyValues(IPVProperty property, GlobalSelection gsel) throws CoreException {
		Property p = new Property(property);
		//make shure value list is empty
		while(p.hasValueList()){
			p.remValue(p.getFirstValue());
		}
		// A property inside a set or list container takes every qualifying value; any other
		// property stops at the first value that adds data.
		boolean isSetOrList = property.hasContainer();
		// Fixed properties ignore the variant model and always use their defaults.
		if( !property.isFixed() && property.getParentContainer() instanceof IPVElement) {
			IPVElement e = (IPVElement)property.getParentContainer();
			IPVVariantElement ve = m_Vdm.getSelectionOfReference(e);
			// The variant model stores values under a target name built from the element's model
			// ID and the property ID.
			String pname = TargetResolver.createTarget(e.getModelContainer().getID(), property.getID());
			if(ve!=null && ve.hasPropertyWithName(pname)) {
				IPVProperty vp = ve.getPropertyWithName(pname);
				for(IPVValue value : vp.getValueList()){
					boolean added = addPropertyValue(p, value);
					// Example: for a single-valued property with user values [x, y], only x is
					// kept.
					if(added && !isSetOrList){
						break;
					}
				}
				// Marks the result as user-supplied, which collectPropertyValues uses to decide on
				// the default_value info.
				p.setFixed(false);
			}
		}
		if(!p.hasValueList()){
			// get default value
			for(IPVValue value : property.getValueList()){
				// Example: defaults [v1 with a false restriction, v2, v3] give v2 for a single
				// value, or v2 and v3 for a set or list.
				if(evaluateRestrictionSet(value, gsel)){
					p.setFixed(true);
					boolean added = addPropertyValue(p, value);
					if(added && !isSetOrList){
						break;
					}
				}
			}
		}
		// Callers treat null as no value rather than as an empty property.
		if(!p.hasValueList()) {
			p = null;
		}
		return p;
	}

	/**
	 * Turns a constant or a calculated value into a new constant on p and reports whether any data
	 * was added.
	 */
	private boolean addPropertyValue(Property p, IPVValue value)
			throws CoreException {
		boolean added = false;
		String data = null;
		if(value instanceof IPVConstant){
			IPVConstant value_constant = (IPVConstant)value;
			data = value_constant.getValue();
		} else if(value instanceof IPVCalculate){
			IPVCalculate calc = (IPVCalculate)value;
			IPVScript script = calc.getFirstScript();
			if(script != null){
				IVerifier checker = m_Checkers.get(script.getLanguage());
				if(checker != null){
					VerifierResult vr = checker.evaluateCalculation(script.getCode(), calc);

					// A failed calculation adds no value, but its problems are still logged below.
					if(vr.getResult()){
						data = vr.getValue();
					}
					m_EvalProblemLog.addProblems(calc, vr.getProblems() , null , null);
				} else {
					String msg = MessageFormat.format("Unsupported language {0} calculation at attribute with id {1} at element {2}",
							script.getLanguage(),value.getParentContainer().getID(), value.getParentContainer().getParentContainer().getID());
					throw CoreManager.makeCoreException(0, "getPropertyValue: "+msg);
				}
			} else {
				throw CoreManager.makeCoreException(0, "getPropertyValue: Missing script in calculation at attribute with id"+value.getParentContainer().getID() + " at element " + value.getParentContainer().getParentContainer().getID());
			}
		} else {
			throw CoreManager.makeCoreException(0, "getPropertyValue: Found unsupported value type at "+value.getParentContainer().getID() + " at element " + value.getParentContainer().getParentContainer().getID());
		}
		// The new constant keeps the source value's ID and takes the property's type.
		if(data != null){
			Constant c = new Constant(value.getID());
			c.setType(p.getType());
			c.setContent(data);
			p.addConstant(c);
			added = true;
		}
		return added;
	}

	/**
	 * Sorted ascending so that lower ranks are evaluated first.
	 */
	private List<Integer> getRankList() {
		List<Integer> rl = new ArrayList<Integer>(m_RankMap.keySet()); 
		Collections.sort(rl);
		return rl;
	}


	/**
	 * Walks the feature models of the rank first and adds them to the selection, then the family
	 * models, so family restrictions at the same rank can see the features.
	 */
	private void pvi_evalRank(int R) throws CoreException{
		List<IPVModel> ALLFML = getFeatureModelsForRank(R);
		List<IPVModel> FML = pvi_remove_with_parent_not_selected(ALLFML);
		WalkResult walkresult = pvi_select_mandatoryModels(FML);

		// Each walk's selected elements are added and their properties collected before the next
		// walk starts.
		walkresult = pvi_default_walk(walkresult, "ps:feature");
		addToGlobalSelection(walkresult);

		List<IPVModel> ALLCCFML = getFamilyModelsForRank(R);
		List<IPVModel> CCFML = pvi_remove_with_parent_not_selected(ALLCCFML);
		walkresult = pvi_select_mandatoryModels(CCFML);

		// Classes are walked in this order; children of a different class found in one pass are
		// queued in the walk result's initial list and picked up by the pass for their class.
		for(String pvClass : new String[] {"ps:family","ps:component","ps:part", "ps:source"}){
			walkresult   = pvi_default_walk(walkresult, pvClass);
			addToGlobalSelection(walkresult);
		}
	}

	/**
	 * Throws a NullPointerException for a rank absent from m_RankMap, so only ranks from
	 * getRankList may be passed.
	 */
	private List<IPVModel> getFamilyModelsForRank(int r) throws CoreException {
		List<IPVModel> result = new ArrayList<IPVModel>();
		for(IPVModel m : m_RankMap.get(r)){
			if(m.getType().equals("ps:ccfm")){
				result.add(m);
			}
		}
		return result;
	}

	private List<IPVModel> getFeatureModelsForRank(int r) throws CoreException {
		List<IPVModel> result = new ArrayList<>();
		for(IPVModel m : m_RankMap.get(r)){
			if(m.getType().equals("ps:fm")){
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Checks the constraints of every element of every model, selected or not; each failure is
	 * logged by evaluateConstraints.
	 */
	private boolean pvi_check_constraints() throws CoreException {
		boolean result = true;

		//get all models to check
		List<IPVModel> toCheck = getAllModels();

		//for all elements in models
		for(IPVModel amodel : toCheck){
			List<IPVElement> elements = amodel.getElementList();
			for(IPVElement element : elements){
				result = evaluateConstraints(element);
			}
		}

		return result;
	}

	/**
	 * Feature models, then family models, then extra models; collectRelations and the constraint
	 * check both use this order.
	 */
	protected List<IPVModel> getAllModels() {
		List<IPVModel> toCheck = new ArrayList<IPVModel>();
		toCheck.addAll(m_Environment.getFeatureModels());
		toCheck.addAll(m_Environment.getFamilyModels());
		toCheck.addAll(m_ExtraModels);
		return toCheck;
	}


	//----------------------------------------------------------------------------
	// Element Relation Checking
	//----------------------------------------------------------------------------

	private void element_relation_check() throws CoreException {
		// Relation checks use m_RelationCache, which collectRelations filled during performEval.
		element_relation_check_prepare();
		element_relation_check_selected();
		element_relation_check_unselected();
		pvi_handle_relation_check();
	}

	private void element_relation_check_prepare()  throws CoreException {
	}

	private void pvi_handle_relation_check() throws CoreException {
		Set<String> unsupportedRelTypes = new HashSet<String>();

		// Types are unmapped before dispatch, so a custom relation type mapped to a standard one
		// gets that standard check.
		for(String type : m_RelationCache.getRelationTypes()){
			Map<IPVElement,List<IPVRelation>> relsForType = m_RelationCache.get(type);
			// Paired relation types share one check and differ only in severity; for example
			// requires and recommends run the same check as error and warning.
			type = m_RelTypeMapper.unmap(type);
			if(relsForType != null){
				if(type.equals("ps:requiredFor")){
					element_relation_check_unselected_ps_requiredFor(relsForType,"error",type);
				} else if(type.equals("ps:requiredForAll")){
					element_relation_check_unselected_ps_requiredForAll(relsForType,"error",type);
				} else if(type.equals("ps:requires")){
					element_relation_check_selected_ps_requires(relsForType,"error",type);
				} else if(type.equals("ps:requiresAll")){
					element_relation_check_selected_ps_requiresAll(relsForType,"error",type);
				} else if(type.equals("ps:conflicts")){
					element_relation_check_selected_ps_conflicts(relsForType,"error",type);
				} else if(type.equals("ps:conflictsAny")){
					element_relation_check_selected_ps_conflictsAny(relsForType,"error",type);
				} else if(type.equals("ps:recommendedFor")){
					element_relation_check_unselected_ps_requiredFor(relsForType,"warning",type);
				} else if(type.equals("ps:recommendedForAll")){
					element_relation_check_unselected_ps_requiredForAll(relsForType,"warning",type);
				} else if(type.equals("ps:recommends")){
					element_relation_check_selected_ps_requires(relsForType,"warning",type);
				} else if(type.equals("ps:recommendsAll")){
					element_relation_check_selected_ps_requiresAll(relsForType,"warning",type);
				} else if(type.equals("ps:discourages")){
					element_relation_check_selected_ps_conflicts(relsForType,"warning",type);
				} else if(type.equals("ps:discouragesAny")){
					element_relation_check_selected_ps_conflictsAny(relsForType,"warning",type);
				} else if(type.equals("ps:conditionalRequires")){
					element_relation_check_selected_ps_conditionalRequires(relsForType,"error",type);
				} else if(type.equals("ps:influences")){
					element_relation_check_selected_ps_conflicts(relsForType,"info",type);
				} else if(type.equals("ps:provides")){
					element_relation_check_ps_provides(relsForType,"error",type);
				} else if(type.equals("ps:supports")){
					element_relation_check_ps_provides(relsForType,"info",type);
				} else 	if(type.startsWith("ps:",0)){
					unsupportedRelTypes.add(type);
				}
			}
		}
		if(unsupportedRelTypes.size()>0){
			Logger.log("element_relation_check_prepare: Found unsupported relationship types" + unsupportedRelTypes.toString());
		}

	}

	private void element_relation_check_unselected() throws CoreException {
	}


	private void element_relation_check_selected() throws CoreException {
	}


	/**
	 * Inverts provides relations: each selected provided element needs at least one of its
	 * providers to be selected.
	 */
	private void element_relation_check_ps_provides(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		// Maps each provided element to a synthetic relation whose targets are the elements
		// providing it.
		Map<IPVElement, Relation> reverse = new HashMap<IPVElement,Relation>();
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			IPVElement elem = entry.getKey();
			for(IPVRelation rel : entry.getValue()){
				// check if relation is true with current selection
				if(evaluateRestrictionSet(rel, m_GlobalSel)){
					for(IPVTarget tar : rel.getTargetList()){
						// Targets missing from the input store are skipped.
						IPVElement tarelem = m_GlobalSel.getInputStore().getElement(tar.getElementPart());
						if(tarelem!=null) {
							// element exists
							Relation rrel = reverse.get(tarelem);
							if(rrel == null){
								rrel = new Relation();
								reverse.put(tarelem, rrel);
							}
							String tstr = TargetResolver.createTarget(elem.getModelContainer().getID(), elem.getID());
							rrel.addTarget(new Target(new ID(), null, tstr));
						}
					}
				}
			}
		}
		// Example: A and B both provide X and X is selected but neither A nor B is, so one problem
		// is logged on X listing B and A.
		for(Entry<IPVElement, Relation> entry : reverse.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				if(!checkAtLeastOneSelected(entry.getValue())){
					m_EvalProblemLog.addRelationProblem(entry.getKey(), reversTargets(entry.getValue()), null, type, severity);
				} 
			}
		}
	}

	/**
	 * Checks an unselected source element: if any target of an active relation is selected, that
	 * target needed the source, and the problem lists only the selected targets.
	 */
	private void element_relation_check_unselected_ps_requiredFor(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(!m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkNoneSelected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), filterSelectedTargets(rel), null, type, severity);
						} 
					}
				}
			}
		}		
	}

	/**
	 * Reports an unselected source element when every target of an active relation is selected.
	 */
	private void element_relation_check_unselected_ps_requiredForAll(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(!m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkAtLeastOneUnselected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), rel, null, type, severity);
						} 
					}
				}
			}
		}		
	}

	/**
	 * Reports a selected source element when any target of an active relation is unselected.
	 */
	private void element_relation_check_selected_ps_requiresAll(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkAllSelected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), rel, null, type, severity);
						} 
					} 
				}
			}
		}		
	}

	/**
	 * Reports a selected source element when none of the targets of an active relation is
	 * selected.
	 */
	private void element_relation_check_selected_ps_requires(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkAtLeastOneSelected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), rel, null, type, severity);
						} 
					}
				}
			}
		}		
	}

	/**
	 * Like requires, but a target whose parent is unselected also satisfies the relation.
	 */
	private void element_relation_check_selected_ps_conditionalRequires(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkAtLeastOneSelectedOrParentUnselected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), rel, null, type, severity);
						} 
					}
				}
			}
		}		
	}

	/**
	 * Reports a selected source element when all targets of an active relation are selected; it is
	 * used for conflicts, discourages and influences.
	 */
	private void element_relation_check_selected_ps_conflicts(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkAtLeastOneUnselected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), rel, null, type, severity);
						} 
					}
				}
			}
		}		
	}

	/**
	 * Reports a selected source element when any target is selected, listing only the selected
	 * targets.
	 */
	private void element_relation_check_selected_ps_conflictsAny(Map<IPVElement, List<IPVRelation>> relsForType, String severity, String type) throws CoreException {
		for(Entry<IPVElement,List<IPVRelation>> entry : relsForType.entrySet()){
			if(m_GlobalSel.hasElement(entry.getKey().getID())){
				for(IPVRelation rel : entry.getValue()){
					if(evaluateRestrictionSet(rel, m_GlobalSel)){
						if(!checkNoneSelected(rel)){
							m_EvalProblemLog.addRelationProblem(entry.getKey(), filterSelectedTargets(rel), null, type, severity);
						}
					}
				}
			}
		}		
	}

	/**
	 * Inserting each target at index 0 yields the targets in reverse order.
	 */
	private List<IPVTarget> reversTargets(IPVRelation rel) {
		List<IPVTarget> tragets = new ArrayList<IPVTarget>();
		for(IPVTarget t : rel.getTargetList()){
			tragets.add(0, t);
		}
		return tragets;
	}

	/**
	 * Keeps only the targets whose elements are in the current selection, in their original order.
	 */
	private List<IPVTarget> filterSelectedTargets(IPVRelation rel) {
		List<IPVTarget> tragets = new ArrayList<IPVTarget>();
		for(IPVTarget t : rel.getTargetList()){
			if(m_GlobalSel.hasElement(t.getElementPart())){
				tragets.add(t);
			}
		}
		return tragets;
	}

	/**
	 * An empty target list yields false.
	 */
	private boolean checkAtLeastOneSelected(IPVRelation rel) {
		boolean result = false;
		for(IPVTarget target : rel.getTargetList()){
			if(m_GlobalSel.hasElement(target.getElementPart())){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Targets that are missing from the input store or have no parent never satisfy the check.
	 */
	private boolean checkAtLeastOneSelectedOrParentUnselected(IPVRelation rel) {
		boolean result = false;
		for(IPVTarget target : rel.getTargetList()){
			IPVElement elem = m_GlobalSel.getInputStore().getElement(target.getElementPart());
			if(elem!=null && elem.hasParent()){
				// Example: target T is unselected but its parent P is unselected too, so the check
				// passes; if P is selected, T must be selected.
				if(m_GlobalSel.hasElement(elem.getID()) || !m_GlobalSel.hasElement(elem.getParentID()) ){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * An empty target list yields true.
	 */
	private boolean checkAllSelected(IPVRelation rel) {
		boolean result = true;
		for(IPVTarget target : rel.getTargetList()){
			if(!m_GlobalSel.hasElement(target.getElementPart())){
				result = false;
				break;
			}
		}
		return result;
	}
	/**
	 * An empty target list yields true.
	 */
	private boolean checkNoneSelected(IPVRelation rel) {
		boolean result = true;
		for(IPVTarget target : rel.getTargetList()){
			if(m_GlobalSel.hasElement(target.getElementPart())){
				result = false;
				break;
			}
		}
		return result;
	}
	/**
	 * An empty target list yields false.
	 */
	private boolean checkAtLeastOneUnselected(IPVRelation rel) {
		boolean result = false;
		for(IPVTarget target : rel.getTargetList()){
			if(!m_GlobalSel.hasElement(target.getElementPart())){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * For every selected element, checks its child groups: mandatory groups need every child,
	 * alternative groups exactly one, and or groups a count within their range.
	 */
	private void pvi_checkRangeGroup() throws CoreException {
		for(IPVElement element : m_GlobalSel.getElements()){
			IPVModel model = element.getModelContainer();
			
			
			// "MANDATORY RELATION SELECTOR"
			//---------------------------------------------------------------
			for(IPVRelation mRel : ModelLogic.getRelationsOfKlassWithType(element, "ps:children", "ps:mandatory")) {
				// from selection
				int selected = 0;
				// Targets are resolved in the element's own model.
				for(IPVTarget target : mRel.getTargetList()) {
					IPVElement child = TargetResolver.resolveLocal(model, target);
					// An excluded mandatory child also counts here, since pvi_select_mandatory
					// already reported that exclusion.
					selected += (m_GlobalSel.hasElement(child.getID()) || m_Selection.isExcluded(child.getID()) ? 1: 0);
				}
				// if(TargetList_SIZE_EQ_ST_SELECTED) then success else fail
				if(selected!=mRel.getTargetList().size()) {
					// The problem's source targets are replaced by the group's full target list.
					CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, "range error");
					cp.getSourceTargets().clear();
					cp.getSourceTargets().addAll(toIDStringList(mRel.getTargetList()));					
				}
			}
			// ---	 "MANDATORY RELATION SELECTOR"
			
			
			
			
			
			// "ALTERNATIVE RELATION SELECTOR"
			//---------------------------------------------------------------
			for(IPVRelation mRel : ModelLogic.getRelationsOfKlassWithType(element, "ps:children", "ps:alternative")) {
				// from selection
				int selected = 0;
				for(IPVTarget target : mRel.getTargetList()) {
					IPVElement child = TargetResolver.resolveLocal(model, target);
					selected += (m_GlobalSel.hasElement(child.getID()) ? 1: 0);
				}
				
				// Empty groups are skipped. Zero selected children gives open alternatives; two or
				// more gives incompatible.
				if(mRel.getTargetList().size()>0 && selected!=1) {
					if(selected == 0) {
						CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, "open alternatives");
						cp.getSourceTargets().clear();
						cp.getSourceTargets().addAll(toIDStringList(mRel.getTargetList()));						
					} else {
						CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, "incompatible");
						cp.getSourceTargets().clear();
						cp.getSourceTargets().addAll(toIDStringList(mRel.getTargetList()));						
					}
				}
			}
			// ---	 "ALTERNATIVE RELATION SELECTOR"
			
			
			// "OR RELATION SELECTOR"
			//---------------------------------------------------------------
			for(IPVRelation mRel : ModelLogic.getRelationsOfKlassWithType(element, "ps:children", "ps:or")) {
				// from selection
				int selected = 0;
				for(IPVTarget target : mRel.getTargetList()) {
					IPVElement child = TargetResolver.resolveLocal(model, target);
					selected += (m_GlobalSel.hasElement(child.getID()) ? 1: 0);
				}
				
				if(mRel.getTargetList().size()>0){
					// A missing range defaults to "[1,n]".
					final String rstr = ((mRel.getRange().length() > 0) ? mRel.getRange() : "[1,n]" );
					// The parser is given the group's target count. Example: with 3 children and
					// "[1,n]", 0 selected gives open or alternatives; with "[1,2]", 3 selected
					// gives range error.
					final RangeParser range = new RangeParser(rstr, mRel.getTargetList().size());
					// An invalid range string is reported like an out-of-range count.
					if( !range.isValid() || !range.isInRange(selected)){
						final String code = (selected == 0 ) ? "open or alternatives" : "range error";
						CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, code);
						cp.getSourceTargets().clear();
						cp.getSourceTargets().addAll(toIDStringList(mRel.getTargetList()));
					}
				}
			}
			// ---	 "OR RELATION SELECTOR"
			
		}
	}
	
	/**
	 * Resolves the targets and converts them to target id strings.
	 */
	private List<String> toIDStringList(List<IPVTarget> targets){
		List<String> targetids = new ArrayList<String>(); 
		for(IPVTarget target : targets) {
			// Each target is resolved in its own model and rebuilt as a model-ID and element-ID
			// target string.
			IPVElement child = TargetResolver.resolveLocal(target.getModelContainer(), target);
			targetids.add(TargetResolver.createTarget(child.getModelContainer().getID(), child.getID()));
		}
		return targetids;
	}

	/**
	 * Reports selected elements whose restriction set evaluates to false.
	 */
	private void pvi_check_exclusion_conflicts() throws CoreException {
		m_Selection.getSelectedByReason(Reason.Explicit);
		m_Selection.getSelectedByReason(Reason.Implicit);

		for(IPVElement element : m_GlobalSel.getElements()){
			//search restrictions evaluated to false and add them to the problems list
			if(!evaluateRestrictionSet(element, m_GlobalSel)){
				// One restrictions_failed problem is logged for each restriction in the set, each
				// carrying its restriction ID.
				for(IPVRestriction r : element.getRestrictionSet().getRestrictionList()) {
					CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, "restrictions_failed");
					cp.setRestrictionID(r.getID());
					cp.getInfos().put("restrictionid", r.getID().toString());
				}
			}
		}
	}
	/**
	 * IDs not found in the input store are skipped without a problem.
	 */
	private void pvi_select_walk(Set<String> iSEL, Reason reason) {
		for(String selElem : iSEL){
			// Ist selemt das Element im InputModell enthalten ?
			IPVElement oElem = m_GlobalSel.getInputStore().getElement(selElem);
			if(oElem!=null){
				// is in input model
				m_Selection.select(oElem, reason);
				// Selecting an element also selects its ancestors implicitly, so a selected
				// element never stays below an unselected parent.
				pvi_select_ancestor(oElem);
			}
		}		
	}

	/**
	 * Walks up the parent chain within the element's model.
	 */
	private void pvi_select_ancestor(IPVElement oElem) {
		IPVElement pElem = oElem.getModelContainer().getElementWithID(oElem.getParentID());
		// The climb stops at the first ancestor that is already selected, or at the root.
		if(pElem!=null && !m_Selection.isSelected(pElem.getID()) ){
			m_Selection.select(pElem,Reason.Implicit);
			pvi_select_ancestor(pElem);
		}
	}

	/**
	 * Reads explicit choices from the variant model; only the ps:user and ps:inherited selectors
	 * count.
	 */
	private SelectionExclusionList getSelectedAndExcludedElements() throws CoreException {
		Set<String> selSet = new HashSet<String>();
		Set<String> exclSet = new HashSet<String>();
		for(IPVVariantElement selElem : m_Environment.getVariantModel().getSelectionList()){
			String selector = selElem.getSelector();
			// Selection states other than SELECTION and EXCLUSION are ignored.
			if(selector.equals("ps:user") || selector.equals("ps:inherited") ){
				if(selElem.getSelection()==VariantElementState.SELECTION) {
					selSet.add(selElem.getReference());
				} else if(selElem.getSelection()==VariantElementState.EXCLUSION){
					exclSet.add(selElem.getReference());
				}
			}
		}
		return new SelectionExclusionList(selSet, exclSet);
	}
	/**
	 * Excludes each listed element found in the input store together with its whole subtree.
	 */
	private void pvi_exclude_walk(Set<String> iEXEL, Reason reason) {
		for(String exclElem : iEXEL){
			// Ist selemt das Element im InputModell enthalten ?
			IPVElement oElem = m_GlobalSel.getInputStore().getElement(exclElem);
			if(oElem!=null){
				// is in input model
				m_Selection.exclude(oElem,reason);
				pvi_exclude_subtree(oElem);
			}
		}
	}

	/**
	 * Children are excluded with Reason.Implicit.
	 */
	private void pvi_exclude_subtree(IPVElement oElem) {
		List<IPVElement> children = ModelLogic.getOrderedChildren(oElem);
		for(IPVElement cElem : children){
			// Already excluded children are skipped along with their subtrees, because that
			// subtree was handled when they were excluded.
			if(!m_Selection.isExcluded(cElem.getID())) {
				m_Selection.exclude(cElem,Reason.Implicit);
				pvi_exclude_subtree(cElem);
			}
		}		
	}

	/**
	 * All elements are added before any properties are collected, so restrictions and calculations
	 * see every element of this walk as selected.
	 */
	private void addToGlobalSelection(WalkResult walkresult) throws CoreException {
		for(IPVElement element : walkresult.getSelectedElements()){
			m_GlobalSel.addElement(element);
		}
		for(IPVElement element : walkresult.getSelectedElements()){
			collectPropertyValues(element);
		}
		
	}

	/**
	 * The initial list is filtered to the class before clear() runs, and the walk then refills the
	 * result.
	 */
	private WalkResult pvi_default_walk(WalkResult walkresult, String elementClass) throws CoreException {
		List<IPVElement> initialList = filterByClass(walkresult.getInitialElementList(),elementClass);
		walkresult.clear();
		return pvi_default_walk_internal(walkresult, initialList);	
	}

	
	/**
	 * Walks the initial elements and, recursively, their same-class children, putting each
	 * selected element and its reasons into the walk result.
	 */
	private WalkResult pvi_default_walk_internal(WalkResult walkresult, List<IPVElement> initialList) throws CoreException {
		for(IPVElement iElement : initialList){
			ID eid = iElement.getID();
			// A default-on element becomes selected unless it is excluded.
			if( iElement.getDefault().equals("on") && ! m_Selection.isExcluded(eid)){
				m_Selection.select(iElement, Reason.Default);
			}

			final Set<Reason> reasons = m_Selection.getSelectionReasons(eid);
			// Unselected or excluded elements stop here, and their subtrees are not walked.
			if( !( m_Selection.isExcluded(eid) || reasons == null) ){
				// An element selected only by default is kept only when its restriction holds.
				// Example: a default-on element with a false restriction is dropped, but if it is
				// also explicitly selected it stays and pvi_check_exclusion_conflicts reports it.
				boolean isDefaultOnly = (reasons.size()==1 && reasons.contains(Reason.Default));
				boolean isDefaultOnlyWithTrueRestriction = false;
				if(isDefaultOnly){
					isDefaultOnlyWithTrueRestriction = evaluateRestrictionSet(iElement, m_GlobalSel);
				}
				if(!isDefaultOnly || isDefaultOnlyWithTrueRestriction) {
					walkresult.put(iElement, reasons);
					// alle Mandatory (Child-Elemente) auswählen
					final List<IPVElement> mandatoryChildren = new ArrayList<IPVElement>();
					// Mandatory children are selected with Reason.Explicit, or reported if
					// excluded, before the recursion visits them.
					for(IPVRelation mRel : ModelLogic.getRelationsOfKlassWithType(iElement, "ps:children", "ps:mandatory")){
						for(IPVTarget target: mRel.getTargetList()){
							IPVElement child = TargetResolver.resolveLocal(iElement.getModelContainer(), target);	
							mandatoryChildren.add(child);
						}
					}
					pvi_select_mandatory(mandatoryChildren);
					// gleichklassige Childs in eine Liste aufsammeln.
					final List<IPVElement> otherChildrenWithSameKlass = new ArrayList<IPVElement>();
					final String iElemKlass = iElement.getKlass();
					// Same-class children are walked now by recursion; other-class children are
					// queued for the pass of their class.
					for(IPVElement child: ModelLogic.getOrderedChildren(iElement)){
						if(child.getKlass().equals(iElemKlass)) {
							otherChildrenWithSameKlass.add(child);
						} else {
							walkresult.getInitialElementList().add(child);
						}
					}
					pvi_default_walk_internal(walkresult, otherChildrenWithSameKlass);
				}
			}
		}
		return walkresult;
	}

	/**
	 * Evaluates every constraint of the element, logging each failure with its ID; the result is
	 * true only if all pass.
	 */
	private boolean evaluateConstraints(IPVElement element) throws CoreException {
		boolean result = true;
		IPVRestSet constraints = element.getConstraintSet();
		if(constraints != null){
			for(IPVRestriction eRest : constraints.getRestrictionList())
			{
				boolean ruleresult = evaluateRule(element, eRest, m_GlobalSel);
				if(!ruleresult){
					CoreProblem cp = m_EvalProblemLog.addGenericProblem(element, "constraint_failed");
					cp.setConstraintID(eRest.getID());
					cp.getInfos().put("constraintid", eRest.getID().toString());
				}
				// Evaluation continues after a failure so that every failed constraint gets
				// reported.
				result &= ruleresult;
			}
		}
		return result;
	}

	/**
	 * Evaluates the scripts of the rule until one supported script succeeds.
	 */
	private boolean evaluateRule(IPVRestrictable restrictable, IPVRestriction eRest, GlobalSelection gsel) throws CoreException {
		// A script whose language has no verifier sets the result to true but does not end the
		// loop; a failing supported script goes on to the next script, and a passing one ends it.
		// Example: scripts [supported and failing, unsupported] return true.
		boolean result = false;
		for(IPVScript rScript : eRest.getScriptList()){
			IVerifier checker = m_Checkers.get(rScript.getLanguage());
			if(checker == null){
				result = true;
			} else {
				try {
					VerifierResult vr = null;
					// The parent rest set decides whether the script is run as a constraint or as
					// a restriction, and the problems are tagged with the matching ID kind.
					if( ((IPVRestSet)eRest.getParentContainer()).isConstraint()){
						vr = checker.verifyConstraint(rScript.getContent(), (IPVElement)restrictable);
						m_EvalProblemLog.addProblems(restrictable, vr.getProblems(),"constraintid",eRest.getID());
					} else {
						vr = checker.verifyRestriction(rScript.getContent(), restrictable);
						m_EvalProblemLog.addProblems(restrictable, vr.getProblems(),"restrictionid",eRest.getID());
					}
					result = vr.getResult();
					// Each outcome is recorded on the selection by restriction ID.
					if(!result){
						gsel.addFailedRestriction(eRest.getID());
						continue;
					} else {
						gsel.addSucceededRestriction(eRest.getID());
					}
				} catch (CoreException e) {
					// The exception is rethrown with the nearest enclosing element named in its
					// message and the original status code kept.
					IPVElement element = getElement(restrictable);
					if(element != null){
						String msg = MessageFormat.format("{0} at element ''{1}''",e.getMessage(),MarkMessageValueProvider.getInstance().getValue(element));
						e = CoreManager.makeCoreException(e.getStatus().getCode(), msg);
					}
					throw e;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Returns true when there is no restriction ID, no matching rest set, or an empty set;
	 * otherwise true as soon as any restriction rule passes.
	 */
	private boolean evaluateRestrictionSet(IPVRestrictable restrictable, GlobalSelection gsel) throws CoreException {
		boolean result = false;
		boolean hasNoRestriction = true;
		if(restrictable.hasRestrictionID()){
			IPVModel model = restrictable.getModelContainer();
			IPVRestSet eRestSet = model.getRestSetWithID(restrictable.getRestrictionID());
			if(eRestSet != null){
				for(IPVRestriction eRest : eRestSet.getRestrictionList())
				{
					//restrictions found.
					hasNoRestriction = false;
					result = evaluateRule(restrictable, eRest, gsel);
					if(result)
						break;
				}
			}
		}
		// A restriction ID whose rest set is missing counts as no restriction.
		if(result || hasNoRestriction)
			return true;
		return false;
	}

	/**
	 * Climbs parent containers to the nearest element; returns null if none is found.
	 */
	private IPVElement getElement(IPVIdentifiable item) {
		IPVElement elem = null;
		while(elem == null && item != null){
			if(item instanceof IPVElement){
				elem = (IPVElement)item;
			} else {
				item = item.getParentContainer();
			}
		}
		return elem;
	}

	/**
	 * Keeps the elements whose class matches exactly, in their original order.
	 */
	private List<IPVElement> filterByClass(List<IPVElement> initialElementList, String elementClass) {
		List<IPVElement> resultList = new ArrayList<IPVElement>();

		for(IPVElement iElement : initialElementList){

			if(iElement.getKlass().equals(elementClass)){
				// Klasse ist Gesucht
				resultList.add(iElement);
			}
		}	
		return resultList;
	}


	/**
	 * Decides, for each model, whether its root element is selected, and starts the walk from the
	 * roots that are.
	 */
	private WalkResult pvi_select_mandatoryModels(List<IPVModel> modelList)  {
		WalkResult result = new WalkResult();
		for(IPVModel model : modelList){
			// Models without a root element are skipped.
			if(model.hasElementWithID(model.getElementsRootID())){
				IPVElement root = model.getElementWithID(model.getElementsRootID());
				// mandatory, default

				if(m_GlobalSel.getInputStore().getVariationType(model).equals("ps:mandatory") ){
					// A mandatory model selects its root explicitly, or reports an error if that
					// root is excluded.
					pvi_select_mandatory(root,Reason.Explicit);
				} else if( m_GlobalSel.getInputStore().getDefault(model).equals("on") &&
						!m_Selection.isSelected(root.getID()) && !m_Selection.isExcluded(root.getID())) {
					// A default-on model selects its root only when it is neither selected nor
					// excluded yet.
					m_Selection.select(root,Reason.Default);
				}
				// A root already selected by an explicit or auto-resolved choice also starts the
				// walk.
				if(m_Selection.isSelected(root.getID())){
					result.getInitialElementList().add(model.getElementWithID(model.getElementsRootID()));
				}
			}
		}
		return result;
	}



	/**
	 * Every element in the list is selected with Reason.Explicit.
	 */
	private void pvi_select_mandatory(List<IPVElement> elemList)  {
		for(IPVElement elem : elemList){
			pvi_select_mandatory(elem,Reason.Explicit);	
		}
	}

	/**
	 * Reports an excluded element instead of selecting it, so an exclusion always wins over a
	 * mandatory selection.
	 */
	private void pvi_select_mandatory(IPVElement elem, Reason reason) {
		
		if(m_Selection.isExcluded(elem.getID())) {
			CoreProblem p = m_EvalProblemLog.addGenericError(elem, "psc_excluded_features", "error");
			p.addTargetTarget(TargetResolver.createTarget(elem.getModelContainer().getID(), elem.getID()));
		} else {
			m_Selection.select(elem,reason);
		}
	}

	private List<IPVModel> pvi_remove_with_parent_not_selected(List<IPVModel> allModels) {
		return allModels;
	}

	/**
	 * Prints the selection wrapper tags to standard output.
	 */
	public void pvi_showResults() {
		System.out.println("<cil>");

		pvi_show_selected_elements();

		showPropertiesOfSelectedElements();

		System.out.println("</cil>");

	}

	private void showPropertiesOfSelectedElements() {
	}

	private void pvi_show_selected_elements() {
	}


	/**
	 * Rebuilds the relation cache from all models; a model may carry a relation mapping, which is
	 * loaded before its relations are cached.
	 */
	void collectRelations() throws CoreException {
		m_RelTypeMapper.clear();
		m_RelationCache.clear();
		for(IPVModel model : getAllModels()){
			// The mapping is read from the first constant of the model's
			// ps:evaluation:relation:mapping property.
			if(model.hasPropertyWithName("ps:evaluation:relation:mapping")){
				m_RelTypeMapper.load(model.getPropertyWithName("ps:evaluation:relation:mapping").getFirstConstant().getContent());
			}
			collectRelations(model);
		}
	}

	/**
	 * Caches the ps:dependencies relations of every element in the model, keyed by that element.
	 */
	private void collectRelations(IPVModel model) {
		for (IPVElement element : model.getElementList()) {
			IPVRelations relByKlass = element
					.getRelationsWithKlass("ps:dependencies");
			if (relByKlass != null) {
				List<IPVRelation> relList = relByKlass.getRelationList();
				if (relList != null) {
					for (IPVRelation rel : relList) {
						m_RelationCache.put(element, rel);
					}
				}
			}
		}
	}

	/**
	 * Reads the enumeration types derived from ps:attribute; with no type model or no such base
	 * type, no value fails the literal check.
	 */
	private void collectLiterals(){
		TypeModel tm = m_Environment.getVariantModel().getTypeModel();
		if(tm !=null) {
			Type attr = tm.getType("ps:attribute", "ps:attribute");
			if(attr != null){
				// Enumerations that are not derived from this base type are not checked.
				for(Type t : attr.getDerivedTypes()){
					if(t.isEnumeration()){
						Set<String> literals = new HashSet<String>();
						literals.addAll(t.getLiterals());
						m_LiteralMap.put(t.getName(), literals);
					}
				}
			}
		}
	}

	/**
	 * Collects ps:integer, ps:float and their derived types as numeric types; if the type model is
	 * missing, no value is checked against the pattern.
	 */
	private void collectNumericTypes(){
		TypeModel tm = m_Environment.getVariantModel().getTypeModel();
		if(tm !=null) {
			Type numattr = tm.getType("ps:integer", "ps:attribute");
			if(numattr != null){
				m_NumericTypes.add(numattr.getName());
				for(Type t : numattr.getDerivedTypes()){
					m_NumericTypes.add(t.getName());
				}
			}
			// The float family is handled on its own, so a missing integer type does not skip it.
			numattr = tm.getType("ps:float", "ps:attribute");
			if(numattr != null){
				m_NumericTypes.add(numattr.getName());
				for(Type t : numattr.getDerivedTypes()){
					m_NumericTypes.add(t.getName());
				}
			}
		}
	}
	
}
