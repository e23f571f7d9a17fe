/*
 * Click listener that hands the answer field, the two numbers and the id of option to
 * PurchaseDialog.verifyAnswer.
 */
package app.ui.dialog

import android.view.View
import android.widget.EditText

/**
 * OK button of the purchase gate: checks the typed sum for the option [option] that opened it.
 */
internal class PurchaseClickListener(
    val dialog: PurchaseDialog, val answer: EditText, val first: Int, val second: Int, val option: View?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A null option is passed on as View.NO_ID.
        dialog.verifyAnswer(answer, first, second, option?.id ?: View.NO_ID)
    }
}
