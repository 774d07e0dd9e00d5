/*
 * Shows a reward dialog built from a JSON message and passes the caller's dismiss listener to it,
 * so the caller learns when the dialog closes.
 */
package android.shadow.branch

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import org.json.JSONObject

/** Shows a reward: {"params": {"gold", "bean", "peach", ...}}, each line only when it is given. */
class RewardDialogHelper {

    fun showDia(activity: Activity, json: JSONObject, listener: DialogInterface.OnDismissListener?) {
        // Without a params object nothing is shown, and the listener is never called.
        val params = json.optJSONObject("params") ?: return
        // Lines keep this fixed order whatever the JSON order: for gold 5 and peach 2 the message
        // is two lines, gold then peach, with bean skipped. A key that is present but not a number
        // reads as 0 through optInt.
        val lines = listOf("gold" to "金币", "bean" to "仙豆", "peach" to "灵果")
            .filter { params.has(it.first) }
            .joinToString("\n") { "${it.second} +${params.optInt(it.first)}" }
        AlertDialog.Builder(activity)
            .setTitle("恭喜获得")
            .setMessage(lines)
            .setPositiveButton("好的", null)
            .setOnDismissListener(listener)
            .show()
    }
}
