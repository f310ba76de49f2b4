/*
 * Turns a PVSCL script into display text. getText waits for a background analysis on a shared
 * two-thread pool, then replaces each reference the analysis reports with the quoted label of the
 * referenced element or the name of the model. Replacement runs from the highest offset down.
 * getStyledValue also collapses whitespace and tightens arrows before wrapping the text with
 * PVSCLStyler, and getValue returns that same text unstyled. Without label replacement, without a
 * model, or when analysis fails, the raw script code is used instead.
 */
package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import com.ps.consul.eclipse.core.ConsulValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.ui.IStyledTextProvider;
import com.ps.consul.eclipse.ui.IStyledValueProvider;
import com.ps.consul.eclipse.ui.pvscleditor.edit.PVSCLAnalyser;
import com.ps.consul.eclipse.ui.pvscleditor.edit.PVSCLCheckProblem;
import com.ps.consul.eclipse.ui.viewer.DefaultElementLabelTextProvider;
import com.ps.object.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.viewers.StyledString;

public class PVSCLScriptValueProvider extends ConsulValueProvider
	implements IStyledValueProvider, IStyledTextProvider 
{
	/**
	 * Runs calculation analysis when the script's parent container is an IPVCalculate, and
	 * constraint analysis in every other case, always against the model given at construction.
	 */
	private class BackAnalyser implements Callable<PVSCLAnalyser.AnalyseContext> {
		private IPVScript m_Code;
		private IPVModel m_Model;
		
		public BackAnalyser(IPVScript code, IPVModel model) {
			m_Code = code;
			m_Model = model;
		}
		
		/* (non-Javadoc)
		 * @see java.util.concurrent.Callable#call()
		 */
		@Override
		public PVSCLAnalyser.AnalyseContext call() throws Exception {
			PVSCLAnalyser.AnalyseContext result;
			
			PVSCLAnalyser an = new PVSCLAnalyser();
			
			if (m_Code.getParentContainer() instanceof IPVCalculate) {
				result = an.analyseCalculation(m_Code.getCode(), m_Model);
			}
			else {
				result = an.analyseConstraint(m_Code.getCode(), m_Model);
			}
			
			return result;
		}
		
	}
	
	/**
	 * Shared label provider that supplies the replacement text for IPVElement references.
	 */
	private DefaultElementLabelTextProvider m_TxtProv = 
		DefaultElementLabelTextProvider.getInstance();
	/**
	 * Static, so every provider instance shares these two threads; getText blocks on the future,
	 * so callers still wait for the result.
	 */
	private static final ExecutorService THREADPOOL = Executors.newFixedThreadPool(2);
	
	/**
	 * Prefers the script's own model container and falls back to the first model from getModels();
	 * the result is null when neither is available, which makes getText keep the raw code.
	 */
	private IPVModel getRelevantModel(IPVScript script) {
		IPVModel result = script.getModelContainer();
		if (result == null) {
			IPVModel[] models = getModels();
			if (models != null && models.length > 0)
				result = models[0];
		}
		return result;
	}
	
	/**
	 * When false, getText skips analysis and returns the trimmed script code unchanged.
	 */
	private boolean m_ReplaceLabels = true;
	
	/**
	 * Default constructor 
	 */
	public PVSCLScriptValueProvider() {
		this(true);
	}
	
	/**
	 * Creates a PVSCLScriptValueProvider with the given replacement flag
	 * @param replace
	 */
	public PVSCLScriptValueProvider(boolean replace) {
		m_ReplaceLabels = replace;
	}
	
	@Override
	public String getAttributeDescriptor() {
		return "PVSCL Script Value";
	}

	@Override
	public String getValue(Object el) {
		return getStyledValue(el).toString();
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.ui.IStyledValueProvider#getStyledValue(java.lang.Object)
	 */
	@Override
	public StyledString getStyledValue(Object el) {
		// Example: "a  ->\n  b" becomes "a -> b" after trimming and whitespace collapsing, then
		// "a->b" after the arrow rule below.
		String value = getText(el).trim().replaceAll("[\\s]+", " ");
		value = value.replaceAll("[ ]*->[ ]*", "->");
		return PVSCLStyler.getStyledString(value);
	}

	/**
	 * Returns the script code, with references replaced by element and model labels
	 * if label replacement is enabled and a model is available.
	 */
	public String getText(Object el) {
		String result = "";
		if (el instanceof IPVScript) {
			IPVScript s = (IPVScript) el;
			
			if (!m_ReplaceLabels || getRelevantModel(s) == null) {
				result = s.getCode();
			}
			else {
				try {
					// get() blocks the calling thread until the analysis completes or throws.
					PVSCLAnalyser.AnalyseContext context = 
						THREADPOOL.submit(new BackAnalyser(s, getRelevantModel(s))).get();
					// replace from the end so earlier offsets stay valid
					Collections.sort(context.infos, new Comparator<PVSCLCheckProblem>() {
						/* (non-Javadoc)
						 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
						 */
						@Override
						public int compare(PVSCLCheckProblem o1,
								PVSCLCheckProblem o2) {
							// Sorts by descending offset; for example, offsets 3 and 10 are
							// processed as 10 then 3.
							return o2.offset - o1.offset;
						}
					});
					StringBuilder sb = new StringBuilder(s.getCode());
					
					// Infos whose object is neither an element nor a model leave the code at their
					// offset untouched.
					for (PVSCLCheckProblem p : context.infos) {
						if (p.object instanceof IPVElement) {
							doReplace(sb, p, m_TxtProv.getValue(p.object));
						}
						else if (p.object instanceof IPVModel) {
							doReplace(sb, p, ((IPVModel)p.object).getName());
						}
					}
					
					result = sb.toString();
				}
				catch (InterruptedException e) {
					Logger.log(e);
					// Restores the interrupt flag that the blocking get() cleared, so callers
					// further up can still see it.
					Thread.currentThread().interrupt();
					result = s.getCode();
				}
				catch (ExecutionException e) {
					Logger.log(e);
					result = s.getCode();
				}
				
			}
		}
		
		// A non-script argument yields the empty string.
		return result.trim();
	}

	/**
	 * Replaces the span only when the label differs from the text already there, and then wraps
	 * the label in double quotes. For example, span "f1" with label "Feature One" becomes
	 * "\"Feature One\"", while a label equal to "f1" leaves the text unquoted.
	 */
	protected void doReplace(StringBuilder sb, PVSCLCheckProblem p,
			String label) {
		String org = sb.substring(p.offset, p.offset + p.length);
		
		if (!label.equals(org)) {
			label = new StringBuilder("\"").append(label).append("\"").toString();
			sb.replace(p.offset, p.offset + p.length, label);
		}
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.ui.IStyledTextProvider#getStyledText(java.lang.Object)
	 */
	public StyledString getStyledText(Object el) {
		return PVSCLStyler.getStyledString(getText(el));
	}

}
