/*
 * Returns an Int from the repository: when unchecked it loads using mins, and when checked it
 * loads without them.
 */
package unnamed

class ChangeStatusRequest(
    private val checked: Boolean,
    private val viewModel: MainViewModel,
    private val mins: Int
) {
    suspend operator fun invoke(): Int {
        return if (!checked) viewModel.repository.remoteLoadInteger(mins)
        else viewModel.repository.remoteLoadInt()
    }
}
