/*
 * Binds each DDHazardBean's hazard, plan and time added into a row and wires two actions per row.
 * A tap starts AddHazardActivity for result with the bean and the submitted flag as extras. The
 * delete button confirms through the host's alert builder and then calls deleteHazard with the
 * bean's hazardanalid. The list is held by reference, so the host changes it and notifies the
 * adapter. The context must be the hosting DDHazardListActivity, since both actions cast it.
 */
package com.solnofen.dddispatch.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.AddHazardActivity
import com.solnofen.dddispatch.activities.DDHazardListActivity
import com.solnofen.dddispatch.webservice.app.responsebeans.DDHazardBean

/**
 * Hazard rows of DDHazardListActivity. A row tap opens the hazard in AddHazardActivity (read-only
 * when the bill is submitted); delete asks first and then goes through the activity's deleteHazard.
 */
class DDHazardListAdapter(private val context: Context,
                          private val hazardList: ArrayList<DDHazardBean>,
                          private val isFreightBillSubmitted: Boolean)
    : RecyclerView.Adapter<DDHazardListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.hazard_row, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = hazardList[position]
        holder.mHazardTV.text = bean.hazard
        holder.mPlanTV.text = bean.plan
        holder.mAddedAtTV.text = bean.addedat

        holder.itemView.setOnClickListener {
            val intent = Intent(context, AddHazardActivity::class.java)
            // The keys are plain strings here, so AddHazardActivity must read the same names.
            intent.putExtra("HAZARD_BEAN", bean)
            intent.putExtra("fbill_submitted", isFreightBillSubmitted)
            // The list reloads on every return from the add screen.
            (context as Activity).startActivityForResult(intent, 100)
        }

        // The flag is fixed for the adapter's life, so every row of a submitted bill hides delete;
        // the delete listener is set only in the other branch.
        if (isFreightBillSubmitted) {
            holder.mDeleteBtn.visibility = View.GONE
        } else {
            holder.mDeleteBtn.visibility = View.VISIBLE
            holder.mDeleteBtn.setOnClickListener {
                // Cast to the concrete list screen, whose deleteHazard does the removal; a host of
                // any other type fails this cast.
                val activity = context as DDHazardListActivity
                val builder = activity.createAlertBuilder(null, activity.getString(R.string.delete_record),
                        activity.getString(R.string.no))
                builder.setPositiveButton(activity.getString(R.string.yes)) { _, _ ->
                    activity.deleteHazard(bean.hazardanalid)
                }
                builder.create().show()
            }
        }
    }

    override fun getItemCount(): Int {
        return hazardList.size
    }

    /**
     * The views are looked up once per holder and reused on every bind of a recycled row.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mHazardTV: TextView = itemView.findViewById(R.id.hazard_tv)
        internal var mPlanTV: TextView = itemView.findViewById(R.id.plan_tv)
        internal var mAddedAtTV: TextView = itemView.findViewById(R.id.added_at_tv)
        internal var mDeleteBtn: Button = itemView.findViewById(R.id.delete_btn)
    }
}
