/*
 * Response carrying a queue's id and name, built on the shared BaseResponse type.
 */
package unnamed

data class EnterQueue(
    val queueId: String,
    val name: String,
) : BaseResponse()
