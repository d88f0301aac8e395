package unnamed;

/**
 * The manager that {@link FieldsInjector} injects into {@link InjectionTarget}; no line names a member of it.
 */
public class InjectedManager {
}
