/*
 * Collects service instances keyed by class until finish is called, after which register throws
 * IllegalStateException. A class registered twice keeps the last instance. Every method locks the
 * registry.
 */
package net.talveren.android.tracker.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the services that modules register. After finish() nothing more is taken.
 *
 */
public final class ServiceRegistry {
  private final Map<Class, Object> services = new HashMap<Class, Object>();
  private boolean finished = false;

  public static ServiceRegistry create() {
    return new ServiceRegistry();
  }

  public synchronized void register(Class clazz, Object service) {
    if (finished) {
      throw new IllegalStateException("Registry is already finished");
    }
    services.put(clazz, service);
  }

  public synchronized void finish() {
    finished = true;
  }

  public synchronized Map<Class, Object> getServices() {
    return services;
  }
}
