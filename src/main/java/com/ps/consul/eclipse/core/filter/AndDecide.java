package com.ps.consul.eclipse.core.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches when all of its decides match. The decides run cheapest first (by weight) and the
 * match stops at the first one that fails. An empty AndDecide matches everything.
 */
public class AndDecide implements IDecide
{
    private List<IDecide> m_Decides = new ArrayList<IDecide>();

    public AndDecide()
    {
    }

    /**
     * Inserts the decide behind all decides of the same or a lower weight.
     */
    public void addDecide(IDecide decide)
    {
        int pos = 0;
        while (pos < m_Decides.size() && m_Decides.get(pos).getWeight() <= decide.getWeight())
        {
            pos++;
        }
        m_Decides.add(pos, decide);
    }

    public void removeDecide(IDecide decide)
    {
        m_Decides.remove(decide);
    }

    public boolean match(Object o)
    {
        for (IDecide decide : m_Decides)
        {
            if (!decide.match(o))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The sum of the weights of the decides.
     */
    public int getWeight()
    {
        int weight = 0;
        for (IDecide decide : m_Decides)
        {
            weight += decide.getWeight();
        }
        return weight;
    }
}
