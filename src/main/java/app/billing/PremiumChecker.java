/*
 * Concrete billing manager with three in-app activation skus and no subscriptions; isActivated
 * reports activation when any of the three has a matching stored ownership token.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PremiumChecker extends BillingManager {

    public PremiumChecker(Activity activity, BillingListener billingListener) {
        super(activity, billingListener);
    }

    /**
     * Checks the skus in order and stops at the first owned one, using stored tokens alone, so no
     * connection or instance is needed.
     */
    public static boolean isActivated(Context context) {
        if (BillingManager.isPurchased(context, "com.talvenix.multtable.activation"))
            return true;
        if (BillingManager.isPurchased(context, "com.talvenix.multtable.activation.2"))
            return true;
        if (BillingManager.isPurchased(context, "com.talvenix.multtable.activation.5"))
            return true;
        return false;
    }

    @Override
    protected List<String> getInAppSkus() {
        return Arrays.asList("com.talvenix.multtable.activation", "com.talvenix.multtable.activation.2", "com.talvenix.multtable.activation.5");
    }

    @Override
    protected List<String> getSubsSkus() {
        return Collections.emptyList();
    }
}
