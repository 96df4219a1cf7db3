/*
 * Read-only lookup of services by class. The constructor copies the given map, so later changes to
 * it are not seen, and get returns null for an unregistered class.
 */
package net.talveren.android.tracker.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The services by their type, as registered.
 *
 */
final class ServiceContainer {
  private final Map<Class, Object> services;

  ServiceContainer(Map<Class, Object> services) {
    this.services = new HashMap<Class, Object>(services);
  }

  Object get(Class clazz) {
    return services.get(clazz);
  }
}
