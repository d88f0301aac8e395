/*
 * Static helpers assign each dependency directly to the matching InjectionTarget field.
 * injectMembers, required by Dagger's MembersInjector, does nothing, so the fields are set only
 * through these helpers.
 */
package unnamed;

import dagger.MembersInjector;

public final class FieldsInjector implements MembersInjector<InjectionTarget> {
  public static void injectService(InjectionTarget instance, InjectedService service) {
    instance.service = service;
  }

  public static void injectRepository(InjectionTarget instance, InjectedRepository repository) {
    instance.repository = repository;
  }

  public static void injectManager(InjectionTarget instance, InjectedManager manager) {
    instance.manager = manager;
  }

  @Override
  public void injectMembers(InjectionTarget instance) {
  }
}
