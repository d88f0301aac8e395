/*
 * Dagger subcomponent whose factory builds the AndroidInjector that supplies AlarmReceiver's
 * dependencies through dagger.android.
 */
package unnamed;

import dagger.android.AndroidInjector;
import com.ralvalix.driver.data.source.AlarmReceiver;

import dagger.Subcomponent;

@Subcomponent
public interface AlarmReceiverSubcomponent extends AndroidInjector<AlarmReceiver> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AlarmReceiver> {
    }
}
