/*
 * Checks the filter decides on elements built in memory. Leaf decides read a value through a
 * ValueProvider and compare it with a fixed operand, and AndDecide combines them. The variant
 * decides answer from the selections of a variant model, so each must be bound to one before it
 * matches. The leaf tests pin down when comparison is numeric or textual and what the boolean
 * constructor argument does to case, and the And test counts calls to see which children run.
 */
package com.ps.consul.eclipse.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.filter.elementdecides.ContainsDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.GreaterDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.LessDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.LessEqualDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.variantdecides.ExcludedVEDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.variantdecides.UnselectedVEDecide;
import com.ps.consul.eclipse.core.filter.elementdecides.variantdecides.UserSelectedVEDecide;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;

import java.util.Collections;

import org.junit.Test;

/**
 * Filters elements with the element and variant decides.
 */
public class DecideTest
{
    /** Reads the "size" property of an element, or the name of anything else. */
    private static final ValueProvider SIZE = new ValueProvider()
    {
        @Override
        public String getValue(Object o)
        {
            // The argument is cast to IPVElement, so a decide using SIZE must be handed elements.
            return ModelLogic.getPropertyValue((IPVElement)o, "size"); //$NON-NLS-1$
        }

        @Override
        public String getAttributeDescriptor()
        {
            return "size"; //$NON-NLS-1$
        }
    };

    /** Reads the name of an element. */
    private static final ValueProvider NAME = new ValueProvider()
    {
        @Override
        public String getValue(Object o)
        {
            return ((IPVElement)o).getName();
        }

        @Override
        public String getAttributeDescriptor()
        {
            return "name"; //$NON-NLS-1$
        }
    };

    /**
     * Builds a mandatory feature element; a null size leaves the element without a "size" property
     * at all, rather than storing an empty value.
     */
    private static Element element(String name, String size)
    {
        Element e = Operations.makeElement(ModelConstants.FEATURE_CLASS, ModelConstants.MANDATORY_TYPE);
        e.setName(name);
        if (size != null)
        {
            Operations.setPropertyValue(e, "size", "ps:integer", size); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return e;
    }

    @Test
    public void numbersCompareAsNumbers()
    {
        // as strings "10" < "9"; as numbers 10 > 9
        assertTrue(new GreaterDecide("9", false, SIZE).match(element("a", "10"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The same pair fails under LessDecide, so neither decide follows string order here.
        assertFalse(new LessDecide("9", false, SIZE).match(element("a", "10"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // 10 and 10.0 are equal as numbers, so less-or-equal holds through its equal case.
        assertTrue(new LessEqualDecide("10.0", false, SIZE).match(element("a", "10"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    public void textComparesAsStringWithOrWithoutCase()
    {
        // "B" < "a" by char code, but "b" > "a" ignoring case
        assertTrue(new LessDecide("a", true).match("B")); //$NON-NLS-1$ //$NON-NLS-2$
        // The boolean selects case handling: true compares "B" (66) with "a" (97) by char code and
        // matches, while false ignores case, where "b" is not below "a".
        assertFalse(new LessDecide("a", false).match("B")); //$NON-NLS-1$ //$NON-NLS-2$
        // one side not a number: string comparison, "10" < "9"
        assertTrue(new LessDecide("9", false).match("10x")); //$NON-NLS-1$ //$NON-NLS-2$
        // With no size property there is nothing to compare with 1, and the greater decide does
        // not match.
        assertFalse(new GreaterDecide("1", false, SIZE).match(element("a", null))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void copyKeepsOperatorAndValue()
    {
        // createCopy must give a decide that equalsDecide accepts and that keeps the ">" label; a
        // LessDecide with the same operand and provider is not equal, so equalsDecide also
        // compares the operator.
        LeafDecide d = new GreaterDecide("5", true, SIZE); //$NON-NLS-1$
        LeafDecide copy = d.createCopy();
        assertTrue(d.equalsDecide(copy));
        assertEquals(">", copy.getLabel()); //$NON-NLS-1$
        assertFalse(d.equalsDecide(new LessDecide("5", true, SIZE))); //$NON-NLS-1$
    }

    @Test
    public void emptyAndMatchesEverything()
    {
        // With no children nothing can reject, so the empty AndDecide matches an element and even
        // null.
        AndDecide and = new AndDecide();
        assertTrue(and.match(element("a", "1"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(and.match(null));
    }

    @Test
    public void andNeedsAllAndRunsCheapestFirst()
    {
        // A one-slot array lets the anonymous decide count its calls, since captured locals must
        // be final.
        final int[] calls = new int[1];
        IDecide expensive = new IDecide()
        {
            public boolean match(Object o)
            {
                calls[0]++;
                return true;
            }

            public int getWeight()
            {
                return 10;
            }
        };
        // expensive is added first, yet with weight 10 it is expected to run after both leaf
        // decides.
        AndDecide and = new AndDecide();
        and.addDecide(expensive);
        and.addDecide(new GreaterDecide("5", false, SIZE)); //$NON-NLS-1$
        and.addDecide(new ContainsDecide("ee", false, NAME)); //$NON-NLS-1$
        // "Tree" contains "ee", but its size 3 is not greater than 5, so the And is false before
        // expensive is asked and calls stays 0.
        Element small = element("Tree", "3"); //$NON-NLS-1$ //$NON-NLS-2$
        // "bEEch" contains "ee" only when case is ignored (false), and 30 > 5, so every child
        // passes and expensive runs exactly once.
        Element big = element("bEEch", "30"); //$NON-NLS-1$ //$NON-NLS-2$

        assertFalse(and.match(small));
        assertEquals(0, calls[0]);
        assertTrue(and.match(big));
        assertEquals(1, calls[0]);
    }

    @Test
    public void variantDecidesReadTheSelections() throws Exception
    {
        ConsulModel fm = ModelCreator.createModel("fm", ModelConstants.FM_TYPE); //$NON-NLS-1$
        // sel becomes selected, exc excluded and none neither, giving each decide one element to
        // match and one to miss.
        Element sel = fm.addElement(element("sel", null)); //$NON-NLS-1$
        Element exc = fm.addElement(element("exc", null)); //$NON-NLS-1$
        Element none = fm.addElement(element("none", null)); //$NON-NLS-1$
        PVModel created = ModelCreator.createVdm("v", //$NON-NLS-1$
                Collections.<IPVElement>singleton(sel), Collections.<IPVElement>singleton(exc));
        created.refresh(); // indexes the selections added by createVdm
        IPVVariantModel vdm = (IPVVariantModel)created;

        // UserSelectedVEDecide is bound with init, the other two with initVariantModel.
        UserSelectedVEDecide user = new UserSelectedVEDecide();
        user.init(vdm);
        ExcludedVEDecide excluded = new ExcludedVEDecide();
        excluded.initVariantModel(vdm);
        UnselectedVEDecide unselected = new UnselectedVEDecide();
        unselected.initVariantModel(vdm);

        assertTrue(user.match(sel));
        assertFalse(user.match(exc));
        assertTrue(excluded.match(exc));
        assertFalse(excluded.match(none));
        assertTrue(unselected.match(none));
        assertFalse(unselected.match(sel));
        // An ExcludedVEDecide never given a variant model does not match even the excluded
        // element.
        assertFalse(new ExcludedVEDecide().match(exc));
    }
}
