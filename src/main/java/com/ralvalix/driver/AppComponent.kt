package com.ralvalix.driver

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.Subcomponent
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import unnamed.SignInViewModel
import com.ralvalix.driver.ui.term.TermActivity
import unnamed.TermViewModel
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.server.ServerViewModel
import com.ralvalix.driver.ui.update.UpdateActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import unnamed.ProfileViewModel
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import unnamed.SettingViewModel
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import unnamed.LicensePlateViewModel
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity
import unnamed.RingtonePresenter
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import unnamed.ShiftViewModel
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import unnamed.AboutViewModel
import unnamed.UpdateViewModel
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import dagger.multibindings.Multibinds
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.AppApi
import unnamed.FleetViewModel
import unnamed.LauncherViewModel
import unnamed.MenuApi
import unnamed.ViewModelFactory
import unnamed.ViewModelKey

/** The app's Dagger graph: the services every screen shares, and one injector per screen. */
@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, ActivityBindings::class])
interface AppComponent : AndroidInjector<BaseApplication> {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}

@Module
abstract class AppModule {

    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /** The view models of the screens in the build, bound with @ViewModelKey. */
    @Multibinds
    abstract fun viewModels(): Map<Class<out ViewModel>, ViewModel>

    companion object {
        @Provides
        @Singleton
        fun gson(): Gson = Gson()

        /** Every call gives its full URL (hosts come from the stored remote config), so the base is a placeholder. */
        @Provides
        @Singleton
        fun retrofit(gson: Gson): Retrofit = Retrofit.Builder().baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create(gson)).build()

        @Provides
        @Singleton
        fun appApi(retrofit: Retrofit): AppApi = retrofit.create(AppApi::class.java)

        @Provides
        @Singleton
        fun menuApi(retrofit: Retrofit): MenuApi = retrofit.create(MenuApi::class.java)

    }
}

/** One subcomponent per screen, in the shape of ReferralReportSubcomponent, and each screen's view model. */
@Module(subcomponents = [LauncherSubcomponent::class, FleetSubcomponent::class, SignInSubcomponent::class,
    TermSubcomponent::class, ServerSubcomponent::class, UpdateSubcomponent::class,
    ProfileSubcomponent::class, SettingSubcomponent::class, LicensePlateSubcomponent::class,
    RingtoneSubcomponent::class, ShiftSubcomponent::class, AboutSubcomponent::class])
abstract class ActivityBindings {

    @Binds
    @IntoMap
    @ClassKey(LauncherActivity::class)
    abstract fun launcher(factory: LauncherSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(LauncherViewModel::class)
    abstract fun launcherViewModel(viewModel: LauncherViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(FleetActivity::class)
    abstract fun fleet(factory: FleetSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(FleetViewModel::class)
    abstract fun fleetViewModel(viewModel: FleetViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(SignInActivity::class)
    abstract fun signIn(factory: SignInSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(SignInViewModel::class)
    abstract fun signInViewModel(viewModel: SignInViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(TermActivity::class)
    abstract fun term(factory: TermSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(TermViewModel::class)
    abstract fun termViewModel(viewModel: TermViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ServerActivity::class)
    abstract fun server(factory: ServerSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ServerViewModel::class)
    abstract fun serverViewModel(viewModel: ServerViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(UpdateActivity::class)
    abstract fun update(factory: UpdateSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(UpdateViewModel::class)
    abstract fun updateViewModel(viewModel: UpdateViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ProfileActivity::class)
    abstract fun profile(factory: ProfileSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    abstract fun profileViewModel(viewModel: ProfileViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(SettingActivity::class)
    abstract fun setting(factory: SettingSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(SettingViewModel::class)
    abstract fun settingViewModel(viewModel: SettingViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(LicensePlateActivity::class)
    abstract fun licensePlate(factory: LicensePlateSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(LicensePlateViewModel::class)
    abstract fun licensePlateViewModel(viewModel: LicensePlateViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(RingtoneActivity::class)
    abstract fun ringtone(factory: RingtoneSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(RingtonePresenter::class)
    abstract fun ringtoneViewModel(viewModel: RingtonePresenter): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ShiftActivity::class)
    abstract fun shift(factory: ShiftSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ShiftViewModel::class)
    abstract fun shiftViewModel(viewModel: ShiftViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(AboutActivity::class)
    abstract fun about(factory: AboutSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(AboutViewModel::class)
    abstract fun aboutViewModel(viewModel: AboutViewModel): ViewModel
}

@Subcomponent
interface LauncherSubcomponent : AndroidInjector<LauncherActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<LauncherActivity>
}

@Subcomponent
interface FleetSubcomponent : AndroidInjector<FleetActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<FleetActivity>
}

@Subcomponent
interface SignInSubcomponent : AndroidInjector<SignInActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<SignInActivity>
}

@Subcomponent
interface TermSubcomponent : AndroidInjector<TermActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TermActivity>
}

@Subcomponent
interface ServerSubcomponent : AndroidInjector<ServerActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ServerActivity>
}

@Subcomponent
interface UpdateSubcomponent : AndroidInjector<UpdateActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<UpdateActivity>
}

@Subcomponent
interface ProfileSubcomponent : AndroidInjector<ProfileActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ProfileActivity>
}

@Subcomponent
interface SettingSubcomponent : AndroidInjector<SettingActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<SettingActivity>
}

@Subcomponent
interface LicensePlateSubcomponent : AndroidInjector<LicensePlateActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<LicensePlateActivity>
}

@Subcomponent
interface RingtoneSubcomponent : AndroidInjector<RingtoneActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<RingtoneActivity>
}

@Subcomponent
interface ShiftSubcomponent : AndroidInjector<ShiftActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ShiftActivity>
}

@Subcomponent
interface AboutSubcomponent : AndroidInjector<AboutActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<AboutActivity>
}
