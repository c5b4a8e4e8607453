/*
 * Binds freight-bill notes into RecyclerView rows: author, date, note text, an optional context
 * label and optional edit and delete buttons. After each bind, a one-shot layout listener checks
 * whether the note's last line is ellipsized. If it is, the listener shows a read-more link and
 * records this on the bean. Tapping read more expands the note fully, and tapping the note
 * collapses it to three lines. Edit and delete clicks go to the abstract itemClicked that a
 * subclass implements, and isEditable false hides those buttons at bind time.
 */
package com.solnofen.dddispatch.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBNotesBean

import java.util.ArrayList

abstract class DDFreightBillNotesAdapter(private val mNotes: ArrayList<DDFBNotesBean>,
                                         private val isEditable: Boolean = true)
    : RecyclerView.Adapter<DDFreightBillNotesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DDFreightBillNotesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.fbill_notes_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: DDFreightBillNotesAdapter.ViewHolder, position: Int) {
        val bean = mNotes[position]
        // Holders are recycled, so every field is reset even when the bean lacks a value.
        // Otherwise a row could keep the previous note's author or context.
        if (bean.createdby != null) {
            holder.mNameTV.text = bean.createdby
        } else {
            holder.mNameTV.text = ""
        }

        holder.mDateTV.text = bean.createdat
        holder.mNotesTV?.let {
            it.text = bean.notes
        }
        if (bean.contextname != null) {
            holder.mContextTV?.let {
                // For example, contextname "Load" and contextnumber "12" reach the hash_context
                // format as "load" and "12". A null number is passed as an empty string.
                it.text = String.format(holder.itemView.context.getString(R.string.hash_context),
                        bean.contextname?.toLowerCase(),
                        if (bean.contextnumber != null) bean.contextnumber else "")
            }
        } else {
            holder.mContextTV?.let {
                it.text = ""
            }
        }

        holder.mReadMoreTV?.let {
            it.setOnClickListener {
                holder.mNotesTV?.let {
                    // Integer.MAX_VALUE removes the line limit. The link is made INVISIBLE rather
                    // than GONE, so it keeps its space in the row.
                    it.maxLines = Integer.MAX_VALUE
                }
                holder.mReadMoreTV?.let { it.visibility = View.INVISIBLE }
                holder.mNotesTV?.invalidate()
            }
        }

        holder.mNotesTV?.let {
            it.setOnClickListener {
                // The read-more link returns only if the layout check has already marked this bean
                // as ellipsized.
                holder.mNotesTV?.let { it.maxLines = 3 }
                if (bean.isReadMore)
                    holder.mReadMoreTV?.let { it.visibility = View.VISIBLE }

            }
        }

        setEditAndDeleteIcons(holder, bean)

        holder.mNotesTV?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener on its first call makes the check run once per bind, after
                // the TextView has a Layout.
                holder.mNotesTV?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // Show "read more" only when the last line of the notes is ellipsized
                holder.mNotesTV!!.layout?.let {
                    val lines = it.lineCount
                    if (lines > 0) {
                        // An ellipsis caused by a line limit appears on the last line. A note that
                        // fits leaves the link GONE and isReadMore unchanged.
                        if (it.getEllipsisCount(lines - 1) > 0) {
                            // Found a line with Ellipsis
                            holder.mReadMoreTV?.let { it.visibility = View.VISIBLE }
                            bean.isReadMore = true
                        } else {
                            // No line found with ellipsized
                            holder.mReadMoreTV?.let { it.visibility = View.GONE }
                        }
                    }
                }
            }
        })
    }

    private fun setEditAndDeleteIcons(holder: ViewHolder, bean: DDFBNotesBean) {
        if (!isEditable) {
            holder.mDeleteBtn.visibility = View.GONE
            holder.mEditBtn.visibility = View.GONE
            holder.mReadMoreTV?.let {
                it.visibility = View.GONE
            }
            return
        }

        // canedit is compared to "Y" ignoring case. Any other value hides both buttons.
        if (bean.canedit.equals("Y", ignoreCase = true)) {
            holder.mDeleteBtn.visibility = View.VISIBLE
            holder.mEditBtn.visibility = View.VISIBLE

            holder.mDeleteBtn.setOnClickListener {
                // Delete passes no text, while edit also passes the note's current text.
                itemClicked("del", bean.fbnotesid, null)
            }
            holder.mEditBtn.setOnClickListener {
                itemClicked("edit", bean.fbnotesid, bean.notes)
            }
        } else {
            holder.mDeleteBtn.visibility = View.GONE
            holder.mEditBtn.visibility = View.GONE

        }
    }

    override fun getItemCount(): Int {
        return mNotes.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mDateTV: TextView = itemView.findViewById(R.id.date_tv)
        internal var mNotesTV: TextView? = itemView.findViewById(R.id.notes_tv)
        internal var mReadMoreTV: TextView? = itemView.findViewById(R.id.read_more_tv)
        internal var mEditBtn: Button = itemView.findViewById(R.id.edit_btn)
        internal var mDeleteBtn: Button = itemView.findViewById(R.id.delete_btn)
        internal var mNameTV: TextView = itemView.findViewById(R.id.name_tv)
        internal var mContextTV: TextView = itemView.findViewById(R.id.context_tv)
    }

    /**
     * Called with type "del" or "edit" and the note's fbnotesid.
     */
    abstract fun itemClicked(type: String, id: String, notes: String?)
}
