/*
 * Shows one message described by the model as either a toast or a dialog, choosing the kind from
 * the model's type and position. The dialog's deep-link and in-app callbacks are passed on to the
 * caller's listeners. The open dialog is kept so that a later showDialog or dismissDialog can
 * close it.
 */
package unnamed

class DynamicDialogPresenter(
    private val mContext: BaseActivity,
    private val mModel: ErrorMessage,
    private val title: String?,
    private val listenerDeepLink: (String) -> Unit,
    private val listenerInApp: () -> Unit
) {
    /**
     * Holds whichever of the three dialog kinds is open; toasts never set it.
     */
    private var dialog: Any? = null

    /**
     * The elvis chain stops at the first cast that matches, so a bottom sheet is cancelled while
     * the other two kinds are closed.
     */
    fun dismissDialog() {
        (dialog as? DynamicBottomSheet)?.cancel() ?: (dialog as? DynamicDialog)?.close()
        ?: (dialog as? DynamicFullDialog)?.close()
    }

    fun showDialog() {
        if (this.dialog != null) {
            dismissDialog()
        }

        // Both toast types return before any dialog is built, so the model's position is ignored
        // for them.
        when (mModel.type) {
            "warning_toast" -> {
                DialogBuilderFactory.showWarningToast(
                    mContext,
                    title ?: "",
                    isScanMsg = true
                )
                return
            }

            "success_toast" -> {
                DialogBuilderFactory.showSuccessToast(
                    mContext,
                    title ?: "",
                    isScanMsg = true
                )
                return
            }
        }

        when (mModel.position) {
            "center" -> {
                dialog = DynamicDialog(mContext, mModel, title, { listenerDeepLink(it) },
                    { listenerInApp() })
                (dialog as DynamicDialog).show()
            }
            "bottom" -> {
                dialog = DynamicBottomSheet(mContext, mModel, title, { listenerDeepLink(it)  },
                    { listenerInApp() })
                (dialog as DynamicBottomSheet).show()
            }
            "full" -> {
                dialog = DynamicFullDialog(mContext, mModel, title, { listenerDeepLink(it)  },
                    { listenerInApp() })
                (dialog as DynamicFullDialog).show(
                    mContext.supportFragmentManager, ""
                )
            }
            else -> {
                // Any other position, null included, falls back to the centered dialog.
                dialog = DynamicDialog(mContext, mModel, title, { listenerDeepLink(it)  },
                    { listenerInApp() })
                (dialog as DynamicDialog).show()
            }
        }    }
}
