// Stand-in for Huawei Game Service (com.huawei.hms.jos.games), which no registry serves.
// The player's age and the minutes played before this session are state that the account holder sets;
// GAMEBEGIN opens a session, the extra info adds its minutes, and GAMEEND closes it.
// The float window (buoy) is a small view laid over the activity's content.
package com.huawei.hms.jos.games

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.jos.JosAppsClient
import com.huawei.hms.jos.games.player.Player
import com.huawei.hms.jos.games.player.PlayerExtraInfo
import com.huawei.hms.support.api.client.Status
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import org.json.JSONObject
import java.util.UUID

object Games {
    var isAdult = true
    var playedMinutes = 0

    /** Open sessions: transaction id to the time GAMEBEGIN was sent. */
    internal val sessions = HashMap<String, Long>()

    @JvmStatic
    fun getBuoyClient(activity: Activity) = BuoyClient(activity)

    @JvmStatic
    fun getPlayersClient(activity: Activity, account: AuthHuaweiId?) = PlayersClient(account)
}

class BuoyClient internal constructor(private val activity: Activity) {

    fun showFloatWindow() {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        if (content.findViewWithTag<View>(TAG) != null) return
        val buoy = View(activity).apply { tag = TAG; setBackgroundColor(Color.rgb(207, 10, 44)) }
        content.addView(buoy, FrameLayout.LayoutParams(96, 96, Gravity.START or Gravity.CENTER_VERTICAL))
    }

    fun hideFloatWindow() {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        content.findViewWithTag<View>(TAG)?.let { content.removeView(it) }
    }

    companion object {
        const val TAG = "hms_buoy"
    }
}

class PlayersClient internal constructor(private val account: AuthHuaweiId?) {

    private fun <T> answer(result: () -> T?): Task<T> {
        if (!JosAppsClient.initialized) return Task.failure(ApiException(Status(7018)))
        if (account?.openId == null) return Task.failure(ApiException(Status(2002)))
        return result()?.let { Task.success(it) } ?: Task.failure(ApiException(Status(7006)))
    }

    val currentPlayer: Task<Player>
        get() = answer { Player("player_" + account!!.openId) }

    fun submitPlayerEvent(playerId: String?, eventId: String?, eventType: String?): Task<String> = answer {
        when (eventType) {
            "GAMEBEGIN" -> UUID.randomUUID().toString().also { Games.sessions[it] = System.currentTimeMillis() }
            "GAMEEND" -> Games.sessions.remove(eventId)?.let { begin ->
                Games.playedMinutes += minutesSince(begin)
                eventId
            }
            else -> null
        }?.let { JSONObject().put("transactionId", it).toString() }
    }

    fun getPlayerExtraInfo(transactionId: String?): Task<PlayerExtraInfo> = answer {
        Games.sessions[transactionId]?.let { PlayerExtraInfo(Games.isAdult, Games.playedMinutes + minutesSince(it)) }
    }

    private fun minutesSince(time: Long) = ((System.currentTimeMillis() - time) / 60000).toInt()
}
