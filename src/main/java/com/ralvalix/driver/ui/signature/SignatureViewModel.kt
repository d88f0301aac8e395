package com.ralvalix.driver.ui.signature

import unnamed.BaseViewModel
import javax.inject.Inject

/** The signature screen's view model: the pad keeps the strokes, the caller sends the result. */
class SignatureViewModel @Inject constructor() : BaseViewModel()
