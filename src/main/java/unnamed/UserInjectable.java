package unnamed;

/**
 * What {@link UserSubcomponent} injects; no line names a member of it.
 */
public class UserInjectable {
}
