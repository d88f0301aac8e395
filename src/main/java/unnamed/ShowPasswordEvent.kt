package unnamed

/**
 * Posted by ChangePasswordActivity when the driver leaves it with back; [isShow] is the "isShow"
 * extra the screen was opened with.
 */
class ShowPasswordEvent(val isShow: Boolean)
