/*
 * Loads the country list and calling-code groups, then fills the view model's full and filtered
 * country lists on the main dispatcher. When no country is selected yet, it maps a region to a
 * calling code and takes that group's priority-0 country. If no group matches, it builds a country
 * from resources.
 */
package unnamed

import android.content.Context
import android.util.SparseArray
import com.qupworld.lib.library.Country
import global.taas.wez.driver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCountriesFlow(
    private val context: Context,
    private val viewModel: EmergencyAddViewModel,
) {
    suspend fun invoke(coroutineScope: CoroutineScope) {
        val pair = PermissionUtils.loadCountryLists(context)
        val countries = pair.first
        val countryGroupByCountryCodes: SparseArray<ArrayList<Country>> = pair.second
        withContext(Dispatchers.Main) {
            viewModel.countries.clear()
            viewModel.countries.addAll(countries)
            viewModel.filteredCountries.value = countries
            var selectedCountry = viewModel.selectedCountry.value

            // Pick a default country from the saved or device region when none was selected yet.
            if (selectedCountry == null) {
                // Index 1 of the stored permissions is used as the region code, and when it is
                // null the device default region is used instead.
                val regionCode =
                    viewModel.repository.getPermissions()[1] ?: PermissionUtils.getDefaultRegion(context)
                val countryCode = viewModel.phoneNumberUtil.getCountryCodeForRegion(regionCode)
                val group = countryGroupByCountryCodes[countryCode]
                if (group != null) {
                    // Take the entry with priority 0 for this calling code.
                    for (country in group) {
                        if (country.mPriority == 0) {
                            selectedCountry = country
                            break
                        }
                    }
                } else {
                    // No group exists for this calling code, so the fallback country comes from
                    // app resources.
                    val name: String = context.getString(R.string.country_line)
                    val countryCode: Int = context.resources.getInteger(R.integer.country_num)
                    selectedCountry = Country(name, countryCode)
                }
            }
            // This writes back even when the value is unchanged, and it writes null if the group
            // had no priority-0 entry.
            viewModel.selectedCountry.value = selectedCountry
        }
    }
}
