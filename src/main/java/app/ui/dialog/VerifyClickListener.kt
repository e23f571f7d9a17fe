/*
 * Click listener that passes the answer field and the two numbers to
 * AboutDialog.sendFeedbackEmail.
 */
package app.ui.dialog

import android.view.View
import android.widget.EditText

/**
 * OK button of the support gate: checks the typed sum.
 */
internal class VerifyClickListener(val dialog: AboutDialog, val answer: EditText, val first: Int, val second: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.sendFeedbackEmail(answer, first, second)
    }
}
