package unnamed;

/**
 * The class whose fields {@link FieldsInjector} sets.
 */
public class InjectionTarget {
    public InjectedService service;
    public InjectedRepository repository;
    public InjectedManager manager;
}
