package com.ralvalix.driver.ui.referral.report_detail

import javax.inject.Inject
import unnamed.BaseViewModel
import unnamed.BookingLiveData
import unnamed.launchRequest
import unnamed.ReferralReportParams
import unnamed.ReferralReportResponse

/** Loads the referral report's rows for the range and currency the report screen asked for. */
class ReferralReportDetailViewModel @Inject constructor() : BaseViewModel() {

    val report = BookingLiveData<ReferralReportResponse>()

    fun getReferralReport(params: ReferralReportParams) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.getReferralReport(params.toBody())
        }, {
            hideLoading()
            report.value = it
        }, onError = {
            handleError(it)
        })
    }
}
