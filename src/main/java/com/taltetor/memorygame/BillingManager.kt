/*
 * Wraps one BillingProcessor for in-app purchases: init creates and initializes it only when the
 * billing service is available, so every later call goes through a null-safe reference and does
 * nothing, or returns false, when billing never started. The activity must pass its results to
 * handleActivityResult for a purchase flow to finish, and call release when done. The billing
 * callbacks are left empty.
 */
package com.taltetor.memorygame

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

object BillingManager : BillingProcessor.IBillingHandler {
  fun init(context: Context) {
    if (BillingProcessor.isIabServiceAvailable(context)) {
      bp = BillingProcessor.newBillingProcessor(context, "BILLING_LICENSE_KEY_PLACEHOLDER", "MERCHANT_ID_PLACEHOLDER", this)
      connect()
    }
  }

  private fun connect() {
    bp?.initialize()
  }

  fun release() {
    bp?.release()
  }

  fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    return bp?.handleActivityResult(requestCode, resultCode, data) ?: false
  }

  // RECIEVER
  override fun onProductPurchased(productId: String, details: TransactionDetails?) {
  }

  override fun onPurchaseHistoryRestored() {
  }

  override fun onBillingInitialized() {
  }

  override fun onBillingError(errorCode: Int, error: Throwable?) {
  }

  fun purchase(activity: Activity, index: Int) {
    // A purchase starts only once the processor reports itself initialized, and index selects an
    // entry of productIds.
    if (bp?.isInitialized == true) {
      bp?.purchase(activity, productIds[index])
    }
  }

  fun isPurchased(): Boolean {
    // Only the first product id is checked.
    return bp?.isPurchased(productIds[0]) ?: false
  }

  private val productIds = listOf("com.taltetor.memorygame.premium", "android.test.purchased")
  private var bp: BillingProcessor? = null
}
