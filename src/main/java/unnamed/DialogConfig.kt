package unnamed

/**
 * The texts of a two-choice dialog (see [ViewUtils.showBottomOptionsRes]): [okText] labels the
 * choice that runs the second action, [cancelText] the one that runs the first; 0 / null keeps
 * the default words.
 */
data class DialogConfig(
    val titleRes: Int = 0,
    val okText: Int? = null,
    val okLabel: String? = null,
    val okColor: String? = null,
    val cancelText: Int? = null,
    val cancelLabel: String? = null,
    val cancelColor: String? = null,
    val textColor: String? = null,
    val cancelable: Boolean = false
)
