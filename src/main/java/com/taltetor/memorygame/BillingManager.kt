package com.taltetor.memorygame

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.b.a.a.a.c
import com.b.a.a.a.h

object BillingManager : c.b {
  fun init(context: Context) {
    // When this check fails, bp stays null and every call below falls back to doing nothing or to
    // false.
    if (c.a(context)) {
      bp = c.a(context, "BILLING_LICENSE_KEY_PLACEHOLDER", "MERCHANT_ID_PLACEHOLDER", this)
      connect()
    }
  }

  private fun connect() {
    bp?.c()
  }

  fun release() {
    bp?.d()
  }

  fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
    return bp?.a(requestCode, resultCode, data) ?: false
  }

  // RECIEVER
  override fun a(productId: String, details: h?) {
  }

  override fun b() {
  }

  override fun a() {
  }

  override fun a(errorCode: Int, error: Throwable?) {
  }

  fun purchase(activity: Activity, index: Int) {
    if (bp?.g() == true) {
      // index must be 0 or 1 to address productIds, or it throws.
      bp?.a(activity, productIds[index])
    }
  }

  fun isPurchased(): Boolean {
    // Only the first product id counts toward this result.
    return bp?.a(productIds[0]) ?: false
  }

  private val productIds = listOf("com.taltetor.memorygame.premium", "android.test.purchased")
  private var bp: c? = null
}
