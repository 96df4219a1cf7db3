package net.talveren.android.tracker.core;

/**
 * Abstraction for configuring how services are registered in the service registry.
 *
 */
public abstract class ServiceModule {
  private ServiceRegistry registry;

  /**
   * Called from attach after the registry is set. Implementations call register from here.
   */
  protected abstract void onRegister();

  /**
   * Register a service type and its instance with the service registry.
   *
   * @param <T> Service interface type.
   * @param clazz Class of the service interface.
   * @param service Instance of the service.
   */
  protected final <T> void register(Class<T> clazz, Object service) {
    registry.register(clazz, service);
  }

  /**
   * Attach the registry to the module.
   *
   * @param registry the service registry.
   */
  public final synchronized void attach(ServiceRegistry registry) {
    // The registry must be assigned before onRegister, because register writes through it.
    this.registry = registry;
    onRegister();
  }
}
