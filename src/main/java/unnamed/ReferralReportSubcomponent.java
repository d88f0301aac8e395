/*
 * Dagger subcomponent that injects ReferralReportActivity using bindings from
 * ReferralReportModule; dagger.android creates it through the nested factory.
 */
package unnamed;

import dagger.android.AndroidInjector;
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity;

import dagger.Subcomponent;

@Subcomponent(modules = ReferralReportModule.class)
public interface ReferralReportSubcomponent extends AndroidInjector<ReferralReportActivity> {

  @Subcomponent.Factory
  interface Factory extends AndroidInjector.Factory<ReferralReportActivity> {
  }
}
