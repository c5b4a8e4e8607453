package com.solnofen.dddispatch.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solnofen.dddispatch.R

abstract class DDLocationPolicyDialog(ctx: Context): Dialog(ctx) {

    private lateinit var txtLocationPolicy: TextView

    init {
        // Back press and outside touches cannot close it, and the agree listener does not dismiss,
        // so onAgreeClicked must.
        setCancelable(false)

        val v = LayoutInflater.from(ctx).inflate(R.layout.dialog_dd_location_policy, null)
        setContentView(v)

        // Read only after setContentView, since the view was inflated without a parent; a 1080 px
        // screen gives 972 px.
        val layoutParams = v.layoutParams
        layoutParams.width = (ctx.resources.displayMetrics.widthPixels * 0.9).toInt()
        v.layoutParams = layoutParams

        setOnClickListeners(v)
        initViews(v)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Function to initialize the views of the dialog
     * @param v dialog content view
     */
    private fun initViews(v: View) {
        txtLocationPolicy = v.findViewById(R.id.txt_location_policy)
    }

    /**
     * Function to set text in views show in the dialog
     * @param policyText the location policy text to show in the dialog
     * @return current instance of the dialog
     */
    fun setDataInUI(policyText: String?): DDLocationPolicyDialog {
        // A null text shows as empty; returning this allows chaining before show().
        txtLocationPolicy.text = policyText?.trim()
        return this
    }

    /**
     * Function to set click listeners to the dialog buttons
     * @param v dialog content view
     */
    private fun setOnClickListeners(v: View) {
        v.findViewById<View>(R.id.btn_agree).setOnClickListener {
            onAgreeClicked()
        }
    }

    /**
     * Function called when user clicks on agree button
     */
    abstract fun onAgreeClicked()
}
