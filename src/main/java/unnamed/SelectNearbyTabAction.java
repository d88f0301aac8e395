/*
 * Kotlin no-argument function object that, when invoked, moves the given TripsFragment's pager to
 * page 1 and returns Unit.
 */
package unnamed;

import com.qupworld.lib.ui.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SelectNearbyTabAction extends Lambda implements Function0 {
    public final TripsFragment fragment;

    public SelectNearbyTabAction(TripsFragment tripsFragment) {
        super(0);
        this.fragment = tripsFragment;
    }

    @Override
    public Object invoke() {
        selectNearby();
        return Unit.INSTANCE;
    }

    /**
     * Page 1 is the second tab, which is the nearby tab when nearby is enabled.
     */
    public final void selectNearby() {
        ((ViewPager) this.fragment.findViewCached(ViewIds.pager)).setCurrentItem(1);
    }
}
