package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of a config space lookup element: the target strings of its relations.
 */
public class LookUpDirectory
{
    private LookUpDirectory()
    {
    }

    /**
     * Returns the contents of all targets of the relations with type relType that sit in the
     * relations of class relClass of the lookup element, in document order.
     * @param lookup the lookup element
     * @param relClass the class of the relations, e.g. "ps:models"
     * @param relType the type of the relation, e.g. "ps:used"
     * @return the target strings, an empty array if there are none
     */
    public static String[] getEntriesByType(Element lookup, String relClass, String relType)
    {
        List<String> entries = new ArrayList<String>();
        for (IPVRelations rels : lookup.getRelationsList())
        {
            if (relClass.equals(rels.getKlass()))
            {
                for (IPVRelation rel : rels.getRelationList())
                {
                    if (relType.equals(rel.getType()))
                    {
                        for (IPVTarget target : rel.getTargetList())
                        {
                            entries.add(target.getContent());
                        }
                    }
                }
            }
        }
        return entries.toArray(new String[entries.size()]);
    }
}
