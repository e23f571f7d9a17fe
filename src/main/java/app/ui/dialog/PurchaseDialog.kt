/*
 * Shows a purchase dialog with a title and message that offers a Facebook option and a purchase
 * option, depending on billingMode. Both options lead to the same sum-check screen. buildContent
 * enters the option scene. onClick swaps in the check screen and hands the clicked view to its
 * listeners. verifyAnswer reports the outcome through ReportClient before acting on the chosen
 * option.
 */
package app.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.debugreport.DebugLogBuffer
import app.debugreport.ReportClient
import app.util.getString
import com.quamenix.kids.reader.GameApp
import com.quamenix.kids.reader.R
import com.quamenix.kids.reader.game.HomeActivity
import java.util.Random

internal class PurchaseDialog (context: HomeActivity, title: String, message: String) : BaseDialog(context, title, message) {

    /**
     * Points BaseDialog at the small frame, looked up again on every access.
     */
    override val dialogFrame: RelativeLayout
        get() = view.findViewById<View>(R.id.small_dialog_frame) as RelativeLayout

    /**
     * Builds the holder and enters the option content into its content_holder. billingMode 1 hides
     * the Facebook button and billingMode 2 hides the purchase button; with 0, both are shown and
     * wired to onClick.
     */
    override fun buildContent(): View {

        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_purchase_holder_dialog, null)
        val parentView = contentView.findViewById<View>(R.id.content_holder) as RelativeLayout
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_purchase_content_dialog, parentView, false)

        val titleText = dialogView.findViewById<View>(R.id.title) as TextView
        titleText.text = title
        val messageText = dialogView.findViewById<View>(R.id.message) as TextView
        messageText.text = message
        val fbButton = dialogView.findViewById<View>(R.id.btn_facebook) as Button
        if(GameApp.instance!!.billingMode == 1) {
            fbButton.visibility = View.GONE
        } else {
            fbButton.text = getString(fbButton.context , R.string.dlg_btn_facebook)
            fbButton.setOnClickListener(this)
        }

        val purchaseButton = dialogView.findViewById<View>(R.id.btn_purchase) as Button
        if(GameApp.instance!!.billingMode == 2) {
            purchaseButton.visibility = View.GONE
        } else {
            purchaseButton.text = getString(purchaseButton.context , R.string.dlg_btn_purchase)
            purchaseButton.setOnClickListener(this)
        }

        // Entering the scene with no transition places dialogView under content_holder at once.
        val scene = Scene(parentView, dialogView)
        TransitionManager.go(scene)
        return contentView
    }

    /**
     * Checks the typed sum and reports billing status 1 for a match. It reports 0 for a mismatch
     * or for any thrown exception, such as toInt failing on empty or non-numeric text. On a match,
     * viewId picks the follow-up, and btn_purchase calls launchBilling before the dialog is
     * dismissed. For 7 + 25, typing 32 reports 1; typing 33 reports 0 and puts an error on the
     * field.
     */
    fun verifyAnswer(answer: EditText, first: Int, second: Int, viewId: Int) {
        try {
            val `val` = answer.text.toString().toInt()
            if (`val` == first + second) {
                ReportClient().sendBillingStatus(1)
                when(viewId) {
                    R.id.btn_facebook -> GameApp.instance?.let {
                        // no action for the Facebook option
                      }
                    R.id.btn_purchase -> GameApp.instance?.launchBilling()
                    else -> dismiss()
                }

                dismiss()
            } else {
                ReportClient().sendBillingStatus(0)
                answer.error = getString(activity, R.string.edittext_error_wrong_value)
            }
        } catch (e: Exception) {
            ReportClient().sendBillingStatus(0)
            answer.error = getString(activity, R.string.edittext_error_wrong_value)
        }

    }

    /**
     * Both option buttons lead to the same check screen. The clicked view is given to both
     * listeners so verifyAnswer receives its id.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if((id != null && id == R.id.btn_purchase) || (id != null && id == R.id.btn_facebook)) {
            DebugLogBuffer.appendLog("PD: click btn purchase")
            val parentView = contentView.findViewById<View>(R.id.content_holder) as ViewGroup
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_verify, null) as ViewGroup
            val scene = Scene(parentView, dialogView)

            // The title, message and both buttons fade while verify_holder scales in after 200 ms
            // over 400 ms.
            val set = TransitionSet()
            val optionsListFadeout = Fade()
            optionsListFadeout.addTarget(R.id.title)
            optionsListFadeout.addTarget(R.id.message)
            optionsListFadeout.addTarget(R.id.btn_purchase)
            optionsListFadeout.addTarget(R.id.btn_facebook)

            set.addTransition(optionsListFadeout)

            val changeBoundsTransition = ScaleTransition()
            changeBoundsTransition.addTarget(R.id.verify_holder)
            changeBoundsTransition.startDelay = 200
            changeBoundsTransition.duration = 400
            set.addTransition(changeBoundsTransition)
            TransitionManager.go(scene, set)

            // Each operand is 1 to 50, so sums range from 2 to 100.
            val first = Random().nextInt(50) + 1
            val second = Random().nextInt(50) + 1

            val verifyText = contentView.findViewById<View>(R.id.text_verify) as TextView
            verifyText.text = first.toString() + " + " + second
            // setTextSize takes sp here. Sizes come from the is_tablet flag, larger on tablets for
            // the sum, the answer field and the button.
            if(verifyText.context.resources.getBoolean(R.bool.is_tablet)) {
                verifyText.textSize = 35f
            } else {
                verifyText.textSize = 22f
            }
            val verifyAnswer = contentView.findViewById<View>(R.id.verify_answer) as EditText
            verifyAnswer.setOnEditorActionListener(PurchaseEditorListener(this, verifyAnswer, first, second, view))
            if(verifyAnswer.context.resources.getBoolean(R.bool.is_tablet)) {
                verifyAnswer.textSize = 30f
            } else {
                verifyAnswer.textSize = 20f
            }

            val okBtn = contentView.findViewById<View>(R.id.btn_commit) as Button
            okBtn.setOnClickListener(PurchaseClickListener(this, verifyAnswer, first, second, view))
            okBtn.text = getString(okBtn.context , R.string.btn_commit)
            if(okBtn.context.resources.getBoolean(R.bool.is_tablet)) {
                okBtn.textSize = 22f
            }else {
                okBtn.textSize = 14f
            }
        } else {
            // Other ids go to BaseDialog's own click handling.
            super.onClick(view)
        }

    }
}
