/*
 * Declares a Dagger subcomponent that injects UserInjectable instances, created through its nested
 * factory.
 */
package unnamed;

import dagger.android.AndroidInjector;
import dagger.Subcomponent;

@Subcomponent
public interface UserSubcomponent extends AndroidInjector<UserInjectable> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<UserInjectable> {
    }
}
