/*
 * Base dialog of the home screen. Its layout view is inflated when the dialog is constructed, and
 * onCreate drops the window title, sets that view, shows the chosen frame and adds the content
 * once. Subclasses change the frame by overriding dialogFrame and the body by overriding
 * buildContent. In the default content the button is the only view wired to onClick, which
 * dismisses the dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.getString
import com.quamenix.kids.reader.R
import com.quamenix.kids.reader.game.HomeActivity

/**
 * Dialog of the home screen. Its layout holds a small and a big frame; the frame chosen by
 * [dialogFrame] is shown and receives the view built by [buildContent]. Without a subclass it
 * shows the title, the message and one button that closes it.
 */
open class BaseDialog(@JvmField val activity: HomeActivity, val title: String, val message: String) :
    Dialog(activity), View.OnClickListener {

    val view: View = LayoutInflater.from(activity).inflate(R.layout.layout_base_dialog, null)

    open val dialogFrame: RelativeLayout
        get() = view.findViewById<View>(R.id.small_dialog_frame) as RelativeLayout

    /**
     * Lazy, so buildContent runs at onCreate, after any subclass has finished its own
     * construction, and only once.
     */
    val contentView: View by lazy { buildContent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature has to be dropped before setContentView adds content, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        // Only the chosen frame is made visible here; the other frame keeps its layout visibility.
        dialogFrame.visibility = View.VISIBLE
        dialogFrame.addView(contentView)
    }

    open fun buildContent(): View {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        val titleText = TextView(activity)
        titleText.text = title
        content.addView(titleText)
        val messageText = TextView(activity)
        messageText.text = message
        content.addView(messageText)
        val okButton = Button(activity)
        okButton.text = getString(activity, R.string.btn_commit)
        okButton.setOnClickListener(this)
        content.addView(okButton)
        return content
    }

    override fun onClick(view: View?) {
        dismiss()
    }
}
