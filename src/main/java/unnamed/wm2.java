package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's collection helpers (kotlin-stdlib's {@code CollectionsKt}) under the short names that BookDetailFragment2 calls. */
public final class wm2 {

    private wm2() {
    }

    /** The list's first element, or null when it is empty ({@code firstOrNull}). */
    public static <T> T M(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }
}
