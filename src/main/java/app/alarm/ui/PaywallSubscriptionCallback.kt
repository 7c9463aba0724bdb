/*
 * Fills the paywall screen from Play Billing product details for one subscription. It picks the
 * offer whose base plan matches, stores that offer with its currency and price figures on the
 * activity, and writes the price texts into the bound views. It then asks the activity to refresh
 * savings and plans. An instance is passed to a billing query as a function, and type decides
 * which plan it looks for.
 */
package app.alarm.ui

import android.util.Log
import com.android.billingclient.api.ProductDetails
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.PaywallActivity

// type 0 handles the monthly subscription, any other value the yearly one
class PaywallSubscriptionCallback(
    val activity: PaywallActivity,
    val type: Int
) : (ProductDetails?) -> Unit {

    override fun invoke(productDetails: ProductDetails?) {
        when (type) {
            0 -> {
                Log.d("bla", "month sub: $productDetails")
                // A null product or a null offer list returns early, so neither refresh call runs.
                val offers = productDetails?.subscriptionOfferDetails ?: return
                for (offer in offers) {
                    // If several offers share this base plan, each one overwrites the last, so the
                    // final match wins.
                    if (offer.basePlanId != "premium-month") {
                        continue
                    }
                    Log.d("bla", "premium-month - " + offer.offerId)
                    activity.monthlyOffer = offer
                    // Only the first pricing phase is read for the displayed price.
                    val phase = offer.pricingPhases.pricingPhaseList[0]
                    activity.currencyCode = phase.priceCurrencyCode
                    val price = phase.priceAmountMicros
                    val priceText = activity.formatPrice(price)
                    activity.monthlyPriceLabel = activity.getString(R.string.s_monthly, priceText)
                    // The yearly cost of the monthly plan, in priceAmountMicros units: for
                    // example, 2,990,000 times 12 gives 35,880,000.
                    val priceForYear = price * 12
                    activity.monthlyPriceForYear = priceForYear
                    activity.binding.monthPrice.text = priceText
                    activity.binding.monthPricePerMonth.text = activity.getString(R.string.s_per_month, priceText)
                    activity.binding.monthPriceForYear.text = activity.formatPrice(priceForYear)
                }
                activity.refreshSavings()
                activity.refreshPlans()
            }

            else -> {
                Log.d("bla", "year sub: $productDetails")
                val offers = productDetails?.subscriptionOfferDetails ?: return
                for (offer in offers) {
                    if (offer.basePlanId != "premium-year") {
                        continue
                    }
                    Log.d("bla", "premium-year - " + offer.offerId)
                    activity.yearlyOffer = offer
                    val phase = offer.pricingPhases.pricingPhaseList[0]
                    activity.currencyCode = phase.priceCurrencyCode
                    val price = phase.priceAmountMicros
                    val priceText = activity.formatPrice(price)
                    activity.yearlyPriceLabel = activity.getString(R.string.s_yearly, priceText)
                    activity.yearlyPrice = price
                    activity.binding.yearPrice.text = priceText
                    // Integer division truncates: 29,990,000 / 12 gives 2,499,166 and drops a
                    // remainder of 8.
                    val perMonthText = activity.formatPrice(price / 12)
                    activity.binding.yearPricePerMonth.text = activity.getString(R.string.s_per_month, perMonthText)
                }
                activity.refreshSavings()
                activity.refreshPlans()
            }
        }
    }
}
