/*
 * initialize attaches each ServiceModule to a fresh ServiceRegistry, finishes it and publishes a
 * new ServiceContainer through a volatile field that getService reads. getService before
 * initialize throws NullPointerException because the container is null.
 */
package net.talveren.android.tracker.core;

import android.content.Context;

import net.talveren.android.tracker.util.Preconditions;

/**
 * The service hub contains all modules definition needed by the service.
 *
 */
public final class ServiceHub {
  private static volatile ServiceContainer container;

  public static Object getService(Class clazz) {
    return container.get(clazz);
  }

  public static synchronized void initialize(Context context) {
    Preconditions.checkNotNull(context, "Context is null");

    ServiceModule modules[] = new ServiceModule[] {new CoreModule(context)};

    ServiceRegistry registry = ServiceRegistry.create();
    for (ServiceModule module : modules) {
      module.attach(registry);
    }

    registry.finish();

    container = new ServiceContainer(registry.getServices());
  }
}
