/*
 * Shows a non-cancelable decline dialog where the user picks one reason and may add a comment;
 * subclasses receive both on submit or handle cancel. Reasons are supplied after construction
 * through setDataInUI, which builds one radio button per entry in the group.
 */
package com.solnofen.dddispatch.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.solnofen.dddispatch.R

abstract class DDDeclineDialog(ctx: Context) :Dialog(ctx){

    private lateinit var rgReasons: RadioGroup
    private lateinit var commentsET: TextView

    init {
        val v = LayoutInflater.from(ctx).inflate(R.layout.dialog_decline, null)
        setContentView(v)
        val lp = v.layoutParams
        lp.width = (ctx.resources.displayMetrics.widthPixels * 0.90).toInt()
        v.layoutParams = lp

        setOnClickListeners(v)
        initViews()
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * The dialog's own findViewById is used here, which works because setContentView has already
     * run in the constructor.
     */
    private fun initViews() {
        rgReasons = findViewById(R.id.decline_reasons_rg)
        commentsET = findViewById(R.id.comments_et)
    }

    /**
     * Every button is added checked, and the RadioGroup keeps only the newest checked child, so
     * the last reason ends up as the default choice; calling this again appends further buttons
     * instead of replacing them.
     */
    open fun setDataInUI(reasons: Array<String>) : DDDeclineDialog {
        for (reason in reasons){
            val radioButton = RadioButton(context)
            radioButton.id = View.generateViewId()
            val padding = context.resources.getDimension(R.dimen.margin_8).toInt()
            radioButton.setPadding(0,padding,0,context.resources.getDimension(R.dimen.margin_8).toInt())
            radioButton.text = reason
            radioButton.isChecked = true
            rgReasons.setDividerPadding(10)
            rgReasons.addView(radioButton)
        }
        return this
    }
    private fun setOnClickListeners(v: View) {
        // Submit passes the comment text and the checked button's label but does not dismiss,
        // leaving that to the subclass, while cancel dismisses right after cancelClicked.
        v.findViewById<View>(R.id.submit).setOnClickListener {                  //submit
            val selectedId = rgReasons.checkedRadioButtonId
            val radioButton: RadioButton = this.findViewById(selectedId)
            submitClicked(commentsET.text.toString(),radioButton.text.toString())
        }
        v.findViewById<View>(R.id.cancel).setOnClickListener {                  //cancel
            cancelClicked()
            dismiss()
        }
    }
    abstract fun cancelClicked()
    abstract fun submitClicked(comments: String, reason: String)

}
