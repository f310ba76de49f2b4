/*
 * Supplies tree labels, images and colors for model elements. getStyledText and getText first ask
 * UIProviderHandler for a label, then fall back to a value provider chosen by element type, and
 * then shorten the result to the label limit. When listeners are registered, relation labels are
 * computed on a single background thread. A "..." placeholder is shown until the result is stored
 * and a change event makes the viewer ask again, after which the stored value is dropped. The
 * registered viewer filters decide whether an element is drawn gray and whether its image is
 * lightened.
 */
package com.ps.consul.eclipse.ui.viewer.fm;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.attributeprovider.AttributeConstantValueProvider;
import com.ps.consul.eclipse.ui.FilteredLabelProvider;
import com.ps.consul.eclipse.ui.UiPlugin;
import com.ps.consul.eclipse.ui.editors.RemoveNewLines;
import com.ps.consul.eclipse.ui.images.ComposeImageManager;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.IDecorator;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.IDecoratorLabelProvider;
import com.ps.consul.eclipse.ui.images.imagevalueproviders.RestrictedItemImageValueProvider;
import com.ps.consul.eclipse.ui.viewer.AttributeValueProvider;
import com.ps.consul.eclipse.ui.viewer.CalculationValueProvider;
import com.ps.consul.eclipse.ui.viewer.DefaultElementLabelTextProvider;
import com.ps.consul.eclipse.ui.viewer.IFilteredLabelProvider;
import com.ps.consul.eclipse.ui.viewer.RelationValueProvider;
import com.ps.consul.eclipse.ui.viewer.RestrictionValueProvider;
import com.ps.consul.eclipse.ui.viewer.UIProviderHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class BaseElementLabelProvider extends FilteredLabelProvider implements IFilteredLabelProvider, IColorProvider, IDecoratorLabelProvider {

	/**
	 * Applies one fixed foreground and background color. getStyledText uses it when it falls back
	 * to plain text and at least one color is non-null.
	 */
	class ColorStyler extends StyledString.Styler {
		
		public Color foreground = null;
		public Color background = null;
		
		public ColorStyler(Color fg, Color bg) {
			foreground = fg;
			background = bg;
		}

		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = foreground;
			textStyle.background = background;
		}
		
	}
	
	/**
	 * Fetched once from the default display when the class loads. getForeground returns it for
	 * elements that a filter rejects.
	 */
	protected static final Color m_ColorGray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	
	/**
	 * Maximum number of characters kept in a label. A value of zero or less turns off shortening
	 * in both limitLabelLength overloads.
	 */
	private int m_MaxLabelLength = 65;
	
	private IValueProvider m_RestProv = new RestrictionValueProvider();
	
	/**
	 * While this is null, a property label lists every value of the property, joined by the
	 * separator, instead of one provided value.
	 */
	private IValueProvider m_PropProv = null;
	
	private CalculationValueProvider m_CalcProv = new CalculationValueProvider();
	private IValueProvider m_ElementProv = DefaultElementLabelTextProvider.getInstance();
	private IValueProvider m_ConstProv = AttributeConstantValueProvider.getInstance();
	
	private RestrictedItemImageValueProvider m_RestrictedItemImageProvider = null;
	
	private ComposeImageManager m_CIM = UiPlugin.getDefault().getImageManager();
	private Vector<ViewerFilter> m_Filters = new Vector<ViewerFilter>();
	
	/**
	 * A single worker shared by every instance, so relation labels are computed one at a time, in
	 * the order they were submitted.
	 */
	private static ExecutorService THREADPOOL = Executors.newFixedThreadPool(1);
	
	/**
	 * Holds finished background results by element until the UI-thread refresh has used them. It
	 * is synchronized because the worker writes to it while the UI thread reads and removes
	 * entries.
	 */
	private Map<Object, StyledString> m_BGResults = 
		Collections.synchronizedMap(new HashMap<Object, StyledString>());
	
	/**
	 * Computes the relation label off the UI thread and stores it. On the UI thread it then fires
	 * a change event, so that listeners ask getStyledText again and find the stored value.
	 */
	protected void bgcalc(final Object obj) {
		
		THREADPOOL.execute(new Runnable() {

			@Override
			public void run() {
				StyledString styled = RelationValueProvider.getInstance().getStyledValue(obj);
				m_BGResults.put(obj, styled);
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						fireLabelProviderChanged(new LabelProviderChangedEvent(BaseElementLabelProvider.this, obj));
						// The entry is removed only after the event is fired, so listeners that
						// re-read during the event still find it, while a later refresh computes
						// the label again.
						m_BGResults.remove(obj);
					}
					
				});
			}
			
		});
		
	}
	
	public static String getCategory(Object identifiable) {
		return UIProviderHandler.getCategory(identifiable);
	}
	
	public BaseElementLabelProvider() {
		this(false);
	}
	
	/**
	 * The flag goes to the image provider, which supplies both the images and the decorator.
	 */
	public BaseElementLabelProvider(boolean showVariationType) {
		m_RestrictedItemImageProvider = new RestrictedItemImageValueProvider(showVariationType);
	}

	protected void setTreeLabelLimit(int limit) {
		m_MaxLabelLength = limit;
	}
		
	protected int getTreeLabelLimit() {
		return m_MaxLabelLength;
	}
	
	/**
	 * Passing null restores the default provider, so m_ElementProv is never null.
	 */
	public void setElementLabelTextProvider(IValueProvider prov) {
		m_ElementProv = (prov != null) ? prov : DefaultElementLabelTextProvider.getInstance(); 
	}
	
	public IValueProvider getElementLabelTextProvider() {
		return m_ElementProv;
	}
	
	public void setAttributeValueProvider(IValueProvider prov) {
		m_PropProv = prov;
	}
	
	public IValueProvider getAttributeValueProvider() {
		return m_PropProv;
	}
	
	/**
	 * Tries the external label, then a styled value for the element type, then plain getText with
	 * the filter colors. Only the first two results are shortened here, because getText applies
	 * its own limit.
	 */
	public StyledString getStyledText(Object obj) {
		
		StyledString result = UIProviderHandler.getStyledLabel(obj, null);
		
		if (result == null) {
			if(obj instanceof IPVRestriction) {
				result = ((RestrictionValueProvider) m_RestProv).getStyledValue(obj);
			} else if(obj instanceof IPVRelation) {
				// Background work only pays off if someone receives the change event. Without
				// listeners the relation label is computed right away on the calling thread.
				if (getListeners().length > 0) {
					result = m_BGResults.get(obj);
					if (result == null) {
						bgcalc(obj);
						result = new StyledString("...");
					}
				} else {
					result = RelationValueProvider.getInstance().getStyledValue(obj);
				}
			
			} else if(obj instanceof IPVCalculate) {
				// Calculations are wrapped in single quotes, the same as in the plain text built
				// by getDefaultLabel.
				result = m_CalcProv.getStyledValue(obj).insert('\'', 0).append('\'');
			} else if(obj instanceof IPVProperty) {
				IPVProperty prop = (IPVProperty)obj;
				result = new StyledString(prop.getName());
				result.append(" = ");
				// With an attribute provider, one quoted value follows " = ", or nothing if the
				// provider returns null. Without one, every value is styled and joined.
				if (m_PropProv != null) {
					String value = m_PropProv.getValue(prop);
					if (value != null) {
						result.append("'").append(value).append("'");
					}
				} else {					
					result.append(buildMultiPropStyledLabel(prop));
				}
			}
		}
		
		if (result != null) {
			result = limitLabelLength(result);
		} else {
			Color fg = getForeground(obj);
			Color bg = getBackground(obj);
			
			// Colors come from the filter check, for example gray for an element that a filter
			// rejects. With no colors at all, a plain string is enough.
			if (fg == null && bg == null) {
				result = new StyledString(getText(obj));
			} else {
				result = new StyledString(getText(obj), new ColorStyler(fg, bg));
			}	
		}
		
		return result;
	}	
	
	@Override
	public String getText(Object obj) {
		String res = null;
		
		res = UIProviderHandler.getLabel(obj);
		if (res == null) {
			res = getDefaultLabel(obj);
		}		
		res = RemoveNewLines.getInstance().getValue(res);
		res = limitLabelLength(res);
		
		return res;
	}
	
	/**
	 * Returns an empty string for types not handled here. Relations reuse getStyledText, so their
	 * plain text can be "..." while the background result is pending.
	 */
	private String getDefaultLabel(Object obj) {
		StringBuilder res = new StringBuilder();
		
		if (obj instanceof IPVElement) {
			IPVElement elem = (IPVElement)obj;
			res.append(m_ElementProv.getValue(elem));
			// If the element provider yields empty text, the element's name is used instead.
			if (res.length() == 0) {
				//default 
				res.append(elem.getName());
			}
		} else if(obj instanceof IPVConstant) {
			res.append("'").append(m_ConstProv.getValue(obj)).append("'");
		} else if(obj instanceof IPVCalculate) {
			res.append("'").append(m_CalcProv.getValue(obj)).append("'");
		} else if(obj instanceof IPVRestriction) {
			res.append(m_RestProv.getValue(obj));
		} else if(obj instanceof IPVProperty) {
			IPVProperty prop = (IPVProperty)obj;
			res.append(prop.getName()).append(" = ");
			if (m_PropProv != null) {
				String value = m_PropProv.getValue(prop);
				if (value != null) {
					res.append("'").append(value).append("'");
				}
			} else {					
				res.append(buildMultiPropLabel(prop));
			}
		} else if(obj instanceof IPVRelation) {
			StyledString ss = getStyledText(obj);
			res.append(ss.toString());
		}
		
		return res.toString();
	}	
	
	/**
	 * Each value goes through getText, so each one is shortened on its own before joining. For
	 * example, values a, b and c give a, separator, b, separator, c.
	 */
	private StringBuilder buildMultiPropLabel(IPVProperty prop) {
		StringBuilder buf = new StringBuilder();
		Collection<IPVValue> vals = prop.getValueList();
		for(Iterator<IPVValue> iterator = vals.iterator(); iterator.hasNext();) {
			buf.append( getText(iterator.next()) );
			if (iterator.hasNext()) {
				buf.append(AttributeValueProvider.SEPERATOR);
			}
		}
		return buf;
	}
	
	private StyledString buildMultiPropStyledLabel(IPVProperty prop) {
		StyledString buf = new StyledString();
		Collection<IPVValue> vals = prop.getValueList();
		for(Iterator<IPVValue> iterator = vals.iterator(); iterator.hasNext();) {
			buf.append(getStyledText(iterator.next()));
			if (iterator.hasNext()) {
				buf.append(AttributeValueProvider.SEPERATOR);
			}
		}
		return buf;
	}
	
	@Override
	public Image getImage(Object obj) {
		Image result = null;
		if (obj instanceof IPVElement){
			result = getImage((IPVElement)obj);
		} else {
			result = m_RestrictedItemImageProvider.getImage(obj);
		}
			
		return result;
	}
	
	
	private Image getImage(IPVElement elem) {
		Image res = m_RestrictedItemImageProvider.getImage(elem);
	
		// Elements rejected by any filter get a lightened image, which matches the gray text
		// returned by getForeground.
		if (!matchesFilter(elem)) {
			res = m_CIM.lightenImage(res, m_CIM.LIGHT_FILTERED);
		} 
		return res;
	}
	
	/**
	 * Returns true only when every filter selects elem, and stops at the first rejection. An empty
	 * list gives true. Filters receive a null viewer and parent, so they can only judge the
	 * element itself.
	 */
	protected boolean matchesFilter(Object elem) {
		boolean result = true;
		
		if (m_Filters != null) {
			for(Iterator<ViewerFilter> iterator = m_Filters.iterator(); iterator.hasNext() && result;) {
				ViewerFilter filter = iterator.next();
				result = filter.select(null,  null, elem);
			}
		}
		return result;
	}
	
	/**
	 * Filters are checked in the order they were added. No change event is fired, so the effect
	 * shows on the next label request.
	 */
	public void addFilter(ViewerFilter filter) {
		if (m_Filters == null) {
			m_Filters = new Vector<ViewerFilter>();
		}
		m_Filters.add(filter);
	}
	
	public void removeFilter(ViewerFilter filter) {
		if (m_Filters != null) {
			m_Filters.remove(filter);
		}
	}
	
	public Color getForeground(Object element) {
		
		if (!matchesFilter(element)) {
			return m_ColorGray;
		}
		
		return null;
	}
	
	public Color getBackground(Object element) {
		return null;
	}
	
	/**
	 * Example: with a limit of 65, a 70-character label becomes its first 65 characters plus "
	 * ...", 69 characters in all.
	 */
	protected String limitLabelLength(String label) {
		int l = getTreeLabelLimit();
		if (l > 0 && label.length() > l) {
			label = label.substring(0, l) + " ...";
		}
		
		return label;
	}
	
	/**
	 * Rebuilds the string when it is too long or contains newlines, copying each style range that
	 * starts before the cut and clipping it. Example: with a limit of 10, a range at 8 of length 5
	 * is kept at length min(10-8, 5) = 2.
	 */
	protected StyledString limitLabelLength(StyledString label) {
		
		StyledString result = label;
		String data = label.getString();
		
		int l = getTreeLabelLimit();
		boolean cut = l > 0 && data.length() > l;
		if (cut || data.contains("\n")) {
			// a non-positive limit means no limit
			l = l > 0 ? Math.min(l, data.length()) : data.length();
			data = RemoveNewLines.getInstance().getValue(data);
			result = new StyledString(data.substring(0, l));
			StyleRange[] ranges = label.getStyleRanges();
			for(int i = 0; i < ranges.length; i++) {
				final StyleRange r = ranges[i];
				if (r.start < l) {
					int num = Math.min(l - r.start, r.length);
					// Copies each attribute of the original range into a styler, because setStyle
					// takes a Styler rather than a StyleRange.
					result.setStyle(r.start, num, new StyledString.Styler()
					{
			            @Override
			            public void applyStyles(TextStyle textStyle) {
			            	textStyle.background = r.background;  
			            	textStyle.borderColor = r.borderColor;
			            	textStyle.borderStyle = r.borderStyle;
			            	textStyle.font = r.font;
			            	textStyle.foreground = r.foreground;
			            	textStyle.rise = r.rise;
			            	textStyle.strikeout = r.strikeout;
			            	textStyle.underline = r.underline;
			            	textStyle.underlineColor = r.underlineColor;
			            	textStyle.underlineStyle = r.underlineStyle;
			            }
			        });
				}
								
			}
			// " ..." is added only when text was actually cut, not when only newlines were
			// removed.
			if (cut) {
				result.append(" ...");
			}
		}
		
		return result;
	}
	
	
	/**
	 * The image provider also serves as the decorator, so it shares the showVariationType setting.
	 */
	public IDecorator getDecorator() {
		return m_RestrictedItemImageProvider;
	}
}
