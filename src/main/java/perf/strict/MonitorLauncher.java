/*
 * Lets callers assemble an OlympicPolicy through a fluent holder and apply it in one step. Each
 * enable call on PolicyBuilderHolder is forwarded to an OlympicPolicy.Policy.Builder, build()
 * wraps the result in a PolicyHolder, and apply hands it to OlympicPolicy.setPolicy, which starts
 * the matching plugins.
 */
package perf.strict;

import androidx.annotation.NonNull;

public class MonitorLauncher {
  public static void  apply(@NonNull PolicyHolder holder) {
    // Each call replaces the process-wide policy and starts the plugins for the new flags again.
    OlympicPolicy.setPolicy(holder.policy);
  }

  public static class PolicyHolder {
    private final OlympicPolicy.Policy policy;

    public PolicyHolder(OlympicPolicy.Policy policy) {
      this.policy = policy;
    }


    public static final class PolicyBuilderHolder {
        /**
         * One builder per holder, so enable calls made after build() still change policies built
         * later from the same holder.
         */
        OlympicPolicy.Policy.Builder policyBuilder = new OlympicPolicy.Policy.Builder();

        public PolicyHolder build() {
            return new PolicyHolder(this.policyBuilder.build());
        }

      /**
       * 主线程卡顿
       */
      public PolicyBuilderHolder enableMainBlocked() {
        this.policyBuilder.enableMainBlocked();
        return this;
      }

      public PolicyBuilderHolder enableActivityLeak() {
        this.policyBuilder.enableActivityLeak();
        return this;
      }

      public PolicyBuilderHolder enableFlag128() {
        this.policyBuilder.enableFlag128();
        return this;
      }

      public PolicyBuilderHolder enableMultiService() {
        this.policyBuilder.enableMultiService();
        return this;
      }

      public PolicyBuilderHolder enableMultiReceiver() {
        this.policyBuilder.enableMultiReceiver();
        return this;
      }

      public PolicyBuilderHolder enableOverBitmap() {
        this.policyBuilder.enableOverBitmap();
        return this;
      }
    }
  }
}
