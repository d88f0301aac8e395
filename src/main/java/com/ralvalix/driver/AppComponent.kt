/*
 * Builds the app's Dagger graph. A singleton root component is created from a Context and provides
 * one Gson and Retrofit stack, whose OkHttp client adds the stored access token to outgoing calls,
 * plus the two API interfaces made from it. A module maps each screen, fragment, service or
 * receiver class to the factory of its own subcomponent. At run time, dagger.android finds an
 * object's exact class in that map, builds the matching subcomponent with the object bound inside
 * it, and fills the object's @Inject members; the base activity's AndroidInjection.inject call in
 * onCreate depends on this. The same module fills a map from view-model class to view model, and
 * small per-screen modules turn the launching intent's extras into injectable values.
 */
package com.ralvalix.driver

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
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
import unnamed.RequestsTripFragment
import unnamed.Booking
import unnamed.SignInViewModel
import com.ralvalix.driver.ui.term.TermActivity
import unnamed.TermViewModel
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.server.ServerViewModel
import com.ralvalix.driver.ui.update.UpdateActivity
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import unnamed.DeliveryDetailViewModel
import unnamed.HistoryViewModel
import unnamed.ReceiptModule
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailModule
import unnamed.ReportBookingDetailModule
import unnamed.ReportBookingDetailViewModel
import unnamed.ReportFareDetailViewModel
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import unnamed.EarningViewModel
import unnamed.ReportSettlementViewModel
import com.ralvalix.driver.ui.messages.MessagesActivity
import unnamed.MessagesViewModel
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import unnamed.ProfileViewModel
import unnamed.MainViewModel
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
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.MainActivity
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
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailViewModel
import unnamed.ReferralHistoryViewModel
import unnamed.ReferralReportSubcomponent
import unnamed.ReferralReportViewModel
import unnamed.ReferralViewModel
import okhttp3.OkHttpClient
import unnamed.SqlPersistentStore
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import unnamed.CashWalletViewModel
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import unnamed.CashWalletHistoryViewModel
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import unnamed.WithdrawViewModel
import unnamed.WalletBalanceResponse
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.topup.TopupActivity
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import unnamed.TopupModule
import unnamed.TopUpViewModel
import unnamed.AddCardViewModel
import unnamed.ThirdPartyViewModel
import unnamed.TopUpCustomerViewModel
import unnamed.CreditWalletBalance
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import unnamed.BankInfoViewModel
import unnamed.CreditWalletModule
import unnamed.CreditWalletViewModel
import unnamed.ListWalletsViewModel
import unnamed.TransactionHistoryViewModel
import com.ralvalix.driver.ui.note.NoteActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import unnamed.DispatchGroupFragment
import unnamed.FilterModel
import unnamed.MarketFilterViewModel
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import unnamed.Instruction
import unnamed.NoteViewModel
import unnamed.DispatchViewModel
import unnamed.MarketPlaceDetailViewModel
import com.ralvalix.driver.ui.location.LocationActivity
import unnamed.LocationViewModel
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import unnamed.BookLocationFragment
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import unnamed.DeliveryViewModel
import unnamed.FaceMaskViewModel
import unnamed.PackageInfoFragment
import unnamed.PackageInfoViewModel
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.ralvalix.driver.ui.schedule.ScheduleViewModel
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import unnamed.ScheduleDetailViewModel
import unnamed.TripPageFragment
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.ralvalix.driver.ui.request_trip.ListRequestsTripViewModel
import com.ralvalix.driver.ui.preferred.PreferredActivity
import unnamed.CreateRouteFragment
import unnamed.PreferredFragment
import unnamed.PreferredViewModel
import unnamed.BooksViewModel
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.ralvalix.driver.ui.signature.SignatureViewModel
import unnamed.PaymentCompletedDoneFragment
import unnamed.DeliveryCompletedFragment
import unnamed.BookDetailFragment
import unnamed.BookListFragment
import unnamed.PaymentFragment
import unnamed.PaymentSubTotalFragment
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
import unnamed.ConfirmedTripsFragment
import unnamed.IntercityTripsFragment
import unnamed.MapFragment
import unnamed.ReportFragment
import unnamed.AccountFragment
import unnamed.NearbyTripsFragment
import unnamed.TripsFragment
import com.ralvalix.driver.data.source.AlarmReceiver
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.data.source.NotificationService
import com.ralvalix.driver.data.source.NotificationServiceSubcomponent
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import unnamed.LocationAdviceViewModel
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import unnamed.TripDetailViewModel

/** The app's Dagger graph: the services every screen shares, and one injector per screen. */
@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, ActivityBindings::class])
interface AppComponent : AndroidInjector<BaseApplication> {

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}

/**
 * These root-level bindings are inherited by every subcomponent listed in ActivityBindings: the
 * view-model factory, the declared view-model map and the network stack.
 */
@Module
abstract class AppModule {

    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /** The view models of the screens in the build, bound with @ViewModelKey. */
    @Multibinds
    abstract fun viewModels(): Map<Class<out ViewModel>, ViewModel>

    companion object {
        // One Gson serves the whole app, and Retrofit's converter below uses it for every request
        // and response body. registerTypeAdapter attaches Booking.BookTypeAdapter to the exact
        // type Booking, including Booking values inside lists and fields, but not to subclasses of
        // Booking.
        @Provides
        @Singleton
        fun gson(): Gson = GsonBuilder().registerTypeAdapter(Booking::class.java, Booking.BookTypeAdapter()).create()

        /**
         * Every call gives its full URL (hosts come from the stored remote config), so the base is a
         * placeholder. Each call carries the driver's access token as MenuApi's calls do
         * ("Authorization: Token <access token>"), so the server knows whose data is asked for.
         */
        @Provides
        @Singleton
        fun retrofit(gson: Gson, store: SqlPersistentStore): Retrofit = Retrofit.Builder().baseUrl("http://localhost/")
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = store.getAccessToken()
                // The token is read inside the interceptor, so each request picks up the value
                // stored at that moment. A sign-in or a token change takes effect on the next call
                // without rebuilding this singleton Retrofit.
                val request = chain.request()
                // There are three cases. With no stored token (null or empty), the request goes
                // out unchanged. A request that already carries an Authorization header keeps its
                // own value. Otherwise a copy is built with the header added. Example: with stored
                // token t, a call with no header is sent with "Authorization: Token t", while a
                // call declaring its own Authorization header reaches the server exactly as
                // declared.
                chain.proceed(if (token.isNullOrEmpty() || request.header("Authorization") != null) request
                    else request.newBuilder().header("Authorization", "Token $token").build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()

        // retrofit.create returns a proxy that turns AppApi's annotated declarations into HTTP
        // calls through the shared client and Gson converter. @Singleton keeps one proxy for the
        // life of the component.
        @Provides
        @Singleton
        fun appApi(retrofit: Retrofit): AppApi = retrofit.create(AppApi::class.java)

        // MenuApi is created from the same Retrofit as AppApi, so the two share one OkHttpClient.
        // They therefore use the same connection pool, the same token interceptor and the same
        // Gson with the Booking adapter.
        @Provides
        @Singleton
        fun menuApi(retrofit: Retrofit): MenuApi = retrofit.create(MenuApi::class.java)

    }
}

/** One subcomponent per screen, in the shape of ReferralReportSubcomponent, and each screen's view model. */
@Module(subcomponents = [LauncherSubcomponent::class, FleetSubcomponent::class, SignInSubcomponent::class,
    TermSubcomponent::class, ServerSubcomponent::class, UpdateSubcomponent::class,
    ChangePasswordSubcomponent::class, MainSubcomponent::class,
    NotificationSubcomponent::class, NotificationDetailSubcomponent::class, EventsSubcomponent::class,
    FeedDetailSubcomponent::class, EmergencySubcomponent::class, EmergencyAddSubcomponent::class,
    DocumentsSubcomponent::class, DocumentDetailSubcomponent::class,
    ReferralSubcomponent::class, ReferralHistorySubcomponent::class, ReferralReportSubcomponent::class,
    ReferralReportDetailSubcomponent::class,
    HistorySubcomponent::class, ReceiptDetailSubcomponent::class, ReportBookingDetailSubcomponent::class,
    ReportFareDetailSubcomponent::class, EarningSubcomponent::class, ReportSettlementSubcomponent::class,
    MessagesSubcomponent::class,
    ListWalletsSubcomponent::class, CreditWalletSubcomponent::class, TransactionHistorySubcomponent::class,
    CashWalletSubcomponent::class, CashWalletHistorySubcomponent::class,
    WithDrawSubcomponent::class, TopupCustomerSubcomponent::class, BankingInfoSubcomponent::class,
    TopupSubcomponent::class, AddCardSubcomponent::class, ThirdPartySubcomponent::class,
    NoteSubcomponent::class, LocationSubcomponent::class,
    ProfileSubcomponent::class, SettingSubcomponent::class, LicensePlateSubcomponent::class,
    RingtoneSubcomponent::class, ShiftSubcomponent::class, AboutSubcomponent::class,
    BooksSubcomponent::class, SignatureSubcomponent::class, PaymentFragmentSubcomponent::class,
    PaymentCompletedDoneSubcomponent::class, DeliveryCompletedSubcomponent::class,
    DispatchSubcomponent::class, MarketPlaceDetailSubcomponent::class,
    DeliverySubcomponent::class, PackageInfoSubcomponent::class, PackageInfoFragmentSubcomponent::class,
    FaceMaskSubcomponent::class,
    ScheduleSubcomponent::class, CalendarSubcomponent::class, ScheduleDetailSubcomponent::class,
    TripPageSubcomponent::class, PreferredSubcomponent::class, PreferredFragmentSubcomponent::class,
    CreateRouteFragmentSubcomponent::class, ListRequestsTripSubcomponent::class,
    AlarmReceiverSubcomponent::class, QUpServiceSubcomponent::class, LocationAdviceSubcomponent::class,
    NotificationServiceSubcomponent::class,
    TripsFragmentSubcomponent::class, ConfirmedTripsSubcomponent::class, NearbyTripsSubcomponent::class,
    IntercityTripsSubcomponent::class, MapFragmentSubcomponent::class, ReportFragmentSubcomponent::class,
    AccountFragmentSubcomponent::class,
    PaymentSubTotalSubcomponent::class,
    RequestsTripSubcomponent::class,
    BookLocationSubcomponent::class, BookLocationFragmentSubcomponent::class,
    DispatchGroupSubcomponent::class, DispatchGroupFragmentSubcomponent::class,
    MarketFilterSubcomponent::class,
    TripDetailSubcomponent::class,
    BookDetailFragmentSubcomponent::class,
    BookListFragmentSubcomponent::class])
abstract class ActivityBindings {

    // LauncherSubcomponent.Factory can be bound here only because LauncherSubcomponent appears in
    // this module's subcomponents list, and the same holds for every factory below. Listing them
    // on a root module makes each subcomponent a direct child of AppComponent, so it sees every
    // root binding (Context, Gson, Retrofit, both APIs) plus whatever its own modules add.
    @Binds
    @IntoMap
    @ClassKey(LauncherActivity::class)
    abstract fun launcher(factory: LauncherSubcomponent.Factory): AndroidInjector.Factory<*>

    // The view-model bindings carry no scope, so Dagger makes a new LauncherViewModel each time
    // one is requested. The instance that survives is the one ViewModelProvider keeps in the
    // activity's ViewModelStore, which AppActivity2.createViewModel asks for once per activity.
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

    // MainActivity's view-model entry, keyed by MainViewModel, is bound further down next to the
    // profile screen. Order in this class has no effect; only the keys matter.
    @Binds
    @IntoMap
    @ClassKey(MainActivity::class)
    abstract fun main(factory: MainSubcomponent.Factory): AndroidInjector.Factory<*>

    // A screen receives ChangePasswordViewModel only when its viewModelClass names exactly this
    // class, because the base activity asks ViewModelProvider for viewModelClass and the map is
    // keyed by class.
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
    @ClassKey(ReferralActivity::class)
    abstract fun referral(factory: ReferralSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReferralViewModel::class)
    abstract fun referralViewModel(viewModel: ReferralViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ReferralHistoryActivity::class)
    abstract fun referralHistory(factory: ReferralHistorySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReferralHistoryViewModel::class)
    abstract fun referralHistoryViewModel(viewModel: ReferralHistoryViewModel): ViewModel

    // ReferralReportSubcomponent is imported rather than declared below, but it is wired the same
    // way: it is listed in subcomponents, and its factory is keyed by ReferralReportActivity.
    @Binds
    @IntoMap
    @ClassKey(ReferralReportActivity::class)
    abstract fun referralReport(factory: ReferralReportSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReferralReportViewModel::class)
    abstract fun referralReportViewModel(viewModel: ReferralReportViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ReferralReportDetailActivity::class)
    abstract fun referralReportDetail(factory: ReferralReportDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReferralReportDetailViewModel::class)
    abstract fun referralReportDetailViewModel(viewModel: ReferralReportDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(HistoryActivity::class)
    abstract fun history(factory: HistorySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(HistoryViewModel::class)
    abstract fun historyViewModel(viewModel: HistoryViewModel): ViewModel

    // The receipt screen's subcomponent adds ReceiptModule, whose bindings are visible only while
    // a ReceiptDetailActivity is being injected.
    @Binds
    @IntoMap
    @ClassKey(ReceiptDetailActivity::class)
    abstract fun receiptDetail(factory: ReceiptDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    // The entry is keyed by DeliveryDetailViewModel. Its place next to the receipt screen links it
    // to nothing; a screen gets it only if its viewModelClass is DeliveryDetailViewModel.
    @Binds
    @IntoMap
    @ViewModelKey(DeliveryDetailViewModel::class)
    abstract fun deliveryDetailViewModel(viewModel: DeliveryDetailViewModel): ViewModel

    // ReportBookingDetailModule extends only this screen's subcomponent, and
    // ReportFareDetailModule does the same for the fare screen below. Neither adds anything to the
    // root graph or to the other screens.
    @Binds
    @IntoMap
    @ClassKey(ReportBookingDetailActivity::class)
    abstract fun reportBookingDetail(factory: ReportBookingDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReportBookingDetailViewModel::class)
    abstract fun reportBookingDetailViewModel(viewModel: ReportBookingDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ReportFareDetailActivity::class)
    abstract fun reportFareDetail(factory: ReportFareDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReportFareDetailViewModel::class)
    abstract fun reportFareDetailViewModel(viewModel: ReportFareDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(EarningActivity::class)
    abstract fun earning(factory: EarningSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(EarningViewModel::class)
    abstract fun earningViewModel(viewModel: EarningViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ReportSettlementActivity::class)
    abstract fun reportSettlement(factory: ReportSettlementSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ReportSettlementViewModel::class)
    abstract fun reportSettlementViewModel(viewModel: ReportSettlementViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(MessagesActivity::class)
    abstract fun messages(factory: MessagesSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(MessagesViewModel::class)
    abstract fun messagesViewModel(viewModel: MessagesViewModel): ViewModel

    // The wallet screens that follow each have a factory entry keyed by their activity and a
    // view-model entry keyed by their view model. The credit wallet's subcomponent also installs
    // CreditWalletModule.
    @Binds
    @IntoMap
    @ClassKey(ListWalletsActivity::class)
    abstract fun listWallets(factory: ListWalletsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ListWalletsViewModel::class)
    abstract fun listWalletsViewModel(viewModel: ListWalletsViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(CreditWalletActivity::class)
    abstract fun creditWallet(factory: CreditWalletSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(CreditWalletViewModel::class)
    abstract fun creditWalletViewModel(viewModel: CreditWalletViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(TransactionHistoryActivity::class)
    abstract fun transactionHistory(factory: TransactionHistorySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(TransactionHistoryViewModel::class)
    abstract fun transactionHistoryViewModel(viewModel: TransactionHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(CashWalletActivity::class)
    abstract fun cashWallet(factory: CashWalletSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(CashWalletViewModel::class)
    abstract fun cashWalletViewModel(viewModel: CashWalletViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(CashWalletHistoryActivity::class)
    abstract fun cashWalletHistory(factory: CashWalletHistorySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(CashWalletHistoryViewModel::class)
    abstract fun cashWalletHistoryViewModel(viewModel: CashWalletHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(WithDrawActivity::class)
    abstract fun withDraw(factory: WithDrawSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(WithdrawViewModel::class)
    abstract fun withdrawViewModel(viewModel: WithdrawViewModel): ViewModel

    // TopupCustomerActivity's factory is bound here, and its view-model entry,
    // TopUpCustomerViewModel, is bound a few entries later after the third-party screen.
    // Separating them changes nothing, because both maps are looked up by key.
    @Binds
    @IntoMap
    @ClassKey(TopupCustomerActivity::class)
    abstract fun topupCustomer(factory: TopupCustomerSubcomponent.Factory): AndroidInjector.Factory<*>

    // TopupActivity's subcomponent installs TopupModule, so the values that module provides can be
    // injected into TopupActivity itself.
    @Binds
    @IntoMap
    @ClassKey(TopupActivity::class)
    abstract fun topup(factory: TopupSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(TopUpViewModel::class)
    abstract fun topUpViewModel(viewModel: TopUpViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(AddCardActivity::class)
    abstract fun addCard(factory: AddCardSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(AddCardViewModel::class)
    abstract fun addCardViewModel(viewModel: AddCardViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ThirdPartyActivity::class)
    abstract fun thirdParty(factory: ThirdPartySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ThirdPartyViewModel::class)
    abstract fun thirdPartyViewModel(viewModel: ThirdPartyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TopUpCustomerViewModel::class)
    abstract fun topUpCustomerViewModel(viewModel: TopUpCustomerViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(BankingInfoActivity::class)
    abstract fun bankingInfo(factory: BankingInfoSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(BankInfoViewModel::class)
    abstract fun bankInfoViewModel(viewModel: BankInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(NoteActivity::class)
    abstract fun note(factory: NoteSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(NoteViewModel::class)
    abstract fun noteViewModel(viewModel: NoteViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(LocationActivity::class)
    abstract fun location(factory: LocationSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(LocationViewModel::class)
    abstract fun locationViewModel(viewModel: LocationViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ProfileActivity::class)
    abstract fun profile(factory: ProfileSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    abstract fun profileViewModel(viewModel: ProfileViewModel): ViewModel

    // This is the entry behind MainActivity's screens. A fragment that shares it through the base
    // activity's createViewModel gets the same MainViewModel instance as its host, because
    // ViewModelProvider keys it by class within the activity's store.
    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    abstract fun mainViewModel(viewModel: MainViewModel): ViewModel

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

    // @Binds compiles only if RingtonePresenter is a subtype of ViewModel. The map key is
    // RingtonePresenter itself, so the ringtone screen's viewModelClass has to name that class to
    // be served from this entry.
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

    // ScheduleViewModel lives in the same package as ScheduleActivity rather than with most other
    // view models, but it is keyed like them, and its package has no effect on the lookup.
    @Binds
    @IntoMap
    @ClassKey(ScheduleActivity::class)
    abstract fun schedule(factory: ScheduleSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleViewModel::class)
    abstract fun scheduleViewModel(viewModel: ScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(CalendarActivity::class)
    abstract fun calendar(factory: CalendarSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(ScheduleDetailActivity::class)
    abstract fun scheduleDetail(factory: ScheduleDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleDetailViewModel::class)
    abstract fun scheduleDetailViewModel(viewModel: ScheduleDetailViewModel): ViewModel

    // Fragment factories bound at the root create subcomponents that are children of AppComponent,
    // not of the host activity's subcomponent. A fragment can therefore inject root bindings, but
    // not values that only a screen module, such as ScheduleDetailModule, provides.
    @Binds
    @IntoMap
    @ClassKey(TripPageFragment::class)
    abstract fun tripPage(factory: TripPageSubcomponent.Factory): AndroidInjector.Factory<*>

    // The request list screen's ListRequestsTripViewModel, bound just below, sits in the
    // activity's own package. The key is still the view-model class, as with the others.
    @Binds
    @IntoMap
    @ClassKey(ListRequestsTripActivity::class)
    abstract fun listRequestsTrip(factory: ListRequestsTripSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(ListRequestsTripViewModel::class)
    abstract fun listRequestsTripViewModel(viewModel: ListRequestsTripViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(PreferredActivity::class)
    abstract fun preferred(factory: PreferredSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(PreferredViewModel::class)
    abstract fun preferredViewModel(viewModel: PreferredViewModel): ViewModel

    // PreferredFragment and CreateRouteFragment, bound just below, get root-level subcomponents,
    // independent of PreferredActivity's subcomponent.
    @Binds
    @IntoMap
    @ClassKey(PreferredFragment::class)
    abstract fun preferredFragment(factory: PreferredFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(CreateRouteFragment::class)
    abstract fun createRouteFragment(factory: CreateRouteFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(BooksActivity::class)
    abstract fun books(factory: BooksSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(BooksViewModel::class)
    abstract fun booksViewModel(viewModel: BooksViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(SignatureActivity::class)
    abstract fun signature(factory: SignatureSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(SignatureViewModel::class)
    abstract fun signatureViewModel(viewModel: SignatureViewModel): ViewModel

    // The in-trip screen's pages, made with newInstance (their arguments)
    @Binds
    @IntoMap
    @ClassKey(PaymentFragment::class)
    abstract fun paymentFragment(factory: PaymentFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // PaymentCompletedDoneFragment is keyed by its exact class. Another fragment class shown on
    // the same in-trip screen needs its own entry, or injecting it throws.
    @Binds
    @IntoMap
    @ClassKey(PaymentCompletedDoneFragment::class)
    abstract fun paymentCompletedDone(factory: PaymentCompletedDoneSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(DeliveryCompletedFragment::class)
    abstract fun deliveryCompleted(factory: DeliveryCompletedSubcomponent.Factory): AndroidInjector.Factory<*>

    // The dispatch screen's subcomponent installs DispatchModule, which turns the offered
    // booking's extra into an injectable String.
    @Binds
    @IntoMap
    @ClassKey(DispatchActivity::class)
    abstract fun dispatch(factory: DispatchSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(DispatchViewModel::class)
    abstract fun dispatchViewModel(viewModel: DispatchViewModel): ViewModel

    // MarketPlaceDetailModule provides the Booking for this screen from its intent. The view model
    // keyed just below is a separate root-level entry.
    @Binds
    @IntoMap
    @ClassKey(MarketPlaceDetailActivity::class)
    abstract fun marketPlaceDetail(factory: MarketPlaceDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(MarketPlaceDetailViewModel::class)
    abstract fun marketPlaceDetailViewModel(viewModel: MarketPlaceDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(DeliveryActivity::class)
    abstract fun delivery(factory: DeliverySubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(DeliveryViewModel::class)
    abstract fun deliveryViewModel(viewModel: DeliveryViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(PackageInfoActivity::class)
    abstract fun packageInfo(factory: PackageInfoSubcomponent.Factory): AndroidInjector.Factory<*>

    // made with its constructor by the activity: injected on attach
    @Binds
    @IntoMap
    @ClassKey(PackageInfoFragment::class)
    abstract fun packageInfoFragment(factory: PackageInfoFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // PackageInfoViewModel has a map entry, while PackageInfoActivity and PackageInfoFragment each
    // get their own subcomponent. Both can ask ViewModelProvider for this class within the
    // activity's store.
    @Binds
    @IntoMap
    @ViewModelKey(PackageInfoViewModel::class)
    abstract fun packageInfoViewModel(viewModel: PackageInfoViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(FaceMaskActivity::class)
    abstract fun faceMask(factory: FaceMaskSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(FaceMaskViewModel::class)
    abstract fun faceMaskViewModel(viewModel: FaceMaskViewModel): ViewModel

    // A BroadcastReceiver is keyed in the same map as the screens. When AlarmReceiver is injected,
    // it is looked up by its exact class and filled from AlarmReceiverSubcomponent.
    @Binds
    @IntoMap
    @ClassKey(AlarmReceiver::class)
    abstract fun alarmReceiver(factory: AlarmReceiverSubcomponent.Factory): AndroidInjector.Factory<*>

    // The home screen's pages and the Trips page's tabs, made with their constructors: each is
    // injected on attach.
    @Binds
    @IntoMap
    @ClassKey(TripsFragment::class)
    abstract fun tripsFragment(factory: TripsFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // The Trips page's tabs are separate keys: injecting a ConfirmedTripsFragment uses only this
    // entry, never the TripsFragment one, even when the tab is nested in that page.
    @Binds
    @IntoMap
    @ClassKey(ConfirmedTripsFragment::class)
    abstract fun confirmedTrips(factory: ConfirmedTripsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(NearbyTripsFragment::class)
    abstract fun nearbyTrips(factory: NearbyTripsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(IntercityTripsFragment::class)
    abstract fun intercityTrips(factory: IntercityTripsSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(MapFragment::class)
    abstract fun mapFragment(factory: MapFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(ReportFragment::class)
    abstract fun reportFragment(factory: ReportFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(AccountFragment::class)
    abstract fun accountFragment(factory: AccountFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // QUpService is the service that AppActivity2.startServiceIfNotRunning starts. When it is
    // injected, its members come from QUpServiceSubcomponent, a child of the root, so it sees the
    // root's APIs, Gson and Context but no screen-level values.
    @Binds
    @IntoMap
    @ClassKey(QUpService::class)
    abstract fun qUpService(factory: QUpServiceSubcomponent.Factory): AndroidInjector.Factory<*>

    // NotificationService is keyed like QUpService. Its subcomponent is imported rather than
    // declared below and listed in subcomponents like the rest.
    @Binds
    @IntoMap
    @ClassKey(NotificationService::class)
    abstract fun notificationService(factory: NotificationServiceSubcomponent.Factory): AndroidInjector.Factory<*>

    // The location advice screen follows the usual pair: a factory keyed by the activity and a
    // view-model entry keyed by LocationAdviceViewModel.
    @Binds
    @IntoMap
    @ClassKey(LocationAdviceActivity::class)
    abstract fun locationAdvice(factory: LocationAdviceSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ViewModelKey(LocationAdviceViewModel::class)
    abstract fun locationAdviceViewModel(viewModel: LocationAdviceViewModel): ViewModel

    // PaymentSubTotalFragment gets its own subcomponent and key. A fragment class with no key here
    // makes dagger.android's injection throw when that fragment is injected.
    @Binds
    @IntoMap
    @ClassKey(PaymentSubTotalFragment::class)
    abstract fun paymentSubTotal(factory: PaymentSubTotalSubcomponent.Factory): AndroidInjector.Factory<*>

    // RequestsTripFragment is keyed separately from ListRequestsTripActivity, which may host it.
    // Each class is found only by its own key.
    @Binds
    @IntoMap
    @ClassKey(RequestsTripFragment::class)
    abstract fun requestsTrip(factory: RequestsTripSubcomponent.Factory): AndroidInjector.Factory<*>
    // A booking's stops on the map; its fragment is made with its constructor and injected on attach
    @Binds
    @IntoMap
    @ClassKey(BookLocationActivity::class)
    abstract fun bookLocation(factory: BookLocationSubcomponent.Factory): AndroidInjector.Factory<*>

    // BookLocationFragment has its own root-level subcomponent, so its injected members cannot
    // come from BookLocationActivity's subcomponent.
    @Binds
    @IntoMap
    @ClassKey(BookLocationFragment::class)
    abstract fun bookLocationFragment(factory: BookLocationFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // DispatchGroupActivity and DispatchGroupFragment each get a subcomponent. Neither binds a
    // view-model entry here.
    @Binds
    @IntoMap
    @ClassKey(DispatchGroupActivity::class)
    abstract fun dispatchGroup(factory: DispatchGroupSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(DispatchGroupFragment::class)
    abstract fun dispatchGroupFragment(factory: DispatchGroupFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    // There is no @ViewModelKey entry for MarketFilterViewModel. Its instance is provided by
    // MarketFilterModule inside this screen's subcomponent.
    @Binds
    @IntoMap
    @ClassKey(MarketFilterActivity::class)
    abstract fun marketFilter(factory: MarketFilterSubcomponent.Factory): AndroidInjector.Factory<*>

    // An assigned reservation before its start; its page (BookReservationDetailFragment) is made by the activity's injector
    @Binds
    @IntoMap
    @ClassKey(TripDetailActivity::class)
    abstract fun tripDetail(factory: TripDetailSubcomponent.Factory): AndroidInjector.Factory<*>

    // TripDetailViewModel is served from the root map. The reservation id that TripDetailModule
    // provides is an injectable String inside the screen's subcomponent.
    @Binds
    @IntoMap
    @ViewModelKey(TripDetailViewModel::class)
    abstract fun tripDetailViewModel(viewModel: TripDetailViewModel): ViewModel

    // BookDetailFragment and BookListFragment, bound below, are separate keys with separate
    // subcomponents. A host switching between them injects each by its own class.
    @Binds
    @IntoMap
    @ClassKey(BookDetailFragment::class)
    abstract fun bookDetailFragment(factory: BookDetailFragmentSubcomponent.Factory): AndroidInjector.Factory<*>

    @Binds
    @IntoMap
    @ClassKey(BookListFragment::class)
    abstract fun bookListFragment(factory: BookListFragmentSubcomponent.Factory): AndroidInjector.Factory<*>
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

/**
 * MainSubcomponent installs no module, so MainActivity's injected fields come only from root
 * bindings.
 */
@Subcomponent
interface MainSubcomponent : AndroidInjector<MainActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<MainActivity>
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

/**
 * Because FeedDetailModule is listed here, its String? binding exists only inside this
 * subcomponent. Neither the root nor other screens can inject it.
 */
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

/**
 * EmergencyAddModule makes the edited contact injectable only in EmergencyAddActivity's
 * subcomponent.
 */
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

/**
 * NoteModule adds the booking's instructions, and only NoteActivity's injection sees them.
 */
@Subcomponent(modules = [NoteModule::class])
interface NoteSubcomponent : AndroidInjector<NoteActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<NoteActivity>
}

/** The booking's instructions (extra "imageData"), null when the caller gave none. */
@Module
object NoteModule {
    /**
     * The activity parameter is the instance bound by create(). This runs during inject, which
     * AppActivity2 performs at the start of onCreate, when intent already holds the launching
     * Intent. The as? cast yields null both when the extra is absent and when it holds another
     * type, so it never throws. Because the method is unscoped, each injection point reads the
     * extra again.
     */
    @Provides
    fun instruction(activity: NoteActivity): Instruction? =
        activity.intent?.getSerializableExtra("imageData") as? Instruction
}

@Subcomponent
interface ScheduleSubcomponent : AndroidInjector<ScheduleActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ScheduleActivity>
}

@Subcomponent
interface CalendarSubcomponent : AndroidInjector<CalendarActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<CalendarActivity>
}

/**
 * ScheduleDetailModule is listed here, so the trip id and the "from" value can be injected only
 * into ScheduleDetailActivity.
 */
@Subcomponent(modules = [ScheduleDetailModule::class])
interface ScheduleDetailSubcomponent : AndroidInjector<ScheduleDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ScheduleDetailActivity>
}

/** The trip shown (extra "tripId") and the caller's "from": 1 for the driver's own trip (start it), else accept it. */
@Module
object ScheduleDetailModule {
    /**
     * The binding has no qualifier, so any nullable String injected in this subcomponent receives
     * the trip id. The result is null when the extra was not given.
     */
    @Provides
    fun tripId(activity: ScheduleDetailActivity): String? = activity.intent?.getStringExtra("tripId")

    /**
     * getIntExtra returns 0 when the extra is absent, so this is null only when intent itself is
     * null. Example: a launch with from=1 gives 1; a launch without the extra gives 0, which the
     * module's rule treats as the accept case.
     */
    @Provides
    fun from(activity: ScheduleDetailActivity): Int? = activity.intent?.getIntExtra("from", 0)
}

@Subcomponent
interface ListRequestsTripSubcomponent : AndroidInjector<ListRequestsTripActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ListRequestsTripActivity>
}

/**
 * TripPageFragment's subcomponent is a root child with no modules. Arguments passed through
 * newInstance reach the fragment as its arguments bundle, not through this graph.
 */
@Subcomponent
interface TripPageSubcomponent : AndroidInjector<TripPageFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TripPageFragment>
}

@Subcomponent
interface PreferredSubcomponent : AndroidInjector<PreferredActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PreferredActivity>
}

@Subcomponent
interface PreferredFragmentSubcomponent : AndroidInjector<PreferredFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PreferredFragment>
}

@Subcomponent
interface CreateRouteFragmentSubcomponent : AndroidInjector<CreateRouteFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<CreateRouteFragment>
}

@Subcomponent
interface BooksSubcomponent : AndroidInjector<BooksActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BooksActivity>
}

@Subcomponent
interface SignatureSubcomponent : AndroidInjector<SignatureActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<SignatureActivity>
}

/**
 * The in-trip pages' subcomponents (payment, delivery completed, payment done) each install no
 * module and see only root bindings.
 */
@Subcomponent
interface PaymentFragmentSubcomponent : AndroidInjector<PaymentFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PaymentFragment>
}

@Subcomponent
interface DeliveryCompletedSubcomponent : AndroidInjector<DeliveryCompletedFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DeliveryCompletedFragment>
}

@Subcomponent
interface PaymentCompletedDoneSubcomponent : AndroidInjector<PaymentCompletedDoneFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PaymentCompletedDoneFragment>
}

/**
 * DispatchModule is installed only here. Its String binding is therefore confined to
 * DispatchActivity's injection.
 */
@Subcomponent(modules = [DispatchModule::class])
interface DispatchSubcomponent : AndroidInjector<DispatchActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DispatchActivity>
}

/** The offered booking's id (extra "bookId"), empty when the caller gave none. */
@Module
object DispatchModule {
    /**
     * The String binding has no qualifier, so every String injected inside DispatchSubcomponent is
     * this book id. The extra's key is read from DispatchActivity.bookIdKey rather than written
     * out again here.
     */
    @Provides
    fun bookId(activity: DispatchActivity): String = activity.intent?.getStringExtra(DispatchActivity.bookIdKey) ?: ""
}

/**
 * MarketPlaceDetailModule is listed so that the screen's Booking can be injected into
 * MarketPlaceDetailActivity.
 */
@Subcomponent(modules = [MarketPlaceDetailModule::class])
interface MarketPlaceDetailSubcomponent : AndroidInjector<MarketPlaceDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<MarketPlaceDetailActivity>
}

/** The open marketplace job the screen shows (extra "book"). */
@Module
object MarketPlaceDetailModule {
    /**
     * This returns a non-null Booking, so what happens when the extra is missing is decided by
     * MarketPlaceDetailActivity.getBook, not here. DeliveryModule below differs by allowing null.
     */
    @Provides
    fun book(activity: MarketPlaceDetailActivity): Booking = MarketPlaceDetailActivity.getBook(activity.intent)
}

@Subcomponent(modules = [DeliveryModule::class])
interface DeliverySubcomponent : AndroidInjector<DeliveryActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DeliveryActivity>
}

/** The delivery job the screen shows (extra "book"). */
@Module
object DeliveryModule {
    @Provides
    fun book(activity: DeliveryActivity): Booking? = DeliveryActivity.getBook(activity.intent)
}

@Subcomponent
interface PackageInfoSubcomponent : AndroidInjector<PackageInfoActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PackageInfoActivity>
}

/**
 * PackageInfoFragment is created by its activity with its constructor and injected on attach
 * through this root-level subcomponent, separate from PackageInfoSubcomponent.
 */
@Subcomponent
interface PackageInfoFragmentSubcomponent : AndroidInjector<PackageInfoFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PackageInfoFragment>
}

@Subcomponent
interface FaceMaskSubcomponent : AndroidInjector<FaceMaskActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<FaceMaskActivity>
}

/**
 * LocationModule's address binding exists only inside LocationActivity's subcomponent.
 */
@Subcomponent(modules = [LocationModule::class])
interface LocationSubcomponent : AndroidInjector<LocationActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<LocationActivity>
}

/** The address the search starts from (extra "key_de"), empty when none was given. */
@Module
object LocationModule {
    /**
     * As in DispatchModule, this is an unqualified String, so every String injected in
     * LocationSubcomponent is this address. The elvis operator covers both a null intent and a
     * missing extra.
     */
    @Provides
    fun destination(activity: LocationActivity): String = activity.intent?.getStringExtra("key_de") ?: ""
}

/** The contact being edited (extra "contact"), null for a new one. */
@Module
object EmergencyAddModule {
    /**
     * The cast gives null for a missing extra and for one of another type alike, so a new contact
     * and a wrongly typed extra look the same to the screen. Consumers must inject
     * EmergencyContact as nullable.
     */
    @Provides
    fun contact(activity: EmergencyAddActivity): EmergencyContact? =
        activity.intent?.getSerializableExtra("contact") as? EmergencyContact
}

/** The page to show in place of the event's own (extra "baseUrl"), null for the event's. */
@Module
object FeedDetailModule {
    /**
     * The value is read once, when the activity is injected in onCreate. A later setIntent or new
     * intent does not change what was injected.
     */
    @Provides
    fun baseUrl(activity: FeedDetailActivity): String? = activity.intent?.getStringExtra("baseUrl")
}

@Subcomponent
interface ReferralSubcomponent : AndroidInjector<ReferralActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReferralActivity>
}

@Subcomponent
interface ReferralHistorySubcomponent : AndroidInjector<ReferralHistoryActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReferralHistoryActivity>
}

@Subcomponent
interface ReferralReportDetailSubcomponent : AndroidInjector<ReferralReportDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReferralReportDetailActivity>
}

@Subcomponent
interface HistorySubcomponent : AndroidInjector<HistoryActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<HistoryActivity>
}

/**
 * ReceiptModule is installed only in this subcomponent, so its bindings are visible while
 * ReceiptDetailActivity is being injected.
 */
@Subcomponent(modules = [ReceiptModule::class])
interface ReceiptDetailSubcomponent : AndroidInjector<ReceiptDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReceiptDetailActivity>
}

@Subcomponent(modules = [ReportBookingDetailModule::class])
interface ReportBookingDetailSubcomponent : AndroidInjector<ReportBookingDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReportBookingDetailActivity>
}

/**
 * ReportFareDetailModule is confined to the fare screen's subcomponent in the same way.
 */
@Subcomponent(modules = [ReportFareDetailModule::class])
interface ReportFareDetailSubcomponent : AndroidInjector<ReportFareDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReportFareDetailActivity>
}

@Subcomponent
interface EarningSubcomponent : AndroidInjector<EarningActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<EarningActivity>
}

@Subcomponent
interface ReportSettlementSubcomponent : AndroidInjector<ReportSettlementActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReportSettlementActivity>
}

@Subcomponent
interface MessagesSubcomponent : AndroidInjector<MessagesActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<MessagesActivity>
}

@Subcomponent
interface ListWalletsSubcomponent : AndroidInjector<ListWalletsActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ListWalletsActivity>
}

/**
 * CreditWalletModule extends only CreditWalletActivity's subcomponent.
 */
@Subcomponent(modules = [CreditWalletModule::class])
interface CreditWalletSubcomponent : AndroidInjector<CreditWalletActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<CreditWalletActivity>
}

@Subcomponent
interface TransactionHistorySubcomponent : AndroidInjector<TransactionHistoryActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TransactionHistoryActivity>
}

@Subcomponent
interface CashWalletSubcomponent : AndroidInjector<CashWalletActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<CashWalletActivity>
}

@Subcomponent
interface CashWalletHistorySubcomponent : AndroidInjector<CashWalletHistoryActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<CashWalletHistoryActivity>
}

/**
 * WithDrawModule is listed here, so the starting wallets can be injected only into
 * WithDrawActivity.
 */
@Subcomponent(modules = [WithDrawModule::class])
interface WithDrawSubcomponent : AndroidInjector<WithDrawActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<WithDrawActivity>
}

/** The wallets the withdrawal starts from (extra "WalletBalanceResponse"), null when the caller gave none. */
@Module
object WithDrawModule {
    /**
     * The key "WalletBalanceResponse" must match the caller's putExtra key exactly. A different
     * key or type gives null rather than an error.
     */
    @Provides
    fun walletBalance(activity: WithDrawActivity): WalletBalanceResponse? =
        activity.intent?.getSerializableExtra("WalletBalanceResponse") as? WalletBalanceResponse
}

@Subcomponent
interface BankingInfoSubcomponent : AndroidInjector<BankingInfoActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BankingInfoActivity>
}

/**
 * TopupModule is installed only for TopupActivity.
 */
@Subcomponent(modules = [TopupModule::class])
interface TopupSubcomponent : AndroidInjector<TopupActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TopupActivity>
}

@Subcomponent
interface AddCardSubcomponent : AndroidInjector<AddCardActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<AddCardActivity>
}

@Subcomponent
interface ThirdPartySubcomponent : AndroidInjector<ThirdPartyActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ThirdPartyActivity>
}

/**
 * TopupCustomerModule makes the credit wallet extra injectable in TopupCustomerActivity only.
 */
@Subcomponent(modules = [TopupCustomerModule::class])
interface TopupCustomerSubcomponent : AndroidInjector<TopupCustomerActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TopupCustomerActivity>
}

/** The driver's credit wallet that the top-up is paid from (extra "CreditBalance"), null when the caller gave none. */
@Module
object TopupCustomerModule {
    /**
     * As with the other Serializable extras, a missing "CreditBalance" extra or one of another
     * type both give null, and every injection point must accept null.
     */
    @Provides
    fun creditBalance(activity: TopupCustomerActivity): CreditWalletBalance? =
        activity.intent?.getSerializableExtra("CreditBalance") as? CreditWalletBalance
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

/**
 * Fragment subcomponents hang off the root just as the screens' do. They see root bindings but
 * none of the values provided by the host activity's modules.
 */
@Subcomponent
interface TripsFragmentSubcomponent : AndroidInjector<TripsFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TripsFragment>
}

@Subcomponent
interface ConfirmedTripsSubcomponent : AndroidInjector<ConfirmedTripsFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ConfirmedTripsFragment>
}

@Subcomponent
interface NearbyTripsSubcomponent : AndroidInjector<NearbyTripsFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<NearbyTripsFragment>
}

@Subcomponent
interface IntercityTripsSubcomponent : AndroidInjector<IntercityTripsFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<IntercityTripsFragment>
}

@Subcomponent
interface MapFragmentSubcomponent : AndroidInjector<MapFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<MapFragment>
}

@Subcomponent
interface ReportFragmentSubcomponent : AndroidInjector<ReportFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ReportFragment>
}

@Subcomponent
interface AccountFragmentSubcomponent : AndroidInjector<AccountFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<AccountFragment>
}

/**
 * The service's subcomponent has the same shape as the screens'. The QUpService being injected is
 * bound inside it by the factory's create.
 */
@Subcomponent
interface QUpServiceSubcomponent : AndroidInjector<QUpService> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<QUpService>
}

@Subcomponent
interface LocationAdviceSubcomponent : AndroidInjector<LocationAdviceActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<LocationAdviceActivity>
}

/**
 * PaymentSubTotalFragment's subcomponent installs no module, so its injected fields come from root
 * bindings only.
 */
@Subcomponent
interface PaymentSubTotalSubcomponent : AndroidInjector<PaymentSubTotalFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<PaymentSubTotalFragment>
}

@Subcomponent
interface RequestsTripSubcomponent : AndroidInjector<RequestsTripFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<RequestsTripFragment>
}

@Subcomponent
interface BookLocationSubcomponent : AndroidInjector<BookLocationActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BookLocationActivity>
}

@Subcomponent
interface BookLocationFragmentSubcomponent : AndroidInjector<BookLocationFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BookLocationFragment>
}

@Subcomponent
interface DispatchGroupSubcomponent : AndroidInjector<DispatchGroupActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DispatchGroupActivity>
}

@Subcomponent
interface DispatchGroupFragmentSubcomponent : AndroidInjector<DispatchGroupFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<DispatchGroupFragment>
}

/**
 * MarketFilterModule is installed here, so the MarketFilterViewModel it builds is available only
 * inside MarketFilterActivity's injection.
 */
@Subcomponent(modules = [MarketFilterModule::class])
interface MarketFilterSubcomponent : AndroidInjector<MarketFilterActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<MarketFilterActivity>
}

@Subcomponent
interface BookDetailFragmentSubcomponent : AndroidInjector<BookDetailFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BookDetailFragment>
}

@Subcomponent
interface BookListFragmentSubcomponent : AndroidInjector<BookListFragment> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<BookListFragment>
}

/**
 * Unlike the other screen modules, this one builds its view model itself with the mode and the
 * "FilterModel" extra, which is null when absent or of another type. The method has no scope, so
 * each injection of MarketFilterViewModel in this subcomponent calls the constructor again,
 * outside any ViewModelProvider.
 */
@Module
object MarketFilterModule {
    /** The nearby tab's filter (its only opener) edits the zones from their summary (mode 1), with the filter it was given. */
    @Provides
    fun filterViewModel(activity: MarketFilterActivity): MarketFilterViewModel =
        MarketFilterViewModel(1, activity.intent?.getSerializableExtra("FilterModel") as? FilterModel)
}

/**
 * TripDetailModule is listed here, so the reservation id is injectable into TripDetailActivity
 * only.
 */
@Subcomponent(modules = [TripDetailModule::class])
interface TripDetailSubcomponent : AndroidInjector<TripDetailActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<TripDetailActivity>
}

/** The reservation the screen shows (extra "eventAssignReservation"), empty when the caller gave none. */
@Module
object TripDetailModule {
    /**
     * This follows DispatchModule's pattern. The unqualified String means any String injected in
     * TripDetailSubcomponent receives the reservation id, and the elvis operator covers both a
     * null intent and a missing "eventAssignReservation" extra.
     */
    @Provides
    fun bookId(activity: TripDetailActivity): String = activity.intent?.getStringExtra("eventAssignReservation") ?: ""
}
