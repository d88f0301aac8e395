package unnamed

import java.io.Serializable

/** The driver's choice of trip types to receive. */
class ServiceSetting : Serializable
