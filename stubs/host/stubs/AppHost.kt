// Stand-in for the Android device that runs the app: Robolectric hosts it. main() starts the game server
// stand-in, has Robolectric create the launcher activity from the manifest, follows each screen that it
// opens, and prints what each screen shows: the visible texts of its view tree.
package stubs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activity = launch(intent)
            println("== " + activity.javaClass.simpleName + (if (activity.isFinishing) " (finished)" else ""))
            texts(activity.window.decorView).forEach { println("  " + it) }
            // Only explicit intents are followed: an implicit one, such as the action-and-package
            // sign-in intent, ends the walk here, where a device would resolve it to another app's
            // screen.
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            GameServer.start()
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }

        /** Creates, starts and shows the activity that the intent names. */
        @Suppress("UNCHECKED_CAST")
        fun launch(intent: android.content.Intent): Activity {
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return activity
        }

        /** The texts of the visible text views under the view. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
