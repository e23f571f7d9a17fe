/*
 * Shows an About dialog whose content area is swapped between scenes: the about text with rate and
 * support buttons, a settings panel, and a sum-check screen that comes before the feedback email.
 * buildContent inflates the shell and enters the about scene. onClick reacts to the buttons by
 * entering new scenes with TransitionManager, then looks up the newly attached views through
 * contentView. setupControls binds the settings controls. onCheckedChanged, onClick and
 * onValueChange apply each change to SettingsPrefs at once. On tablets the settings controls sit
 * in the about scene from the start, and no settings button is wired there.
 */
package app.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.transition.ArcMotion
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.core.cache.GameStore
import app.core.cache.SettingsPrefs
import app.debugreport.DebugLogBuffer
import app.sound.player.SoundManager
import app.util.getString
import com.google.android.material.slider.Slider
import com.google.android.material.slider.Slider.OnChangeListener
import com.quamenix.kids.reader.GameApp
import com.quamenix.kids.reader.R
import com.quamenix.kids.reader.game.HomeActivity
import java.util.Random

/**
 * The dialog is its own listener for checkboxes, sliders and clicks, so every control routes back
 * into onCheckedChanged, onValueChange or onClick. Each of these switches on the view id.
 */
internal class AboutDialog(context: HomeActivity) : BaseDialog(context, "", ""), OnCheckedChangeListener, OnChangeListener {
    /**
     * Points BaseDialog at the large frame; the lookup runs again on every access rather than
     * being cached.
     */
    override val dialogFrame: RelativeLayout
        get() = view.findViewById<View>(R.id.big_dialog_frame) as RelativeLayout

    /**
     * Builds the shell layout and enters the first scene into its content_holder. Both branches
     * inflate the same about part. The tablet branch also binds the settings controls and labels
     * found in it, while the phone branch only wires btn_settings, whose click later swaps in the
     * settings part. Lookups on holder stay valid after TransitionManager.go because the scene
     * attaches holder under content_holder.
     */
    override fun buildContent(): View {
        // Inflated against dialogFrame only for its layout params; attachToRoot is false, so the
        // shell comes back unattached.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.layout_about_dialog, dialogFrame, false)
        var holder: View
        val scene: Scene
        if (activity.resources.getBoolean(R.bool.is_tablet)) {
            holder = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_about_part, null)
            setupControls(holder)
            (holder.findViewById<View>(R.id.ch_reading) as CheckBox).text = getString(activity, R.string.dlg_checkbox_reading_by_syllables)
            (holder.findViewById<View>(R.id.rb_male) as RadioButton).text = getString(activity, R.string.dlg_radiobutton_male_voice)
            (holder.findViewById<View>(R.id.rb_female) as RadioButton).text = getString(activity, R.string.dlg_radiobutton_female_voice)
            (holder.findViewById<View>(R.id.music_label) as TextView).text = getString(activity, R.string.dlg_title_music)
            (holder.findViewById<View>(R.id.sound_label) as TextView).text = getString(activity, R.string.dlg_title_sound)
            // The open-all-levels box gets its label only when billingMode is 0 or the user is
            // pro; in any other case it is hidden with GONE and takes no space.
            if (GameApp.instance!!.billingMode == 0 || GameApp.instance!!.userPro) {
                (holder.findViewById<View>(R.id.ch_open_all_levels) as TextView).text = getString(activity, R.string.dlg_open_all_levels_label)
            } else {
                val tv = holder.findViewById<View>(R.id.ch_open_all_levels)
                tv!!.visibility = View.GONE
            }
            val parent = contentView.findViewById<View>(R.id.content_holder) as ViewGroup
            scene = Scene(parent, holder)
            // Entering the scene with no transition replaces whatever content_holder held with
            // holder right away.
            TransitionManager.go(scene)
        } else {
            holder = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_about_part, null)
            val parentView = contentView.findViewById<View>(R.id.content_holder) as ViewGroup
            scene = Scene(parentView, holder)
            // Only phones get the settings button; its click reaches onClick, which swaps in the
            // settings part.
            val btn = holder.findViewById<View>(R.id.btn_settings) as Button
            btn.setOnClickListener(this)
            btn.text = getString(activity, R.string.dlg_button_settings)
            TransitionManager.go(scene)
        }
        val titleText = holder.findViewById<View>(R.id.about_title) as TextView
        titleText.text = getString(activity, R.string.dlg_about_title)
        val messageText = holder.findViewById<View>(R.id.about_msg) as TextView
        messageText.text = getString(activity, R.string.dlg_about_text)
        val supportBtn = holder.findViewById<View>(R.id.btn_support) as Button
        val ctx = supportBtn.context
        supportBtn.text = getString(ctx, R.string.dlg_button_support)
        supportBtn.setOnClickListener(this)
        val rateBtn = holder.findViewById<View>(R.id.btn_rate) as Button
        val ctx2 = rateBtn.context
        rateBtn.text = getString(ctx2, R.string.dlg_button_rate_us)
        rateBtn.setOnClickListener(this)
        return contentView
    }

    /**
     * Loads saved values into whichever settings controls the given view holds and attaches this
     * dialog as their listener. Every lookup is nullable, so a layout lacking a control simply
     * skips it. Sliders get their value before their listener, and onValueChange also ignores
     * changes not made by the user.
     */
    fun setupControls(dialogView: View) {
        // The box is checked before its listener is attached, so loading the saved value does not
        // call onCheckedChanged and rewrite "rt".
        val preReading = dialogView.findViewById<View>(R.id.ch_reading) as CheckBox?
        preReading?.isChecked = SettingsPrefs.readBySyllables
        val readBy = dialogView.findViewById<View>(R.id.ch_reading) as CheckBox?
        readBy?.setOnCheckedChangeListener(this)
        val openAllLevels = dialogView.findViewById<View>(R.id.ch_open_all_levels) as CheckBox?
        openAllLevels?.setOnCheckedChangeListener(this)
        val chOpenAllLevels = dialogView.findViewById<View>(R.id.ch_open_all_levels) as CheckBox?
        chOpenAllLevels?.isChecked = SettingsPrefs.offlineAdsAllowed
        val musicVolumeSlider = dialogView.findViewById<View>(R.id.music_volume_slider) as Slider?
        musicVolumeSlider?.value = SettingsPrefs.getMusicVolume()
        val soundVolumeSlider = dialogView.findViewById<View>(R.id.sound_volume_slider) as Slider?
        soundVolumeSlider?.value = SettingsPrefs.getSoundVolume()
        val musicVolSlider = dialogView.findViewById<View>(R.id.music_volume_slider) as Slider?
        musicVolSlider?.addOnChangeListener(this)
        val soundVolSlider = dialogView.findViewById<View>(R.id.sound_volume_slider) as Slider?
        soundVolSlider?.addOnChangeListener(this)
        // A missing "gv" key counts as true, so with nothing stored the male radio button is
        // selected.
        if (SettingsPrefs.prefs.getBoolean("gv", true)) {
            val rbMale = dialogView.findViewById<View>(R.id.rb_male) as RadioButton?
            rbMale?.isChecked = true
        } else {
            val rbFemale = dialogView.findViewById<View>(R.id.rb_female) as RadioButton?
            rbFemale?.isChecked = true
        }
        // Radio buttons use click listeners, not check listeners, so only a user tap reaching
        // onClick writes "gv"; setting isChecked above writes nothing.
        val rbMale = dialogView.findViewById<View>(R.id.rb_male) as RadioButton?
        rbMale?.setOnClickListener(this)
        val rbFemale = dialogView.findViewById<View>(R.id.rb_female) as RadioButton?
        rbFemale?.setOnClickListener(this)
    }

    /**
     * Parses the typed answer and, when it equals first + second, opens a chooser for a mailto
     * intent addressed to the email string resource, then closes the dialog. For 12 + 30, typing
     * 42 opens the chooser; typing 41 leaves the dialog open with an error on the field.
     */
    fun sendFeedbackEmail(answer: EditText, first: Int, second: Int) {
        try {
            val typed = answer.text.toString().toInt()
            if (typed == first + second) {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:" + getString(activity, R.string.email))
                activity.startActivity(Intent.createChooser(emailIntent, getString(activity, R.string.email_send_chooser_title)))
                dismiss()
            } else {
                answer.error = getString(activity, R.string.edittext_error_wrong_value)
            }
        } catch (e: Exception) {
            // Any exception in the block, including toInt failing on empty or non-numeric text,
            // ends with the same wrong-value error on the field instead of a crash.
            answer.error = getString(activity, R.string.edittext_error_wrong_value)
        }
    }

    /**
     * Applies a checkbox change by id; a null button or any other id does nothing.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        val id: Int? = compoundButton?.id
        if (id != null && id == R.id.ch_reading) {
            val editor = SettingsPrefs.prefs.edit()
            // "rt" is persisted with apply(), and SettingsPrefs.readBySyllables is updated at once so
            // readers do not wait for the write.
            editor.putBoolean("rt", isChecked).apply()
            SettingsPrefs.readBySyllables = isChecked
        } else if (id != null && id == R.id.ch_open_all_levels) {
            // After the flag changes, GameStore.adjustGames runs and the pager adapter is told its
            // data changed so pages rebind; if viewPager or its adapter is null the refresh is
            // skipped.
            SettingsPrefs.INSTANCE.setOfflineAdsAllowed(isChecked)
            GameStore.instance.adjustGames()
            val viewPager = activity.viewPager
            viewPager?.let {
                val adapter = it.adapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles every click the dialog wires. The radio buttons store "gv" and return early, the
     * three buttons switch scenes or open another app, and any other id falls through to
     * BaseDialog.
     */
    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if (id != null && id == R.id.rb_male) {
            val editor = SettingsPrefs.prefs.edit()
            editor.putBoolean("gv", true).apply()
            return
        }
        if (id != null && id == R.id.rb_female) {
            val editor = SettingsPrefs.prefs.edit()
            editor.putBoolean("gv", false).apply()
            return
        }
        if (id != null && id == R.id.btn_settings) {
            DebugLogBuffer.appendLog("AD: click settings")
            // Swaps the about part for the settings part inside content_holder. setupControls runs
            // on the new view before the scene is entered, so saved values are in place before it
            // appears.
            val parentView = contentView.findViewById<View>(R.id.content_holder) as ViewGroup
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_settings_part, null) as ViewGroup
            setupControls(dialogView)
            val scene = Scene(parentView, dialogView)
            // The settings button moves along an arc over 400 ms while the about text and the rate
            // and support buttons fade. The settings scroll starts its scale at 400 ms, just as
            // the move ends, and runs for 600 ms.
            val set = TransitionSet()
            val settingsBtnTrans = ChangeBounds()
            settingsBtnTrans.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {

                }

                // Hides the moved settings button once its move ends; INVISIBLE keeps its space in
                // the layout.
                override fun onTransitionEnd(transition: Transition) {
                    val btnSettings = contentView.findViewById<View>(R.id.btn_settings) as Button
                    btnSettings.visibility = View.INVISIBLE
                }

                override fun onTransitionCancel(transition: Transition) {

                }

                override fun onTransitionPause(transition: Transition) {

                }

                override fun onTransitionResume(transition: Transition) {

                }
            })
            settingsBtnTrans.addTarget(R.id.btn_settings)
            settingsBtnTrans.duration = 400
            // Curves the button's path: for mostly vertical moves the arc spans at least 45
            // degrees, and no arc exceeds 90 degrees.
            val path = ArcMotion()
            path.minimumVerticalAngle = 45f
            path.maximumAngle = 90f
            path.minimumHorizontalAngle = 0f
            settingsBtnTrans.pathMotion = path
            set.addTransition(settingsBtnTrans)
            val fadeOutTrans = Fade()
            fadeOutTrans.addTarget(R.id.text_scroll)
            fadeOutTrans.addTarget(R.id.btn_rate)
            fadeOutTrans.addTarget(R.id.btn_support)
            set.addTransition(fadeOutTrans)
            val changeBoundsTransition = ScaleTransition()
            changeBoundsTransition.addTarget(R.id.setting_scroll)
            changeBoundsTransition.startDelay = 400
            changeBoundsTransition.duration = 600
            set.addTransition(changeBoundsTransition)
            TransitionManager.go(scene, set)

            // These lookups go through contentView because TransitionManager.go has already
            // attached the settings part under content_holder. The labels are set from string
            // resources here, not in setupControls.
            val chReading = contentView.findViewById<View>(R.id.ch_reading) as CheckBox
            chReading.text = getString(activity, R.string.dlg_checkbox_reading_by_syllables)
            val rbMale = contentView.findViewById<View>(R.id.rb_male) as RadioButton
            rbMale.text = getString(activity, R.string.dlg_radiobutton_male_voice)
            val rbFemale = contentView.findViewById<View>(R.id.rb_female) as RadioButton
            rbFemale.text = getString(activity, R.string.dlg_radiobutton_female_voice)

            val musicLabel = contentView.findViewById<View>(R.id.music_label) as TextView
            musicLabel.text = getString(activity, R.string.dlg_title_music)
            val soundLabel = contentView.findViewById<View>(R.id.sound_label) as TextView
            soundLabel.text = getString(activity, R.string.dlg_title_sound)

            // Same visibility rule as in buildContent: the label shows for billingMode 0 or a pro
            // user, and the box is hidden otherwise.
            if (GameApp.instance!!.billingMode == 0 || GameApp.instance!!.userPro) {
                val tvOpenAllLevels = contentView.findViewById<View>(R.id.ch_open_all_levels) as TextView
                tvOpenAllLevels.text = getString(activity, R.string.dlg_open_all_levels_label)
            } else {
                val tvOpenAllLevels = contentView.findViewById<View>(R.id.ch_open_all_levels)
                tvOpenAllLevels!!.visibility = View.GONE
            }
        } else if (id != null && id == R.id.btn_rate) {
            // Opens this package's store page through a market URI, falling back to the web page
            // when no app handles it, then closes the dialog.
            DebugLogBuffer.appendLog("AD: click ratw")
            // Google Play build check
            if ("android_build".contains("android")) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.packageName)
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                        )
                    )
                }
            } else {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("appmarket://details?id=" + activity.packageName)
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {

                }

            }
            dismiss()
        } else if (id != null && id == R.id.btn_support) {
            DebugLogBuffer.appendLog("AD: click support")
            // Replaces the content with the sum-check screen. The about part, both buttons and the
            // settings holder fade, while verify_holder scales in after 200 ms over 400 ms.
            val parentView = contentView.findViewById<View>(R.id.content_holder) as ViewGroup
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_verify, null) as ViewGroup
            val scene = Scene(parentView, dialogView)

            val set = TransitionSet()
            val optionsListFadeout = Fade()
            optionsListFadeout.addTarget(R.id.about_holder)
            optionsListFadeout.addTarget(R.id.btn_rate)
            optionsListFadeout.addTarget(R.id.btn_support)
            optionsListFadeout.addTarget(R.id.setting_holder)

            set.addTransition(optionsListFadeout)

            val changeBoundsTransition = ScaleTransition()
            changeBoundsTransition.addTarget(R.id.verify_holder)
            changeBoundsTransition.startDelay = 200
            changeBoundsTransition.duration = 400
            set.addTransition(changeBoundsTransition)
            TransitionManager.go(scene, set)

            // Each operand is 1 to 50, so the expected answer is 2 to 100. The same pair is shown
            // in text_verify and passed to both listeners.
            val first = Random().nextInt(50) + 1
            val second = Random().nextInt(50) + 1

            val verifyText = contentView.findViewById<View>(R.id.text_verify) as TextView
            verifyText.text = first.toString() + " + " + second
            val verifyAnswer = contentView.findViewById<View>(R.id.verify_answer) as EditText
            val okBtn = contentView.findViewById<View>(R.id.btn_commit) as Button
            okBtn.setOnClickListener(VerifyClickListener(this, verifyAnswer, first, second))
            okBtn.text = getString(activity, R.string.btn_commit)
            verifyAnswer.setOnEditorActionListener(VerifyEditorListener(this, verifyAnswer, first, second))
        } else {
            super.onClick(view)
        }
    }

    /**
     * Only user drags are handled, so values set in setupControls are not written back. Music
     * volume is stored under "mv" and applied at once to clipPlayer at a fifth of the slider
     * value; for example, 0.5 gives 0.1 on both channels. A player exception is printed and
     * ignored.
     */
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        if (fromUser) {
            when (slider.id) {
                R.id.music_volume_slider -> {
                    SettingsPrefs.prefs.edit().putFloat("mv", value).apply()
                    try {
                        SoundManager.clipPlayer?.setVolume(0.2f * value, 0.2f * value)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Sound volume is stored under "sv", and a SoundPreviewTask holding the new value
                // is posted to run 100 ms later on the slider's message queue.
                R.id.sound_volume_slider -> {
                    SettingsPrefs.prefs.edit().putFloat("sv", value).apply()
                    slider.postDelayed(SoundPreviewTask(value), 100)
                }
            }
        }
    }

}
