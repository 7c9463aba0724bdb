/*
 * Click listener for PaywallActivity whose kind picks the action: 0 and 1 select the monthly or
 * yearly period and redraw the selection, and 2 buys or manages the selected plan. Any other value
 * closes the screen. Buying checks the stored SKUs first, so a plan already owned opens its
 * subscription page rather than starting a second purchase.
 */
package app.alarm.ui;

import android.view.View;

import billing.BillingFlow;
import com.pelsalor.alarmclock.activity.PaywallActivity;
import repository.AlarmRepository;
import app.util.AppUtils;
import com.android.billingclient.api.ProductDetails;

public final class PaywallClickListener implements View.OnClickListener {
    public final PaywallActivity activity;
    public final int kind;

    public PaywallClickListener(PaywallActivity paywallActivity, int i) {
        this.kind = i;
        this.activity = paywallActivity;
    }

    @Override
    public final void onClick(View view) {
        PaywallActivity paywallActivity = this.activity;
        switch (this.kind) {
            case 0:
                paywallActivity.selectedPeriod = PaywallPeriod.Month;
                paywallActivity.updatePeriodSelection();
                break;
            case 1:
                paywallActivity.selectedPeriod = PaywallPeriod.Year;
                paywallActivity.updatePeriodSelection();
                break;
            case 2:
                // Ordinal 0 is handled with the month SKU and product, and 1 with the year ones;
                // any other ordinal throws UnhandledStateException.
                int ordinal = paywallActivity.selectedPeriod.ordinal();
                kotlin.Lazy<BillingFlow> billingFlow = paywallActivity.billingFlow;
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        // Already subscribed: open the subscription instead of buying again
                        if (AlarmRepository.helper().hasSku("premium_year")) {
                            AppUtils.INSTANCE.openSubscriptions(paywallActivity, "premium_year");
                            break;
                        } else {
                            ProductDetails yearProduct = paywallActivity.yearProduct;
                            // When yearProduct is null, the click does nothing: no purchase starts
                            // and no message is shown.
                            if (yearProduct != null) {
                                // getValue on the lazy billing flow runs its initializer if
                                // nothing has read it yet.
                                billingFlow.getValue().launchPurchase(paywallActivity, yearProduct);
                                break;
                            }
                        }
                    } else {
                        throw new UnhandledStateException();
                    }
                } else {
                    if (AlarmRepository.helper().hasSku("premium_month")) {
                        AppUtils.INSTANCE.openSubscriptions(paywallActivity, "premium_month");
                        break;
                    } else {
                        // Same rule as the year branch: a null monthProduct leaves the click
                        // without effect.
                        ProductDetails monthProduct = paywallActivity.monthProduct;
                        if (monthProduct != null) {
                            billingFlow.getValue().launchPurchase(paywallActivity, monthProduct);
                            break;
                        }
                    }
                }
                break;
            default:
                paywallActivity.finish();
                break;
        }
    }
}
