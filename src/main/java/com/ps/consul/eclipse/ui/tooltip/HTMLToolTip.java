/*
 * Builds an HTML tooltip for a model item, or for plain text, as a tag tree and serializes it to a
 * UTF-8 string. The constructor creates html/head (style, meta)/body. getTip(IPVIdentifiable)
 * writes a header with the item's icon, then picks a section by the item's runtime type:
 * description, key/value tables and lists of related items, each entry labelled with its icon and
 * styled text. Icons are embedded as base64 JPEG data URIs in CSS, and styled strings become
 * colored span elements. Output accumulates in one body, so the static makeTip methods build a
 * fresh instance for every call.
 */
package com.ps.consul.eclipse.ui.tooltip;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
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
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.ui.UiPlugin;
import com.ps.consul.eclipse.ui.panes.PropertyTypeValidator;
import com.ps.consul.eclipse.ui.viewer.UIProviderHandler;
import com.ps.consul.eclipse.ui.viewer.fm.ElementLabelProvider;
import com.ps.object.Logger;
import com.ps.xml.Tag;
import com.ps.xml.TagReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 *	Create HTML tooltip information for a model object. The sequence of the 
 *	tags is important. All tag definitions must be within the header tag.
 *
 *	Snippet Example:
 *
 *	String html = "<html><head><style>html { font-size: 8pt }</style></head><body>DATA</body></html>";
 *	new Browser(parent, SWT.NULL).setText(html);
 *
 */
public class HTMLToolTip
{
    /**
     * Static and shared by all instances; only the constructor reads it, so setContentType affects
     * only tooltips built after the change.
     */
    private static String CONTENT_TYPE = "text/html; charset=utf-8";
	
	/**
	 * 	Changes the content type used for the html &lt;meta&gt; tag when building 
	 * 	the html fragment
	 *
	 *	@param type the content type
	 */
	public static void setContentType(String type)
	{
		CONTENT_TYPE = type;
	}
	
	/**
	 * Root of the tag tree; every getTip call appends to its body child, so two calls on one
	 * instance concatenate their output.
	 */
	private TagReader m_Doc = null;
	/**
	 * Supplies icons and styled labels for items that are not models, and the header fallback in
	 * getHeader.
	 */
	private ElementLabelProvider m_LabelProv = ElementLabelProvider.getGlobalInstance(false);
	
	public HTMLToolTip()
	{
		// The head is added before the body, and the body child created here is the one later
		// fetched with getChild("body").
		m_Doc = new TagReader();
		m_Doc.setEncoding("UTF-8");
		m_Doc.setName("html");
		Tag head = m_Doc.addChild("head");
		
		Tag style = head.addChild("style");
		style.addAttribute("type", "text/css");
		style.setContent(ToolTipStyle.getStyle()); 
				
		Tag meta = head.addChild("meta");
		meta.addAttribute("http-equiv", "content-type");
		meta.addAttribute("content", CONTENT_TYPE);
		
		m_Doc.addChild("body");
	}
	
	/**
	 * Returns an img tag whose source is a JPEG data URI, or null when the item has no icon or the
	 * encoding yields an empty string.
	 */
	protected Tag getImage(IPVIdentifiable item)
	{
		Tag t = null;
		Image img = createImage(item);
		if(img != null)
		{
			String data = ToolTipImage.getJpegBase64(img);
			if(data.length() > 0)
			{
				t = new Tag("img");
				t.addAttribute("src", "data:image/jpeg;base64,"+data);
				t.addAttribute("style", "vertical-align: middle;  margin-right: 0.7em;");
			}
		}
		return t;
	}
	
	protected int getImageWidth(Image img)
	{
		return img.getBounds().width;
	}
	
	protected int getImageHeight(Image img)
	{
		return img.getBounds().height;
	}
	
	/**
	 * Builds inline CSS that shows the icon as a left-centered background, with padding of one and
	 * a half icon widths: a 16x16 icon gives padding-left 24px and line-height 16px. It returns an
	 * empty string when there is no icon, and callers test the length before adding the attribute.
	 */
	protected String getImageAsStyle(IPVIdentifiable item)
	{
		StringBuffer sb = new StringBuffer();
		Image img = createImage(item);
		if(img != null)
		{
			int width = getImageWidth(img);
			int height = getImageHeight(img);
			String data = ToolTipImage.getJpegBase64(img);
			if(data.length() > 0)
			{
				sb.append("background-repeat: no-repeat; ");
				sb.append("background-position: left center; ");
				sb.append("padding-left: ").append(width+(width/2)).append("px; ");
				sb.append("line-height: ").append(height).append("px; ");
				sb.append("background-image: url(data:image/jpeg;base64,").append(data).append("); ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * List-item variant using list-style-image with half the width as padding: a 16px wide icon
	 * gives padding-left 8px.
	 */
	protected String getListItemImageStyle(IPVIdentifiable item)
	{
		StringBuffer sb = new StringBuffer();
		Image img = createImage(item);
		if(img != null)
		{
			int width = getImageWidth(img);
			int height = getImageHeight(img);
			String data = ToolTipImage.getJpegBase64(img);
			if(data.length() > 0)
			{
				sb.append("list-style-position: outside; ");
				sb.append("padding-left: ").append(width/2).append("px; ");
				sb.append("line-height: ").append(height).append("px; ");
				sb.append("list-style-image: url(data:image/jpeg;base64,").append(data).append("); ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Models get an icon only for the types "ps:fm" and "ps:ccfm", and any other model type yields
	 * null. Every other item is delegated to the label provider.
	 */
	private Image createImage(IPVIdentifiable item)
	{
		Image img = null;
		if(item instanceof IPVModel)
		{
			IPVModel model = (IPVModel)item;
			if(model.getType().equals("ps:fm"))
			{
				img = UiPlugin.getDefault().getImageManager().getImage("FM_OBJ"); //$NON-NLS-1$
			}
			else if(model.getType().equals("ps:ccfm"))
			{
				img = UiPlugin.getDefault().getImageManager().getImage("CCFM_OBJ"); //$NON-NLS-1$
			}
		}
		else
		{
			img = m_LabelProv.getImage(item);
		}
		return img;
	}
	
	protected void addStyledContent(Tag t, StyledString s)
	{
		addStyledContent(t, s, false);
	}
	
	/**
	 * Walks the style ranges with a cursor pos. Unstyled gaps go straight into t, and each styled
	 * piece goes into the tag returned by createStyle. For "abc def" with one range at start 4 and
	 * length 3, "abc " is plain and "def" is styled. The cursor only moves forward, so ranges are
	 * expected in ascending, non-overlapping order.
	 */
	protected void addStyledContent(Tag t, StyledString s, boolean newlines)
	{
		int pos = 0;
		String str = s.getString();
		for(StyleRange rs : s.getStyleRanges())
		{
			if(pos < rs.start)
			{
				addContent(t, str.substring(pos, rs.start), newlines);
			}
			String tmp = str.substring(rs.start, rs.start+rs.length);
			Tag styletag = createStyle(t, rs);
			addContent(styletag, tmp, newlines);
			pos = rs.start+rs.length;
		}
		// Emits the text after the last range; when there are no ranges, the whole string is
		// written here.
		if(pos < str.length())
		{
			String tmp = str.substring(pos);
			addContent(t, tmp, newlines);
		}		
	}
	
	/*
	 * When newlines is set, each line break becomes a <br> tag and the
	 * leading spaces of every line are written as HTML `&nbsp;` so the
	 * indentation survives whitespace collapsing in the browser.
	 */
	protected void addContent(Tag tag, String str, boolean newlines)
    {
        if (newlines)
        {
	        // String.split drops trailing empty strings, so a final newline is handled separately
	        // below. For "a\n  b\n" the parts are "a" and "  b", giving a, br, two nbsp children,
	        // b, br.
	        String[] parts = str.split("\n");
	        for (int i = 0; i < parts.length; i++) {
	            if (i > 0) tag.addChild("br");
	            String pstr = parts[i];
	            int idx;
	            for (idx = 0; idx < pstr.length(); idx++) {
	                if (pstr.charAt(idx) != ' ') break;
	            }
	            for (int y = 0; y < idx; y++) {
	                // Each leading space becomes its own PLAIN_XML child holding "&nbsp;".
	                tag.addChild(Tag.PLAIN_XML).addContent("&nbsp;");
	            }
	            tag.addContent(parts[i].substring(idx));
	        }
	        if (str.endsWith("\n"))
	        {
	            tag.addChild("br");
	        }
        }
        else
        {
        	tag.addContent(str);
        }
    }
	
	/**
	 * Only the foreground color is carried over. With no foreground, the parent itself is
	 * returned, so the range's text lands unwrapped next to the surrounding text.
	 */
	protected Tag createStyle(Tag parent, StyleRange rs)
	{
		StringBuffer value = new StringBuffer();
		if(rs.foreground != null)
		{
			value.append("color: ").append(getColor(rs.foreground)).append("; ");
		}
		Tag result = parent;
		if(value.length() > 0)
		{
			result = parent.addChild("span");
			result.addAttribute("style", value.toString());		
		}
		return result;
	}

	/**
	 * Formats color components as a CSS function, e.g. red becomes "rgb(255,0,0)".
	 */
	private String getColor(Color color)
	{
		StringBuffer sw = new StringBuffer();
		sw.append("rgb(").append(color.getRed());
		sw.append(",").append(color.getGreen());
		sw.append(",").append(color.getBlue()).append(")");
		return sw.toString();
	}
	
	/**
	 * Puts the raw text in a pre element so that its whitespace is kept, then serializes the whole
	 * document.
	 */
	protected String getTip(String txt)
	{
		Tag body = m_Doc.getChild("body");
		body.addChild("pre").setContent(txt);
		return toString();
	}
	
	/**
	 * The instanceof chain is ordered: an item implementing several of these interfaces gets only
	 * the first matching section. An item matching none gets just the header.
	 */
	protected String getTip(IPVIdentifiable item)
	{
		Tag body = m_Doc.getChild("body");

		// Create header with name
		StyledString header = getHeader(item);
		// A null or empty header produces no header or h1 element at all.
		if(header != null && header.length() > 0)
		{
			Tag h1 = body.addChild("header").addChild("h1");
			String imgstyle = getImageAsStyle(item);
			if(imgstyle.length() > 0)
			{
				h1.addAttribute("style", imgstyle);
			}
			addStyledContent(h1, header);			
		}
		
		if(item instanceof IPVModel)
		{
			getTip(body, (IPVModel)item);
		}
		else if(item instanceof IPVElement)
		{
			getTip(body, (IPVElement)item);
		}
		else if(item instanceof IPVProperty)
		{
			getTip(body, (IPVProperty)item);
		}
		else if(item instanceof IPVConstant)
		{
			getTip(body, (IPVConstant)item);
		}
		else if(item instanceof IPVCalculate)
		{
			getTip(body, (IPVCalculate)item);
		}
		else if(item instanceof IPVRelation)
		{
			getTip(body, (IPVRelation)item);
		}
		else if(item instanceof IPVRestriction)
		{
			getTip(body, (IPVRestriction)item);
		}
		else if(item instanceof IPVDesc)
		{
			getTip(body, (IPVDesc)item);
		}
		return toString();
	}
	
	/**
	 * Restrictions show their name if they have one. Otherwise they show "Constraint" when the
	 * parent restriction set is a constraint set and "Restriction" when it is not. Calculations
	 * get a fixed title, constants their content, and models and properties their name. Anything
	 * else uses the label provider's styled text.
	 */
	protected StyledString getHeader(IPVIdentifiable item)
	{
		if(item instanceof IPVRestriction)
		{
			boolean isConstraint = (item.getParentContainer() != null && ((IPVRestSet) item.getParentContainer()).isConstraint());
			String header =	isConstraint ? "Constraint" : "Restriction";
			if(((IPVRestriction)item).hasName())
			{
				header = ((IPVRestriction)item).getName();
			}
			return new StyledString(header);
		}
		else if(item instanceof IPVCalculate)
		{
			return new StyledString("Calculation");
		}
		else if(item instanceof IPVConstant)
		{
			return new StyledString(((IPVConstant)item).getContent());
		}
		else if(item instanceof IPVModel)
		{
			return new StyledString(((IPVModel)item).getName());
		}
		else if(item instanceof IPVProperty)
		{
			return new StyledString(((IPVProperty)item).getName());
		}
		return m_LabelProv.getStyledText(item);
	}
	
	protected void getTip(Tag body, IPVModel m)
	{
		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");
		makeTableRow(table, "Unique ID:", m.getID().toString());
		makeTableRow(table, "Type:", m.getType());
		appendDescription(body, m);
	}
		
	/**
	 * Description first, then a table of three rows, each holding two label/value pairs. After it
	 * come lists of properties, dependency relations, restrictions and constraints.
	 */
	protected void getTip(Tag body, IPVElement e)
	{
		appendDescription(body, e);

		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");
		
		makeTableRow(table, "Unique Name:", e.getName(), 
					 "Visible Name:", e.getVName());
		// With an empty type, the cell keeps the trailing " / " after the class.
		String classtype = e.getKlass() + " / ";
		if(e.getType().length() != 0) classtype += e.getType();
		makeTableRow(table, "Class / Type:", classtype, 
					 "Unique ID:", e.getID().toString());
		makeTableRow(table, "Model:", e.getModelContainer().getName(), 
				     "Default Selected:", getDefault(e));

		appendProperties(body, e);
		appendRelations(body, e);
		appendRestrictions(body, e);
		appendConstraints(body, e);
	}
	        
	protected void getTip(Tag body, IPVProperty prop)
	{
		appendDescription(body, prop);
		String states = getStates(prop);
		
		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");

		makeTableRow(table, "Type:", PropertyTypeValidator.getTypeWithContainer(prop), 
									 "Unique ID:", prop.getID().toString());
		// A null second pair makes makeTableRow emit only one label/value pair. states may be
		// empty when the property has none of the flags.
		makeTableRow(table, "Is:", states, null, null);
		
		appendValues(body, prop);
		appendRestrictions(body, prop);
	}

	protected void getTip(Tag body, IPVConstant constant)
	{
		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");

		makeTableRow(table, "Type:", constant.getType(), 
									 "Unique ID:", constant.getID().toString());
		appendRestrictions(body, constant);
	}
	
	/**
	 * Only the first script is shown: its language goes in the table and its code in a pre-styled
	 * paragraph.
	 */
	protected void getTip(Tag body, IPVCalculate calc)
	{
		IPVScript script = calc.getFirstScript();
		appendDescription(body, calc);
		
		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");
		
		makeTableRow(table, "Language:", script.getLanguage(),
										 "Unique ID:", calc.getID().toString());
		appendCode(body, script);
		appendRestrictions(body, calc);
	}

	protected void getTip(Tag body, IPVRelation rel)
	{
		appendDescription(body, rel);

		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");

		makeTableRow(table, "Type:", rel.getType(), 
									 "Unique ID:", rel.getID().toString());
		// Targets that TargetResolver cannot resolve (null) are left out of the list.
		List<IPVElement> targets = new ArrayList<IPVElement>();
		for(IPVTarget target : rel.getTargetList())
		{
			IPVElement e = TargetResolver.resolve(rel.getModelContainer(), target);
			if(e != null) targets.add(e);
		}
		appendItemList(body, targets);
		appendRestrictions(body, rel);
	}
	
	protected void getTip(Tag body, IPVRestriction rest)
	{
		IPVScript script = rest.getFirstScript();
		appendDescription(body, rest);
		
		Tag p = body.addChild("p");
		Tag table = p.addChild("table");
		table.addAttribute("class", "noborder");
		
		makeTableRow(table, "Language:", script.getLanguage(),
										 "Unique ID:", rest.getID().toString());
		appendCode(body, script);
	}
	
	/**
	 * Plain text is escaped and its newlines become br. Content of any other MIME type is inserted
	 * as it stands. Text already starting with "<p" is placed directly in body; other text gets a
	 * new p wrapper.
	 */
	protected void getTip(Tag body, IPVDesc desc)
	{
		String text = desc.getContent().trim();
		if(desc.getMimeType().equals("text/plain"))
		{
			text = escapeText(text).replace("\n", "<br/>");
		}
		
		if(text != null && text.length() > 0)
		{
			if(!text.startsWith("<p")) body = body.addChild("p");
			body.addChild(Tag.PLAIN_XML).setContent(text);
		}	
	}
	
	/**
	 * Joins the set flags with ", ": an inheritable, read-only property gives "inheritable,
	 * read-only", and a property with no flags gives "".
	 */
	protected String getStates(IPVProperty prop)
	{
		StringBuffer tmp = new StringBuffer();
		if(prop.isInheritable()) 
		{
			tmp.append("inheritable");
		}
		if(prop.isFixed())
		{
			if(tmp.length() > 0) tmp.append(", ");
			tmp.append("fixed");
		}
		if(prop.isReadonly())
		{
			if(tmp.length() > 0) tmp.append(", ");
			tmp.append("read-only");
		}
		return tmp.toString();
	}
	
	/**
	 * A null or empty default is shown as "off".
	 */
	protected String getDefault(IPVElement element)
	{
		String result = element.getDefault();
		if(result == null || result.length() == 0) result = "off";
		return result;
	}
	
	/**
	 * Passes newlines=true so that the code keeps its line breaks and indentation inside the
	 * pre-class paragraph.
	 */
	protected void appendCode(Tag body, IPVScript script)
	{
		Tag p = body.addChild("p");
		p.addAttribute("class", "pre");
		StyledString ss = UIProviderHandler.getStyledText(script, script.getModelContainer());
		// no provider for the script language: the plain code
		addStyledContent(p, ss != null ? ss : new StyledString(script.getCode()), true);
	}
	
	/**
	 * Prefers the HTML description. When it is empty, the plain-text one is escaped and its
	 * newlines are converted to br.
	 */
	protected void appendDescription(Tag body, IPVDescriptable e)
	{
		String desc = e.getDesc("text/html").trim(); //$NON-NLS-1$
		if(desc == null || desc.length() == 0)
		{
			desc = e.getDesc("text/plain").trim(); //$NON-NLS-1$
			desc = escapeText(desc).replace("\n", "<br/>");
		}
		if(desc != null && desc.length() > 0)
		{
			// Reassigns only the local variable, so the description goes into the new p and not
			// directly into the document body.
			if(!desc.startsWith("<p")) body = body.addChild("p");
			body.addChild(Tag.PLAIN_XML).setContent(desc);
		}
	}
	
	/**
	 * Replaces the five markup-significant characters in one pass, e.g. a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;. Each input character is visited once, so entities produced here are
	 * never escaped again.
	 */
	private static String escapeText(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	protected void appendValues(Tag body, IPVProperty prop)
	{
		if(prop.hasValueList())
		{
			appendItemList(body, prop.getValueList());
		}
	}
	
	/**
	 * Copies the property list so that removing runtime properties does not alter the element's
	 * own list.
	 */
	protected void appendProperties(Tag body, IPVElement e)
	{
		List<IPVProperty> props = new ArrayList<IPVProperty>(e.getPropertyList());
		Iterator<IPVProperty> idx = props.iterator();
		while(idx.hasNext())
		{
			IPVProperty p = idx.next();
			if(ModelConstants.RUNTIME_PROPERTY_SET.contains(p.getName()))
			{
				idx.remove();
			}
		}
		appendItemList(body, props);
	}

	protected void appendRelations(Tag body, IPVElement e)
	{
		// Only the relation group of class "ps:dependencies" is listed.
		IPVRelations rels = e.getRelationsWithKlass("ps:dependencies");
		if( rels != null && rels.hasRelationList() )
		{
			appendItemList(body, rels.getRelationList());
		}
	}
	
	protected void appendRestrictions(Tag body, IPVRestrictable e)
	{
		IPVRestSet rset = e.getRestrictionSet();
		if(rset != null && rset.hasRestrictionList())
		{
			appendItemList(body, rset.getRestrictionList());
		}
	}
	
	protected void appendConstraints(Tag body, IPVElement e)
	{
		IPVRestSet rset = e.getConstraintSet();
		if(rset != null && rset.hasRestrictionList())
		{
			appendItemList(body, rset.getRestrictionList());
		}
	}
	
	/**
	 * Creates the ul even when the list is empty, so an element whose properties are all filtered
	 * out still gets an empty list.
	 */
	protected void appendItemList(Tag body, List<? extends IPVIdentifiable> list)
	{
		Tag ul = body.addChild("ul");
		for(IPVIdentifiable item : list)
		{
			Tag li = ul.addChild("li");
			insertLabel(li, item);
		}
	}
	
	/**
	 * A li tag takes the icon as its list marker; any other tag takes it as a background image
	 * with padding.
	 */
	protected void insertLabel(Tag t, IPVIdentifiable item)
	{
		String imgstyle = "";
		if(t.getName().equals("li"))
		{
			imgstyle = getListItemImageStyle(item); 
		}
		else
		{
			imgstyle = getImageAsStyle(item);
		}
		if(imgstyle.length() > 0)
		{
			t.addAttribute("style", imgstyle);
		}
		addStyledContent(t, m_LabelProv.getStyledText(item));
	}
	
	/**
	 * Two cells, with the label cell marked class "first" for the stylesheet.
	 */
	protected Tag makeTableRow(Tag table, String left, String right)
	{
		Tag row = table.addChild("tr");
		Tag td = row.addChild("td");
		td.setContent(left);
		td.addAttribute("class", "first");
		row.addChild("td").setContent(right);
		return row;
	}

	/**
	 * The first value spans three columns. The second label/value pair is added only when both its
	 * strings are non-null, and its label cell gets class "second".
	 */
	protected Tag makeTableRow(Tag table, String left1, String right1, String left2, String right2)
	{
		Tag row = table.addChild("tr");
		Tag td = row.addChild("td");
		td.setContent(left1);
		td.addAttribute("class", "first");
		td = row.addChild("td");
		td.addAttribute("colspan", "3");
		td.setContent(right1);
		if(left2 != null && right2 != null)
		{
			td = row.addChild("td");
			td.setContent(left2);
			td.addAttribute("class", "second");
			row.addChild("td").setContent(right2);
		}
		return row;
	}
	
	/**
	 * A new instance is needed for every tip because instances accumulate content in one body.
	 */
	public static String makeTip(IPVIdentifiable item)
	{
		HTMLToolTip tip = new HTMLToolTip();
		return tip.getTip(item);
	}
	
	public static String makeTip(String txt)
	{
		HTMLToolTip tip = new HTMLToolTip();
		return tip.getTip(txt);
	}
	
	/**
	 * Writes the tag tree to memory, decodes it as UTF-8 and drops whatever precedes "<html>". On
	 * any exception it logs the error and returns the empty string.
	 */
	@Override
	public String toString()
	{
			String res = ""; //$NON-NLS-1$
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try	{
					m_Doc.write(out, new NullProgressMonitor());
					res = new String(out.toByteArray(), "UTF-8");
                    // Trimming happens only when "<html>" is found after position 0; if it is not
                    // found (-1) or is at the start, the text is unchanged.
                    int start = res.indexOf("<html>");
                    if (start > 0) res = res.substring(start);
					} catch (Exception e)
					  {
					  Logger.log(e);
					  }
			return res;
	}
}
