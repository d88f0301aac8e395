package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** List helpers (the project's renamed copy): a() drains an iterator into a new list. */
public final class wt {

    private wt() {
    }

    public static <T> List<T> a(Iterator<? extends T> iterator) {
        List<T> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
