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
import unnamed.UpdateViewModel
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import unnamed.ChangePasswordViewModel
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.events.EventsActivity
import com.ralvalix.driver.ui.feed_detail.FeedDetailActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import unnamed.DocumentDetailViewModel
import unnamed.DocumentsViewModel
import unnamed.EmergencyAddViewModel
import unnamed.EmergencyContact
import unnamed.EmergencyViewModel
import unnamed.EventsViewModel
import unnamed.FeedDetailViewModel
import unnamed.NotificationDetailViewModel
import unnamed.NotificationViewModel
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
import unnamed.AlarmReceiverSubcomponent
import com.ralvalix.driver.data.source.AlarmReceiver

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
    ChangePasswordSubcomponent::class,
    NotificationSubcomponent::class, NotificationDetailSubcomponent::class, EventsSubcomponent::class,
    FeedDetailSubcomponent::class, EmergencySubcomponent::class, EmergencyAddSubcomponent::class,
    DocumentsSubcomponent::class, DocumentDetailSubcomponent::class,
    AlarmReceiverSubcomponent::class])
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
    @ClassKey(ChangePasswordActivity::class)
    abstract fun changePassword(factory: ChangePasswordSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ChangePasswordViewModel::class)
    abstract fun changePasswordViewModel(viewModel: ChangePasswordViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(NotificationActivity::class)
    abstract fun notification(factory: NotificationSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(NotificationViewModel::class)
    abstract fun notificationViewModel(viewModel: NotificationViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(NotificationDetailActivity::class)
    abstract fun notificationDetail(factory: NotificationDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(NotificationDetailViewModel::class)
    abstract fun notificationDetailViewModel(viewModel: NotificationDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(EventsActivity::class)
    abstract fun events(factory: EventsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(EventsViewModel::class)
    abstract fun eventsViewModel(viewModel: EventsViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(FeedDetailActivity::class)
    abstract fun feedDetail(factory: FeedDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(FeedDetailViewModel::class)
    abstract fun feedDetailViewModel(viewModel: FeedDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(EmergencyActivity::class)
    abstract fun emergency(factory: EmergencySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyViewModel::class)
    abstract fun emergencyViewModel(viewModel: EmergencyViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(EmergencyAddActivity::class)
    abstract fun emergencyAdd(factory: EmergencyAddSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(EmergencyAddViewModel::class)
    abstract fun emergencyAddViewModel(viewModel: EmergencyAddViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(DocumentsActivity::class)
    abstract fun documents(factory: DocumentsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(DocumentsViewModel::class)
    abstract fun documentsViewModel(viewModel: DocumentsViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(DocumentDetailActivity::class)
    abstract fun documentDetail(factory: DocumentDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(DocumentDetailViewModel::class)
    abstract fun documentDetailViewModel(viewModel: DocumentDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(AlarmReceiver::class)
    abstract fun alarmReceiver(factory: AlarmReceiverSubcomponent.Factory): AndroidInjector.Factory<*>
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
interface ChangePasswordSubcomponent : AndroidInjector<ChangePasswordActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ChangePasswordActivity>
}

@Subcomponent
interface NotificationSubcomponent : AndroidInjector<NotificationActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<NotificationActivity>
}

@Subcomponent
interface NotificationDetailSubcomponent : AndroidInjector<NotificationDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<NotificationDetailActivity>
}

@Subcomponent
interface EventsSubcomponent : AndroidInjector<EventsActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<EventsActivity>
}

@Subcomponent(modules = [FeedDetailModule::class])
interface FeedDetailSubcomponent : AndroidInjector<FeedDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<FeedDetailActivity>
}

@Subcomponent
interface EmergencySubcomponent : AndroidInjector<EmergencyActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<EmergencyActivity>
}

@Subcomponent(modules = [EmergencyAddModule::class])
interface EmergencyAddSubcomponent : AndroidInjector<EmergencyAddActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<EmergencyAddActivity>
}

@Subcomponent
interface DocumentsSubcomponent : AndroidInjector<DocumentsActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DocumentsActivity>
}

@Subcomponent
interface DocumentDetailSubcomponent : AndroidInjector<DocumentDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DocumentDetailActivity>
}

/** The contact being edited (extra "contact"), null for a new one. */
@Module
object EmergencyAddModule {
    @Provides
    fun contact(activity: EmergencyAddActivity): EmergencyContact? =
        activity.intent?.getSerializableExtra("contact") as? EmergencyContact
}

/** The page to show in place of the event's own (extra "baseUrl"), null for the event's. */
@Module
object FeedDetailModule {
    @Provides
    fun baseUrl(activity: FeedDetailActivity): String? = activity.intent?.getStringExtra("baseUrl")
}
