// Stand-in for the maker's own com.qupworld.lib.library.Country (not published): a country of the
// phone-number picker, with its name, ISO region, calling code and list position.
package com.qupworld.lib.library;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class Country {

    public String mName;
    public String mCountryISO;
    public int mCountryCode;
    /** The calling code as shown, e.g. "+84". */
    public String mCountryCodeStr;
    /** 0 marks the main region of a calling code shared by several regions (e.g. US for +1). */
    public int mPriority;
    /** Position of this country in the picker list. */
    public int mNum;

    /** A country known only by its name and calling code; the region is the main one of that code. */
    public Country(String name, int countryCode) {
        this(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode), name, countryCode, 0);
    }

    public Country(String countryISO, String name, int countryCode, int priority) {
        this.mCountryISO = countryISO;
        this.mName = name;
        this.mCountryCode = countryCode;
        this.mCountryCodeStr = "+" + countryCode;
        this.mPriority = priority;
    }

    /** The flag drawable named "flag_" + lower-case ISO region, or 0 when the app has none. */
    public int getResId(Context context) {
        if (mCountryISO == null) {
            return 0;
        }
        String name = "flag_" + mCountryISO.toLowerCase(Locale.US);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
