/*
 * Wraps a copy of a collection as a Bouncy Castle Store. getMatches returns a new list of the
 * items the selector accepts, or of all items when the selector is null. Iteration walks such an
 * unfiltered copy, so changing the returned lists never alters the store.
 */
package unnamed;

import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MatchableList
        implements Store, Iterable
{
    public Collection items;

    public MatchableList(Collection collection)
    {
        items = new ArrayList(collection);
    }

    @Override
    public Collection getMatches(Selector selector)
    {
        if (null == selector)
        {
            return new ArrayList(items);
        }
        List<Object> list = new ArrayList<>();
        for (Object item : items)
        {
            if (selector.match(item))
            {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public Iterator iterator()
    {
        return getMatches(null).iterator();
    }
}
