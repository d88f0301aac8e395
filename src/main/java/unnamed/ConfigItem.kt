package unnamed

import java.io.Serializable

/** One entry of a fleet-configured list (menu, cancel reasons, report items). */
class ConfigItem : Serializable
