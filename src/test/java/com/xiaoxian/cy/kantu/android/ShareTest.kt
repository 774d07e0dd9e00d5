/*
 * Calls the H5 bridge's share methods and fetchShareUrl on a started game screen and checks what
 * leaves the app. That can be the ACTION_CHOOSER intent with its wrapped send intent, a failure
 * toast, or the script the screen runs back on the page. shared() unwraps the chooser's
 * EXTRA_INTENT, so tests look at the actual share content.
 */
package com.xiaoxian.cy.kantu.android

import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.pelraria.business.ApiConstants
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ShareTest : AppTest() {

    /** The intent that the share chooser was opened with. */
    private fun shared(activity: android.app.Activity): Intent {
        // Consumes the next started activity, which must be the chooser.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun shareImageSavesFileAndSharesIt() {
        loggedIn()
        val activity = startGame().get()
        val image = byteArrayOf(1, 2, 3, 4)
        // Four known bytes are sent as Base64 with no line breaks, so the saved file can be
        // compared byte for byte.
        val data = Base64.encodeToString(image, Base64.NO_WRAP)
        bridge(activity).shareImage("""{"imageDataBase64":"$data","fileType":"png","platform":"1"}""")

        val send = shared(activity)
        // The stream Uri's path is read as a plain file path.
        val file = File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        // The file is named ccy_, then digits, then the given fileType as its extension.
        assertTrue(file.name.matches(Regex("ccy_\\d+\\.png")))
        assertArrayEquals(image, file.readBytes())
    }

    @Test
    fun shareImageWithoutFieldsOrWithPathInTypeFails() {
        loggedIn()
        val activity = startGame().get()
        // Without a fileType the share fails with the failure toast.
        bridge(activity).shareImage("""{"imageDataBase64":"AQID","platform":"1"}""")
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        // The reset keeps the second check from passing on the first toast.
        ShadowToast.reset()
        // A fileType that carries path parts is refused rather than put into the file name.
        bridge(activity).shareImage("""{"imageDataBase64":"AQID","fileType":"png/../../x","platform":"1"}""")
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        // Neither failed call opened the chooser.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareWebpageSharesLinkTitleAndDescription() {
        loggedIn()
        val activity = startGame().get()
        bridge(activity).shareWebpage("""{"webpageUrl":"https://h5.example/s","title":"看图猜成语","description":"来挑战","platform":"2"}""")
        val send = shared(activity)
        assertEquals("看图猜成语", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text is the description, a newline, then the link.
        assertEquals("来挑战\nhttps://h5.example/s", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun fetchShareUrlAnswersThePageWithServersLink() {
        loggedIn()
        val activity = startGame().get()
        bridge(activity).fetchShareUrl("""{"params":{"qid":"q9"}}""")
        // Only the call with callbackId cb1 has its answer checked; the wait is for any
        // onNativeResponse script.
        bridge(activity).fetchShareUrl("""{"callbackId":"cb1","params":{"qid":"q9"}}""")
        waitUntil { lastScript(activity)?.startsWith("onNativeResponse(") == true }

        val script = lastScript(activity)!!
        // 17 is the length of "onNativeResponse(", and length - 1 drops the closing parenthesis.
        // The argument is a JSON string literal whose value is itself JSON, so it is parsed twice.
        val response = JSONObject(JSONTokener(script.substring(17, script.length - 1)).nextValue() as String)
        assertEquals("cb1", response.getString("callbackId"))
        val url = JSONObject(response.getString("data")).getString("url")
        // The link is BASE_URL plus h5/share.html with from=101, the qid from the params and a
        // uid.
        assertTrue(url.startsWith(ApiConstants.BASE_URL + "h5/share.html?from=101&qid=q9&uid="))
    }
}
