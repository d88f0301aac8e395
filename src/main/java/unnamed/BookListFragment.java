/*
 * Shows the driver's current bookings as pages of a tabbed pager, one page per booking or per
 * remaining delivery recipient. onViewCreated calls loadBooks, which reads bookings from the
 * presenter. When the trip is complete or the list is empty it clears the trip, and for an empty
 * list it reopens MainActivity. Otherwise it splits multi-recipient deliveries into per-recipient
 * copies, builds BookPagerAdapter, ties the TabLayout to the pager and labels each tab in
 * setupTabViews. The adapter picks a detail, payment or completed fragment per page.
 * selectedBookId, selectedOrder and bookListener are read when loadBooks runs and when pages are
 * created, so they only take effect if set before then.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvalix.driver.ui.main.MainActivity;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class BookListFragment extends BaseAppFragment<BooksViewModel> {

    /**
     * No-argument constructor marked for injection, so the fragment can be built by the dependency
     * graph; its state is set afterwards through the setters.
     */
    @Inject
    public BookListFragment() {
    }

    /**
     * Id of the booking whose page should open first; when null, any booking can match on
     * selectedOrder.
     */
    public String selectedBookId;
    /**
     * Holds the booking id of a finished payment; the adapter shows the completed page for the
     * booking whose id equals this one, ignoring case.
     */
    public PaymentCompletedDoneFragment.CompleteModel bookListener;
    /**
     * Recipient order of the page to open first; it is checked before selectedBookId is used on
     * its own.
     */
    public Integer selectedOrder;
    /**
     * Maps view ids to views found under the fragment root; getCachedView fills it lazily and
     * onDestroyView empties it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Hands back handling to the fragment on the current pager page; the result is false when the
     * pager, its adapter or that page is missing, or the page is not a BaseAppFragment.
     */
    @Override
    public boolean isHandlingBack() {
        ViewPager pager = (com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager);
        PagerAdapter padap;
        if (pager == null) {
            padap = null;
        } else {
            padap = pager.getAdapter();
        }
        FragmentStatePagerAdapter<Fragment> step1;
        if (padap instanceof BookPagerAdapter) {
            step1 = (BookPagerAdapter) padap;
        } else {
            step1 = null;
        }
        Fragment step2;
        if (step1 == null) {
            step2 = null;
        } else {
            step2 = step1.getFragment(((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager)).getCurrentItem());
        }

        boolean step3;
        if (step2 instanceof BaseAppFragment) step3 = ((BaseAppFragment) step2).isHandlingBack();
        else step3 = false;
        return step3;
    }

    public final String getSelectedBookId() {
        return this.selectedBookId;
    }

    public final PaymentCompletedDoneFragment.CompleteModel getBookListener() {
        return this.bookListener;
    }

    public final Integer getSelectedOrder() {
        return this.selectedOrder;
    }

    /**
     * Builds the whole pager from the presenter's bookings; it runs on every onViewCreated, so
     * each new view gets a fresh adapter and freshly labelled tabs.
     */
    public final void loadBooks() {
        BaseViewModel viewModel = getPresenter();
        Intrinsics.checkNotNull(viewModel);
        IntercityTrip mTrip = ((BooksViewModel) viewModel).getCurrentTrip();
        // A completed trip is cleared and no pages are built for it.
        if (mTrip != null && mTrip.isComplete()) {
            viewModel = getPresenter();
            Intrinsics.checkNotNull(viewModel);
            String tripId = mTrip.getTripId();
            Intrinsics.checkNotNull(tripId);
            ((BooksViewModel) viewModel).clearTrip(tripId);
            return;
        }
        List<Booking> loadedBooks;
        // With a current trip only the bookings for that trip id and trip status are shown;
        // without one, all bookings are.
        if (mTrip != null) {
            viewModel = getPresenter();
            Intrinsics.checkNotNull(viewModel);
            loadedBooks = ((BooksViewModel) viewModel).getBooksForStatus(mTrip.getTripId(), mTrip.getTripStatus());
        } else {
            viewModel = getPresenter();
            Intrinsics.checkNotNull(viewModel);
            loadedBooks = ((BooksViewModel) viewModel).getBooks();
        }

        // Mutable copy, so that splitting below can add and remove pages without altering the list
        // returned by the presenter.
        ArrayList<Booking> originBooks = new ArrayList<>(loadedBooks);
        // Nothing to show: the trip is cleared if there is one, MainActivity is started with a
        // false flag and this activity is finished.
        if (originBooks.isEmpty()) {
            if (mTrip != null) {
                viewModel = getPresenter();
                Intrinsics.checkNotNull(viewModel);
                String tripId = mTrip.getTripId();
                Intrinsics.checkNotNull(tripId);
                ((BooksViewModel) viewModel).clearTrip(tripId);
            }

            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(MainActivity.Companion.createIntent(getActivity(), Boolean.FALSE));
            }

            activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

            return;
        }

        // Iterate over a copy, originBooks is changed while splitting deliveries
        ArrayList<Booking> bookSnapshot = new ArrayList<>(originBooks);

        // True when some booking has more than one recipient and its delivery is not yet on the
        // last recipient; this later keeps the tabs visible even when only one page exists.
        boolean hasMultiDeliveries = false;
        for (Booking book : bookSnapshot) {
            DeliveryInfo deliveryInfo = book.getDeliveryInfo();
            ArrayList<DeliveryInfo.Recipient> recipients;
            int size;
            if (deliveryInfo != null && (recipients = deliveryInfo.getRecipients()) != null) {
                size = recipients.size();
            } else {
                size = 0;
            }

            if (size > 1) {
                DeliveryInfo currentInfo = book.getDeliveryInfo();
                if (currentInfo != null && !currentInfo.isLastRecipient()) {
                    hasMultiDeliveries = true;
                    break;
                }
            }
        }

        boolean hasDelivery = false;
        for (Booking book : bookSnapshot) {
            if (book.isDelivery()) {
                hasDelivery = true;
                break;
            }
        }

        // Splitting only starts when at least one booking is a delivery; then every booking first
        // drops its completed recipients, so only the remaining recipients get pages.
        if (hasDelivery) {
            for (Booking book : bookSnapshot) {
                DeliveryInfo deliveryInfo = book.getDeliveryInfo();
                if (deliveryInfo != null) {
                    deliveryInfo.removeCompleted();
                }

                deliveryInfo = book.getDeliveryInfo();
                Intrinsics.checkNotNull(deliveryInfo);
                // Example: the list [D(A,B), X] becomes [X, D(A), D(B)]. The split booking is
                // removed and one copy per recipient is appended at the end, so page order follows
                // the remaining bookings first.
                if (deliveryInfo.getSize() > 1) {
                    // Replace the booking with one copy per recipient
                    originBooks.remove(book);
                    DeliveryInfo splitInfo = book.getDeliveryInfo();
                    Intrinsics.checkNotNull(splitInfo);
                    ArrayList<DeliveryInfo.Recipient> recipients = splitInfo.getRecipients();
                    if (recipients == null) {
                        continue;
                    }
                    for (DeliveryInfo.Recipient deliveryRecipient : recipients) {
                        PermissionUtils perm = PermissionUtils.INSTANCE;
                        // Each copy's recipient list is emptied and then given just this one
                        // recipient.
                        Booking clone = perm.cloneBooking(book);
                        if (clone != null) {
                            DeliveryInfo cloneInfo = clone.getDeliveryInfo();
                            if (cloneInfo != null) {
                                ArrayList<DeliveryInfo.Recipient> cloneRecipients = cloneInfo.getRecipients();
                                if (cloneRecipients != null) {
                                    cloneRecipients.clear();
                                }
                            }
                        }

                        if (clone != null) {
                            DeliveryInfo cloneInfo = clone.getDeliveryInfo();
                            if (cloneInfo != null) {
                                ArrayList<DeliveryInfo.Recipient> cloneRecipients = cloneInfo.getRecipients();
                                if (cloneRecipients != null) {
                                    cloneRecipients.add(deliveryRecipient);
                                }
                            }
                        }

                        originBooks.add(clone);
                    }
                }
            }
        }

        // With more than three pages the tabs switch to scrollable mode (0) instead of sharing the
        // width.
        if (originBooks.size() > 3) {
            ((TabLayout) getCachedView(ViewIds.pagerTabs)).setTabMode(0);
        }

        // Child manager, so page fragments belong to this fragment and go away with it.
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        final BookPagerAdapter adapter = new BookPagerAdapter(originBooks, childFragmentManager, mTrip);
        ((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager)).setOffscreenPageLimit(originBooks.size());
        ((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager)).setAdapter(adapter);
        ((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager)).setAllowSwipe(false);
        ((TabLayout) getCachedView(ViewIds.pagerTabs)).setupWithViewPager((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager));
        ((TabLayout) getCachedView(ViewIds.pagerTabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
                ((com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager)).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }
        });
        ViewPager pager = (com.qupworld.lib.ui.ViewPager) getCachedView(ViewIds.pager);
        TabLayout tabLayout = (TabLayout) getCachedView(ViewIds.pagerTabs);
        // Keeps the tab indicator in step when the page is changed in code, as by
        // ScrollToBookTask.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        this.setupTabViews(originBooks);

        // Selects the page of the chosen booking and recipient order
        final class ScrollToBookTask extends Lambda implements Function0 {
            public final ArrayList<Booking> books;

            public ScrollToBookTask(ArrayList<Booking> books) {
                super(0);
                this.books = books;
            }

            @Override
            public Object invoke() {
                scrollToSelectedBook();
                return Unit.INSTANCE;
            }

            /**
             * With an order, the first booking (limited to selectedBookId when that is set)
             * holding a recipient of that order wins. Example: order 2 with [D(order 1), D(order
             * 2)] gives index 1. If nothing matches, foundIndex stays -1 and that value reaches
             * setCurrentItem.
             */
            public final void scrollToSelectedBook() {
                ViewPager pager = (com.qupworld.lib.ui.ViewPager) BookListFragment.this.getCachedView(ViewIds.pager);
                Integer order = BookListFragment.this.getSelectedOrder();
                int index = 0;
                Integer foundIndex;
                if (order != null) {
                    int selectedOrder = order.intValue();
                    foundIndex = -1;
                    int position = 0;
                    for (Booking book : books) {
                        boolean matches = false;
                        String selectedBookId = BookListFragment.this.getSelectedBookId();
                        if (selectedBookId == null || Intrinsics.areEqual(book.getBookId(), BookListFragment.this.getSelectedBookId())) {
                            DeliveryInfo deliveryInfo = book.getDeliveryInfo();
                            if (deliveryInfo != null) {
                                ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
                                if (recipients != null) {
                                    for (DeliveryInfo.Recipient recipient : recipients) {
                                        Integer recipientOrder = recipient.getOrder();
                                        if (recipientOrder != null && recipientOrder.intValue() == selectedOrder) {
                                            matches = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (matches) {
                            foundIndex = position;
                            break;
                        }
                        position++;
                    }
                } else {
                    foundIndex = null;
                }

                // The id-only lookup is reached only when selectedOrder is null; indexOf compares
                // a probe holding just the id using Booking's equals and yields -1 when none is
                // equal.
                if (foundIndex == null) {
                    String bookId = BookListFragment.this.getSelectedBookId();
                    if (bookId != null) {
                        Booking probe = new Booking();
                        probe.setBookId(bookId);
                        index = books.indexOf(probe);
                    }
                } else {
                    index = foundIndex;
                }

                pager.setCurrentItem(index);
            }
        }
        // originBooks is the same list the adapter holds, so the task searches the pages as they
        // were built.
        this.schedule(new ScrollToBookTask(originBooks));

        TabLayout tabs = (TabLayout) getCachedView(ViewIds.pagerTabs);
        boolean showTabs;
        // Tabs show for several pages, for a booking still mid multi-delivery, or for any
        // intercity booking; otherwise they are GONE (8) and the only page fills the screen.
        if (originBooks.size() > 1 || hasMultiDeliveries) {
            showTabs = true;
        } else {
            boolean hasIntercity = false;
            for (Booking book : originBooks) {
                if (book.isIntercity()) {
                    hasIntercity = true;
                    break;
                }
            }
            showTabs = hasIntercity;
        }

        tabs.setVisibility(showTabs ? 0 : 8);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The pager is built only after super has set up the view, because loadBooks looks its
        // views up under getView().
        this.loadBooks();
    }

    public final void setBookListener(PaymentCompletedDoneFragment.CompleteModel bookListener) {
        this.bookListener = bookListener;
    }

    public final void setSelectedBookId(String selectedBookId) {
        this.selectedBookId = selectedBookId;
    }

    public final void setSelectedOrder(Integer selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    /**
     * Gives each tab a custom view with a coloured number badge and a title. Tab count comes from
     * the TabLayout and index i reads originBooks[i], so it must run after setupWithViewPager.
     */
    @SuppressLint("InflateParams")
    public final void setupTabViews(List<Booking> originBooks) {
        Iterator iterator = RangesKt.until(0, ((TabLayout) getCachedView(ViewIds.pagerTabs)).getTabCount()).iterator();
        while (iterator.hasNext()) {
            int position = ((IntIterator) iterator).nextInt();
            Booking tabBook = originBooks.get(position);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            String title = null;
            View tab = layoutInflater.inflate(R.layout.book_tab_custom, null, false);
            Drawable colorBackground;
            // Statuses 4, 14 and 5 get the red badge selector; every other status gets the green
            // one.
            if (!ArraysKt.contains(new Integer[]{4, 14, 5}, tabBook.getStatus())) {
                Context context = this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                colorBackground = UtilsKt.resolveDrawable(context, R.drawable.book_green_selector);
            } else {
                Context context = this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                colorBackground = UtilsKt.resolveDrawable(context, R.drawable.book_red_selector);
            }

            ((AppCompatTextView) tab.findViewById(ViewIds.tv_number)).setBackground(colorBackground);
            tab.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            TabLayout.Tab tabRef = ((TabLayout) getCachedView(ViewIds.pagerTabs)).getTabAt(position);
            String number;
            // Intercity badges use pick-up order + 1 when status is 3, else drop-off order + 1,
            // with a missing order counted as 0. Example: drop-off order 2 shows "3". Deliveries
            // show the 1-based tab position; other bookings get no number.
            if (tabBook.isIntercity()) {
                if (tabBook.getStatus() == 3) {
                    Integer pickUpOrder = tabBook.getPickUpOrder();
                    number = String.valueOf((pickUpOrder == null ? 0 : pickUpOrder.intValue()) + 1);
                } else {
                    Integer dropOffOrder = tabBook.getDropOffOrder();
                    number = String.valueOf((dropOffOrder == null ? 0 : dropOffOrder.intValue()) + 1);
                }
            } else if (tabBook.isDelivery()) {
                number = String.valueOf(position + 1);
            } else {
                number = null;
            }

            // Deliveries are titled with the first recipient's name; an empty recipient list
            // throws in get(0), which is caught and leaves the title null.
            if (tabBook.isDelivery()) {
                DeliveryInfo.Recipient recipient;
                try {
                    DeliveryInfo deliveryInfo = tabBook.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
                        if (recipients != null) {
                            recipient = recipients.get(0);
                        } else {
                            recipient = null;
                        }
                    } else {
                        recipient = null;
                    }
                } catch (Throwable e) {
                    recipient = null;
                }

                if (recipient != null) {
                    title = recipient.getName();
                }
            } else {
                // Non-delivery tabs use the passenger name, or the no_name string when it is null
                // or empty.
                CharSequence psgName = tabBook.getPsgName();
                boolean noName = psgName == null || psgName.length() == 0;
                title = noName ? this.getString(R.string.no_name) : tabBook.getPsgName();
            }

            ((AppCompatTextView) tab.findViewById(ViewIds.tvTitle)).setText(title);
            if (number != null) {
                ((AppCompatTextView) tab.findViewById(ViewIds.tv_number)).setText(number.toString());
            } else {
                AppCompatTextView numberView = (AppCompatTextView) tab.findViewById(ViewIds.tv_number);
                Intrinsics.checkNotNullExpressionValue(numberView, "view.tv_number");
                UtilsKt.setVisible(numberView);
            }

            // getTabAt can return null for a bad index, in which case the built view is dropped.
            if (tabRef != null) {
                tabRef.setCustomView(tab);
            }
        }

        // The TabLayout's first child is checked to be a LinearLayout before dividers are added
        // between tabs only (2). They are 2 by 1 pixels in the window background colour with 10
        // pixels of padding.
        View tabStrip = ((TabLayout) getCachedView(ViewIds.pagerTabs)).getChildAt(0);
        Intrinsics.checkNotNullExpressionValue(tabStrip, "pagerTabs.getChildAt(0)");
        if (tabStrip instanceof LinearLayout) {
            LinearLayout tabStripLayout = (LinearLayout) tabStrip;
            tabStripLayout.setShowDividers(2);
            GradientDrawable divider = new GradientDrawable();
            Context context = this.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            divider.setColor(ScreenHelpersKt.resolveColor(context, R.color.windowBackground));
            divider.setSize(2, 1);
            tabStripLayout.setDividerPadding(10);
            tabStripLayout.setDividerDrawable(divider);
        }
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.books_frag;
    }

    /**
     * Returns the cached view or, on a miss, searches the fragment root and caches only a found
     * view. The result is null when there is no root yet or the id is absent, so a later call can
     * still find it.
     */
    public View getCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    /**
     * The cache is cleared after super so that a recreated view hierarchy is not served views from
     * the destroyed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * One page per entry of books, which is the same list object loadBooks built.
     */
    public final class BookPagerAdapter extends FragmentStatePagerAdapter<Fragment> {
        public final List<Booking> books;

        public BookPagerAdapter(List<Booking> books, FragmentManager mFragmentManager, IntercityTrip mTrip) {
            super(mFragmentManager);
            Intrinsics.checkNotNullParameter(books, "books");
            Intrinsics.checkNotNullParameter(mFragmentManager, "mFragmentManager");
            this.books = books;
        }

        @Override
        public Fragment createFragment(int position) {
            Booking book = this.books.get(position);
            int status = book.getStatus();
            Integer recipientOrder = null;
            String listenerBookId = null;
            BaseAppFragment fragment;
            if (status != 5 && status != 6) {
                int order = 0;
                DeliveryInfo.Recipient recipient;
                try {
                    DeliveryInfo deliveryInfo = book.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
                        if (recipients != null) {
                            recipient = recipients.get(0);
                        } else {
                            recipient = null;
                        }
                    } else {
                        recipient = null;
                    }
                } catch (Throwable e) {
                    recipient = null;
                }

                boolean isPaymentStatus;
                Integer statusInt;
                if (recipient != null && (statusInt = recipient.getStatusInt()) != null && statusInt.intValue() == 16) {
                    isPaymentStatus = true;
                } else {
                    isPaymentStatus = false;
                }

                if (isPaymentStatus) {
                    PaymentFragment.Companion companion = PaymentFragment.Companion;
                    String bookId = book.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    fragment = companion.newInstance(bookId, recipient, this.books.size());
                } else {
                    BookDetailFragment.Companion companion = BookDetailFragment.Companion;
                    String bookId = book.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    String tripId = book.getTripId();
                    int tabOrder;
                    if (book.isDelivery()) {
                        if (recipient != null) {
                            recipientOrder = recipient.getOrder();
                        }
                        // A delivery uses its recipient's order, falling back to position + 1
                        // (page 0 gives 1). Other bookings use pick-up order + 1 when status is 3,
                        // else drop-off order + 1; with neither order set this is 1.
                        tabOrder = recipientOrder == null ? position + 1 : recipientOrder.intValue();
                    } else {
                        if (book.getStatus() == 3) {
                            Integer pickUpOrder = book.getPickUpOrder();
                            if (pickUpOrder != null) {
                                order = pickUpOrder;
                            }
                        } else {
                            Integer dropOffOrder = book.getDropOffOrder();
                            if (dropOffOrder != null) {
                                order = dropOffOrder;
                            }
                        }
                        tabOrder = order + 1;
                    }
                    fragment = companion.newInstance(bookId, tripId, tabOrder, recipient);
                }
            } else {
                PaymentCompletedDoneFragment.CompleteModel listener = BookListFragment.this.getBookListener();
                // With no listener the left side is null, which this case-insensitive equals
                // treats as equal only to a null booking id.
                if (StringsKt.equals(listener != null ? listener.getBookId() : listenerBookId, book.getBookId(), true)) {
                    fragment = PaymentCompletedDoneFragment.Companion.newInstance(BookListFragment.this.getBookListener());
                } else {
                    PaymentFragment.Companion companion = PaymentFragment.Companion;
                    String bookId = book.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    fragment = companion.newInstance(bookId, null, this.books.size());
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return this.books.size();
        }
    }
}
