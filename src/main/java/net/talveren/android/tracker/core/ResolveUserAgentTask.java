/*
 * Fills the owning SdkCore's userAgent from its context; SdkCore runs it on the main thread.
 */
package net.talveren.android.tracker.core;

final class ResolveUserAgentTask implements Runnable {
  final SdkCore owner;

  ResolveUserAgentTask(SdkCore owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.userAgent = SdkCore.resolveUserAgent(owner.context);
  }
}
