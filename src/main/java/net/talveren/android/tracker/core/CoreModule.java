/*
 * Registers the application Context and a PrefsStore built from it when a registry attaches this
 * module, so ServiceHub.getService can return both.
 */
package net.talveren.android.tracker.core;

import android.content.Context;

import net.talveren.android.tracker.storage.PrefsStore;

public final class CoreModule extends ServiceModule {
  private Context context;

  public CoreModule(Context context) {
    this.context = context;
  }

  @Override
  protected final void onRegister() {
    register(Context.class, context);
    register(PrefsStore.class, new PrefsStore(context));
  }
}
