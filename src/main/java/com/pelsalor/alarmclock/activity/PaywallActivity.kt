/*
 * Shows the subscription offer: a features list, two plan rows, and subscribe and close controls,
 * each wired to one listener type with its own integer. The billing manager's monthly and yearly
 * product LiveData store their values in monthProduct and yearProduct and then pass them to a
 * callback object that receives this activity. No code here assigns the offer, currency, label or
 * price fields; the helper methods only read them. formatPrice turns micros into a localized
 * currency string, refreshSavings compares the yearly price with the monthly plan's yearly cost,
 * refreshPlans writes the labels, and updatePeriodSelection marks the chosen row.
 */
package com.pelsalor.alarmclock.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui.FunctionObserver
import app.alarm.ui.PaywallClickListener
import app.alarm.ui.PaywallPeriod
import app.alarm.ui.PaywallSubscriptionCallback
import app.alarm.adapters.SubscriptionFeatureAdapter
import billing.BillingFlow
import com.android.billingclient.api.ProductDetails
import com.pelsalor.alarmclock.R
import repository.AlarmRepository
import java.text.NumberFormat
import java.util.Currency

/** The premium offer: what it brings, the monthly and yearly plans with their prices, and subscribe. */
class PaywallActivity : BaseThemedActivity() {
    /** The price views. */
    class Binding(
        val monthPrice: TextView,
        val monthPricePerMonth: TextView,
        val monthPriceForYear: TextView,
        val yearPrice: TextView,
        val yearPricePerMonth: TextView,
        val yearSaving: TextView,
        val monthPlan: TextView,
        val yearPlan: TextView,
    )

    /**
     * Assigned first thing in onCreate after setContentView, before any listener or observer is
     * attached; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    @JvmField
    var selectedPeriod = PaywallPeriod.Year

    /**
     * The BillingFlow is built only when value is first read, wrapping the billing manager from
     * AlarmRepository.
     */
    @JvmField
    val billingFlow: Lazy<BillingFlow> = lazy { BillingFlow(AlarmRepository.app().billingManager()) }

    @JvmField
    var monthProduct: ProductDetails? = null

    @JvmField
    var yearProduct: ProductDetails? = null

    var monthlyOffer: ProductDetails.SubscriptionOfferDetails? = null
    var yearlyOffer: ProductDetails.SubscriptionOfferDetails? = null
    /**
     * Passed to Currency.getInstance in formatPrice, which throws IllegalArgumentException for a
     * code that is not a valid ISO 4217 currency.
     */
    var currencyCode = "USD"
    var monthlyPriceLabel = ""
    var yearlyPriceLabel = ""
    /**
     * Prices are in micros, millionths of the currency unit, as Play Billing reports them; zero
     * means not yet known and makes refreshSavings return early.
     */
    var monthlyPriceForYear = 0L
    var yearlyPrice = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)
        binding = Binding(
            findViewById(R.id.monthPrice), findViewById(R.id.monthPricePerMonth), findViewById(R.id.monthPriceForYear),
            findViewById(R.id.yearPrice), findViewById(R.id.yearPricePerMonth), findViewById(R.id.yearSaving),
            findViewById(R.id.monthPlan), findViewById(R.id.yearPlan),
        )
        findViewById<RecyclerView>(R.id.rvFeatures).adapter = SubscriptionFeatureAdapter()
        findViewById<TextView>(R.id.monthPlan).setOnClickListener(PaywallClickListener(this, 0))
        findViewById<TextView>(R.id.yearPlan).setOnClickListener(PaywallClickListener(this, 1))
        findViewById<TextView>(R.id.bSubscribe).setOnClickListener(PaywallClickListener(this, 2))
        findViewById<TextView>(R.id.bClose).setOnClickListener(PaywallClickListener(this, 3))
        val billing = AlarmRepository.app().billingManager()
        // observe ties delivery to this activity's lifecycle; each delivered value, possibly null,
        // is stored first and then handed to the callback.
        billing.monthlyPremium.observe(this, FunctionObserver { details: ProductDetails? ->
            monthProduct = details
            PaywallSubscriptionCallback(this, 0).invoke(details)
        })
        billing.yearlyPremium.observe(this, FunctionObserver { details: ProductDetails? ->
            yearProduct = details
            PaywallSubscriptionCallback(this, 1).invoke(details)
        })
        // Marks the preselected year row before the user taps anything.
        updatePeriodSelection()
    }

    fun updatePeriodSelection() {
        binding.monthPlan.isSelected = selectedPeriod == PaywallPeriod.Month
        binding.yearPlan.isSelected = selectedPeriod == PaywallPeriod.Year
    }

    /**
     * Example: 4_990_000 micros becomes 4.99 and is printed in the device locale's currency format
     * with currencyCode's symbol.
     */
    fun formatPrice(micros: Long): String = NumberFormat.getCurrencyInstance().apply {
        currency = Currency.getInstance(currencyCode)
    }.format(micros / 1_000_000.0)

    /** The yearly plan's saving against twelve months of the monthly one. */
    fun refreshSavings() {
        // Skips the update while either price is unknown, which also keeps the division below from
        // dividing by zero.
        if (monthlyPriceForYear <= 0 || yearlyPrice <= 0) return
        // Multiplying before dividing keeps precision in Long arithmetic, and the final division
        // truncates: monthlyPriceForYear 59_880_000 and yearlyPrice 29_990_000 give 29_890_000 *
        // 100 / 59_880_000 = 49 percent; a yearly price above the monthly total gives a negative
        // number.
        val percent = ((monthlyPriceForYear - yearlyPrice) * 100 / monthlyPriceForYear).toInt()
        binding.yearSaving.text = getString(R.string.save_percent, percent)
    }

    fun refreshPlans() {
        binding.monthPlan.text = monthlyPriceLabel
        binding.yearPlan.text = yearlyPriceLabel
    }
}
