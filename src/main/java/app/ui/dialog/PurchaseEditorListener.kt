/*
 * Editor-action listener that hands the answer field, the two numbers and the option's id to
 * PurchaseDialog.verifyAnswer for any action id.
 */
package app.ui.dialog

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * Keyboard action of the purchase gate: checks the typed sum like the OK button.
 */
internal class PurchaseEditorListener(
    val dialog: PurchaseDialog, val answer: EditText, val first: Int, val second: Int, val option: View?
) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        dialog.verifyAnswer(answer, first, second, option?.id ?: View.NO_ID)
        // Returning true marks every editor action as handled.
        return true
    }
}
