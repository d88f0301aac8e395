/*
 * Shows the driver About screen in one of two modes: a native scrollable block with version,
 * support email and phone links, terms and privacy links and a website link, or a WebView that
 * loads a page built from a base site, a path and a fixed version query. onViewCreated subscribes
 * to two presenter streams: driver info goes through applyContent, which picks the mode from
 * contentFrom, and about info goes through showDriverUrl only when the presenter supplies a base
 * site. Each mode-switching method hides the other mode's views, so whichever stream emits last
 * decides what is shown. All view lookups go through getCachedView, whose cache is emptied in
 * onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.ralvalix.driver.Header;
import com.qupworld.lib.ui.TextView;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

public final class AboutFragment extends BaseAppFragment<AboutViewModel> {

    /**
     * Maps view id to the view found under getView(); only successful lookups are stored, and the
     * map is cleared when the view is destroyed.
     */
    public Map<Integer, View> viewCache45 = new LinkedHashMap<>();

    @Override
    public boolean isHandlingBack() {
        // Back is consumed only when the WebView is visible and has history; a visible WebView on
        // its first page, or native mode, returns false so normal back handling runs.
        if (getCachedView(ViewIds.wvAbout).getVisibility() == View.VISIBLE) {
            if (((WebView) getCachedView(ViewIds.wvAbout)).canGoBack()) {
                ((WebView) getCachedView(ViewIds.wvAbout)).goBack();
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void showDriverUrl(final PricingRules.AboutInfo aboutInfo, String phpSite) {
        // A null aboutInfo or a null driver falls through to default content; the page is loaded
        // only when a driver exists and isDefaultContent() is false.
        PricingRules.AboutInfo.DriverInfo driverInfo = aboutInfo == null ? null : aboutInfo.getDriver();
        if (driverInfo != null && !driverInfo.isDefaultContent()) {
            PricingRules.AboutInfo.DriverInfo urlInfo = aboutInfo.getDriver();
            loadHtmlPage(phpSite, urlInfo == null ? null : urlInfo.getUrl());
        } else {
            //show default content
            showDefaultContent();
        }
    }

    public final void applyContent(PricingRules.AboutInfo.DriverInfo driverInfo) {
        // With no driver info the built-in resource texts are shown.
        if (driverInfo == null) {
            showDefaultContent();
            return;
        }
        String contentFrom = driverInfo.getContentFrom();
        // Constant-first equals lets a null contentFrom fall to the final branch; any value other
        // than "customized" or "html" shows default content.
        if ("customized".equals(contentFrom)) {
            ViewUtils.show((TextView) getCachedView(ViewIds.tvWebSite));
            ViewUtils.show((ScrollView) getCachedView(ViewIds.scContainerAbout));

            // Phones are passed only when getEnablePhone() is true; null makes
            // showCustomizedContent use the email-only sentence.
            showCustomizedContent(driverInfo.getEmail(), driverInfo.getSite(), driverInfo.getEnablePhone() ? driverInfo.getPhone() : null);
        } else if ("html".equals(contentFrom)) {
            BaseViewModel presenter = getPresenter();
            // The base site comes from the presenter and the path from the driver info;
            // loadHtmlPage joins them with no separator.
            loadHtmlPage(((AboutViewModel) presenter).getPhpSite(), driverInfo.getHtmlUrl());
        } else {
            ViewUtils.show((TextView) getCachedView(ViewIds.tvWebSite));
            ViewUtils.show((ScrollView) getCachedView(ViewIds.scContainerAbout));
            showDefaultContent();
        }
    }

    // Show customized content
    public final void showCustomizedContent(String email, String site, ArrayList<String> listPhones) {
        // getString and the color lookup need an attached activity, so a detached fragment leaves
        // the views untouched.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Switches to native mode: the WebView is hidden so back presses no longer walk its
        // history.
        ViewUtils.hide((WebView) getCachedView(ViewIds.wvAbout));
        ViewUtils.show((ScrollView) getCachedView(ViewIds.scContainerAbout));
        ViewUtils.show((TextView) getCachedView(ViewIds.tvWebSite));

        // The version text matches the VERSION query sent with web pages in loadHtmlPage.
        String strAppVersion = getString(R.string.app_version) + " 4.6.5500 (R40716)";
        ((TextView) getCachedView(ViewIds.tvVersion)).setText(strAppVersion);

        int linkColor = ViewUtils.getColor(activity, R.color.link_color);
        // The link color is passed as the decimal string of its int value, and the address fills
        // two format arguments.
        String emailSupport = getString(R.string.app_email_support, String.valueOf(linkColor), email, email);

        StringBuilder stringBuilder = new StringBuilder();
        // Phones are each formatted and joined with "; " and no trailing separator, e.g.
        // ["111","222"] gives "<111 link>; <222 link>".
        if (listPhones != null && !listPhones.isEmpty()) {
            int limit = listPhones.size();
            for (int index = 0; index < limit; index++) {
                String item = listPhones.get(index);
                stringBuilder.append(
                        getString(R.string.phone_number_support, String.valueOf(linkColor), item, item)
                );
                if (index < limit - 1) {
                    stringBuilder.append("; ");
                }
            }
        }

        // LinkMovementMethod set below makes the links produced by fromHtml respond to taps.
        String string = getString(R.string.to_get_more_info, "global.taas.wez.driver.terms:", "global.taas.wez.driver.privacy:");
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setText(HtmlCompat.fromHtml(string, 63));
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setMovementMethod(LinkMovementMethod.getInstance());

        // An empty builder, from null, empty or disabled phones, selects the email-only sentence;
        // otherwise the "or" variant gets the email link and the joined phones.
        if (stringBuilder.length() == 0) {
            String string2 = getString(R.string.text_if_you, emailSupport);
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(string2, 63));
        } else {
            String string2 = getString(R.string.text_if_you_or, emailSupport, stringBuilder.toString());
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(string2, 63));
        }

        ((TextView) getCachedView(ViewIds.tvIfYou)).setMovementMethod(LinkMovementMethod.getInstance());

        // The site fills both format arguments of the website string.
        String contentWebSite = getString(R.string.website, site, site);
        ((TextView) getCachedView(ViewIds.tvWebSite)).setText(HtmlCompat.fromHtml(contentWebSite, 63));
        ((TextView) getCachedView(ViewIds.tvWebSite)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Show default content
    public final void showDefaultContent() {
        // Same layout as showCustomizedContent, but email, phone and website all come from string
        // resources.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ViewUtils.hide((WebView) getCachedView(ViewIds.wvAbout));
        ViewUtils.show((ScrollView) getCachedView(ViewIds.scContainerAbout));
        ViewUtils.show((TextView) getCachedView(ViewIds.tvWebSite));

        String strAppVersion = getString(R.string.app_version) + " 4.6.5500 (R40716)";
        ((TextView) getCachedView(ViewIds.tvVersion)).setText(strAppVersion);

        int linkColor = ViewUtils.getColor(activity, R.color.link_color);
        String emailSupport = getString(R.string.email_support);
        String phoneSupport = getString(R.string.phone_support);
        String webSite = getString(R.string.app_website);

        String contentEmailSupport = getString(R.string.app_email_support, String.valueOf(linkColor), emailSupport, emailSupport);
        // The first phone argument has spaces removed and the second keeps them, e.g. "012 345"
        // gives "012345" and "012 345".
        String contentPhoneSupport = getString(R.string.phone_number_support, String.valueOf(linkColor), phoneSupport.replace(" ", ""), phoneSupport);
        String string = getString(R.string.to_get_more_info, "global.taas.wez.driver.terms:", "global.taas.wez.driver.privacy:");
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setText(HtmlCompat.fromHtml(string, 63));
        ((TextView) getCachedView(ViewIds.tvReadTerm)).setMovementMethod(LinkMovementMethod.getInstance());

        // An empty phone resource selects the email-only sentence.
        if (phoneSupport.length() == 0) {
            String string2 = getString(R.string.text_if_you, contentEmailSupport);
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(string2, 63));
        } else {
            String string2 = getString(R.string.text_if_you_or, contentEmailSupport, contentPhoneSupport);
            ((TextView) getCachedView(ViewIds.tvIfYou)).setText(HtmlCompat.fromHtml(string2, 63));
        }
        ((TextView) getCachedView(ViewIds.tvIfYou)).setMovementMethod(LinkMovementMethod.getInstance());

        String contentWebSite = getString(R.string.website, webSite, webSite);
        ((TextView) getCachedView(ViewIds.tvWebSite)).setText(HtmlCompat.fromHtml(contentWebSite, 63));
        ((TextView) getCachedView(ViewIds.tvWebSite)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Observer entry point for driver info; a null value shows default content.
     */
    public static final void onDriverInfoChanged(AboutFragment fragment, PricingRules.AboutInfo.DriverInfo driverInfo) {
        fragment.applyContent(driverInfo);
    }

    public static final void onAboutInfoChanged(AboutFragment fragment, PricingRules.AboutInfo aboutInfo) {
        // With no presenter or no base site the update is dropped and the current content stays.
        AboutViewModel presenter = fragment.getPresenter();
        String phpSite = presenter == null ? null : presenter.getPhpSite();
        if (phpSite != null) {
            fragment.showDriverUrl(aboutInfo, phpSite);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);
        Header header = (Header) getCachedView(ViewIds.header);
        applyHeader(header);

        // observe driver and about information
        AboutViewModel presenter = getPresenter();
        if (presenter != null) {
            BookingLiveData<PricingRules.AboutInfo.DriverInfo> driverLiveData = presenter.getDriverInfoData();
            if (driverLiveData != null) {
                // Driver info updates, including null, go to applyContent.
                driverLiveData.observe(this, (Observer<PricingRules.AboutInfo.DriverInfo>) driverInfo -> onDriverInfoChanged(this, driverInfo));
            }
        }
        AboutViewModel presenter2 = getPresenter();
        if (presenter2 != null) {
            BookingLiveData<PricingRules.AboutInfo> aboutLiveData = presenter2.getAboutInfoData();
            if (aboutLiveData != null) {
                // Both subscriptions use the fragment itself as lifecycle owner.
                aboutLiveData.observe(this, (Observer<PricingRules.AboutInfo>) aboutInfo -> onAboutInfoChanged(this, aboutInfo));
            }
        }
    }

    @Inject
    public AboutFragment() {
    }

    /**
     * Appended to every loaded URL; it begins with "?" so it forms the whole query string.
     */
    final static String VERSION = "?VERSION=4.6.5500&REVISION=40716";

    /**
     * Switches to web mode, configures the WebView, installs a fresh client on each call, then
     * loads phpSite + htmlLocation + VERSION, e.g. "base/" and "about.html" give
     * "base/about.html?VERSION=4.6.5500&REVISION=40716".
     */
    public final void loadHtmlPage(String phpSite, String htmlLocation) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ViewUtils.show((WebView) getCachedView(ViewIds.wvAbout));
        ViewUtils.hide((ScrollView) getCachedView(ViewIds.scContainerAbout));
        ViewUtils.hide((TextView) getCachedView(ViewIds.tvWebSite));

        WebView webView = (WebView) getCachedView(ViewIds.wvAbout);
        // The shared setup runs before the client is installed and the URL is loaded.
        DialogBuilderFactory.setupWebView(webView);

        WebView webViewForClient = (WebView) getCachedView(ViewIds.wvAbout);
        webViewForClient.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The host activity's loading indicator is dismissed when any page finishes;
                // nothing happens if no host is attached.
                com.ralvalix.driver.AppActivity2<?> host = getAppActivity();
                if (host != null) host.dismissLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of navigating; if starting it throws, an
                // alert is shown, and true stops the WebView from loading the link either way.
                if (url.startsWith("tel:")) {
                    try {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(dialIntent);
                    } catch (Throwable error) {
                        ViewUtils.showAlertRes(activity, R.string.device_not_support_call, true);
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        String[] to = {url.replace("mailto:", "")};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        startActivity(Intent.createChooser(emailIntent, "Send email"));
                    } catch (Throwable ignored) {
                    }
                    return true;
                }
                // Other links keep the WebView's default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebView webViewForLoad = (WebView) getCachedView(ViewIds.wvAbout);
        webViewForLoad.loadUrl(phpSite + htmlLocation + VERSION);
    }

    @Override
    public void clearViewCache() {
        viewCache45.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_frag;
    }

    /**
     * Returns the cached view, or looks it up under the fragment's root and caches it; with no
     * root or no match it returns null and caches nothing, so a later call tries again.
     */
    public View getCachedView(int id) {
        Map<Integer, View> map = viewCache45;
        View view = map.get(id);
        if (view != null) {
            return view;
        }

        View baseView = getView();
        if (baseView != null) {
            view = baseView.findViewById(id);
            if (view != null) {
                map.put(id, view);
                return view;
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so a recreated layout never receives views from the
        // old one.
        clearViewCache();
    }
}
