/*
 * Follows a purchase from the H5 page's openItem call through Huawei IAP to GameServer. buy()
 * opens item 42, which stores a placeholder record in CommonCache's KEY_UNION_HW_CHECK map under
 * HwPurchaseHelper's temp token. The payment result, a recovery call or the owned-purchase scan
 * after loading then drives the server check, which grants the gold and drops the record.
 * IapClient.payNext and IapClient.owned decide what the store reports, and the tests wait on
 * GameServer's gold and on the records map.
 */
package com.xiaoxian.cy.kantu.android

import android.app.Activity
import android.content.Intent
import com.huawei.hms.iap.IapClient
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.pelraria.business.common.storage.prefs.CommonCache
import com.pelraria.busniess.ktccy.activity.MainGameH5Activity
import com.pelraria.busniess.login.helper.HwPurchaseHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.GameServer
import java.time.Duration
import android.os.Looper

class PurchaseTest : AppTest() {

    /**
     * A getter, so the map is read afresh on every access while the purchase code rewrites it.
     */
    private val records get() = CommonCache.getMap("KEY_UNION_HW_CHECK")

    /** The page buys item 42; the payment screen that opens (request code 6666). */
    private fun buy(activity: MainGameH5Activity): Intent {
        bridge(activity).openItem("""{"url":"https://h5.example/shop?itemId=42"}""")
        // peek leaves the entry in place; the next line consumes it.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val pay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(6666, pay.requestCode)
        return pay.intent
    }

    @Test
    fun paidPurchaseIsCheckedByServerAndGoldRefreshReachesPage() {
        val token = loggedIn()
        val activity = startGame().get()
        val pay = buy(activity)
        // Before any payment, the placeholder already holds the product id ccy_gold_42 for item
        // 42.
        assertEquals("ccy_gold_42", JSONObject(records[HwPurchaseHelper.getTempTokenKey()]).getString("huawei_id"))

        // payNext makes the next parsed result a paid purchase with a fresh token, which is also
        // added to owned.
        IapClient.payNext()
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, Intent())
        waitUntil { GameServer.gold(token) == 420 }
        // A purchase that has been checked loses its placeholder record.
        assertFalse(records.containsKey(HwPurchaseHelper.getTempTokenKey()))
        // the gold is refreshed 2 s after the check
        waitUntil {
            // Each pass moves the main looper 100 ms so the delayed refresh can run and send its
            // script to the page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            lastScript(activity) == "notifyTitleChange()"
        }
    }

    @Test
    fun unpaidResultDropsPlaceholderAndRepeatWithinThreeSecondsIsIgnored() {
        val token = loggedIn()
        val activity = startGame().get()
        val pay = buy(activity)
        // A second openItem right after the first falls inside the three-second window; no second
        // payment screen appears afterwards.
        bridge(activity).openItem("""{"url":"https://h5.example/shop?itemId=42"}""")

        // Without payNext the result is 60000 (cancelled), so the placeholder is dropped and no
        // retry is pending.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, Intent())
        assertTrue(records.isEmpty())
        assertFalse(HwPurchaseHelper.isPendingRetry())
        // The sleep and idle give background work time to finish before asserting that nothing
        // happened.
        Thread.sleep(300)
        idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(0, GameServer.gold(token))
    }

    @Test
    fun failedChecksCountRetriesThenConsumeThePurchase() {
        loggedIn()
        val purchase = """{"productId":"ccy_gold_1","purchaseToken":"t1","purchaseState":0}"""
        // Putting the purchase in owned lets the final consume find it.
        IapClient.owned += purchase
        // Each failed check of the unknown order raises retry_times in the record kept under the
        // purchase token: 0, then 1, then 2.
        for (expected in listOf("0", "1", "2")) {
            HwPurchaseHelper.recoverPurchase(purchase, "no-such-order", "ccy_gold_1", null)
            waitUntil { records["t1"]?.let { JSONObject(it).getString("retry_times") == expected } == true }
        }
        // The fourth failure consumes the purchase and removes its record, which also empties
        // owned.
        HwPurchaseHelper.recoverPurchase(purchase, "no-such-order", "ccy_gold_1", null)
        waitUntil { !records.containsKey("t1") }
        assertTrue(IapClient.owned.isEmpty())
    }

    @Test
    fun afterLoadingOwnedPurchaseIsRepairedAgainstThePlaceholderOrder() {
        val token = loggedIn()
        val activity = startGame().get()
        buy(activity)
        // the store took the payment, but its result never reached the app
        IapClient.owned += """{"productId":"ccy_gold_42","purchaseToken":"lost-1","purchaseState":0}"""

        // The owned-purchase scan after loading matches lost-1's product ccy_gold_42 to the
        // placeholder order, so the server credits it.
        finishLoading(activity)
        waitUntil { GameServer.gold(token) == 420 }
        assertTrue(records.isEmpty())
        waitUntil { ShadowToast.getTextOfLatestToast() == "补单成功，请检查您的金币和钻石" }
    }

    @Test
    fun notSignedInToHuaweiStartsLogin() {
        loggedIn()
        // Clearing the Huawei account after loggedIn makes the purchase start the sign-in screen
        // instead of a payment.
        HuaweiIdAuthManager.signedIn = null
        val activity = startGame().get()
        bridge(activity).openItem("""{"url":"https://h5.example/shop?itemId=7"}""")
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(3000, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}
