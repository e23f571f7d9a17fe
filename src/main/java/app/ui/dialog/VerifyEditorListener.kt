/*
 * Editor-action listener that passes the answer field and the two numbers to
 * AboutDialog.sendFeedbackEmail for any action, then reports the action handled.
 */
package app.ui.dialog

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

/**
 * Keyboard action of the support gate: checks the typed sum like the OK button.
 */
internal class VerifyEditorListener(val dialog: AboutDialog, val answer: EditText, val first: Int, val second: Int) :
    TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        dialog.sendFeedbackEmail(answer, first, second)
        return true
    }
}
