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
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import unnamed.CashWalletViewModel
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import unnamed.CashWalletHistoryViewModel
import unnamed.CreditWalletModule
import unnamed.CreditWalletViewModel
import unnamed.ListWalletsViewModel
import unnamed.TransactionHistoryViewModel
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
    ListWalletsSubcomponent::class, CreditWalletSubcomponent::class, TransactionHistorySubcomponent::class,
    CashWalletSubcomponent::class, CashWalletHistorySubcomponent::class])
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
interface ListWalletsSubcomponent : AndroidInjector<ListWalletsActivity> {
    @Subcomponent.Factory
    interface Factory : AndroidInjector.Factory<ListWalletsActivity>
}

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
