/*
 * Shows twelve power levels as a list labelled 50, 100 … 600, drawing the level at selectIndex as
 * selected, lower levels with one background and higher levels with another. The selection changes
 * only through updateSelectIndex, which reports the new index to the listener, stores it and
 * redraws every row. Each time a holder is created, the item layout is also cloned into applyset
 * and its root is kept in mc.
 */
package com.prirofen.asleep.view.dpmc

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.prirofen.asleep.R

class DPMCPowerAdapter(context: Context, listener: DPMCFragment.PowerListener) :
    RecyclerView.Adapter<DPMCPowerAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvPower: TextView = view.findViewById(R.id.tv_power)
            var img: ImageView = view.findViewById(R.id.bg_power)
            var imgSelected: View = view.findViewById(R.id.bg_power2)
        }
    }

    /**
     * The highlighted position; it starts at 0, so the first level is selected until
     * updateSelectIndex is called.
     */
    var selectIndex = 0
    var applyset = ConstraintSet()
    var context: Context = context
    var listener: DPMCFragment.PowerListener = listener
    /**
     * Only the size of this array (12) is read, and it sets the item count.
     */
    var arr = arrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
    var mc: ConstraintLayout? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_dpmc_power, parent, false)
        // Runs once per created holder, so applyset is re-cloned each time and mc ends up holding
        // the most recently inflated row.
        applyset.clone(parent.getContext(), R.layout.item_dpmc_power)
        mc = view as ConstraintLayout
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Keeps bound holders out of the recycling pool, so scrolling inflates fresh rows instead
        // of reusing ones drawn for another level.
        holder.setIsRecyclable(false)
        // The label is 50 × (position + 1): position 0 shows "50" and position 11 shows "600".
        holder.tvPower.setText((50 * (position + 1)).toString() + "")
        // The size is reset before the branches because only the selected row enlarges it to 11.
        holder.tvPower.textSize = 9.0F
        if (position == selectIndex) {
            holder.tvPower.setTextColor(Color.parseColor("#3BFFE7"))
            holder.imgSelected.visibility = View.VISIBLE
            holder.img.visibility = View.INVISIBLE
            holder.tvPower.textSize = 11.0F
        } else if (position < selectIndex) {
            holder.imgSelected.visibility = View.INVISIBLE
            holder.img.visibility = View.VISIBLE
            holder.tvPower.setTextColor(Color.parseColor("#3BFFE7"))
            holder.img.setImageDrawable(context.getDrawable(R.drawable.dp_recycler_1))
        } else {
            holder.imgSelected.visibility = View.INVISIBLE
            holder.img.visibility = View.VISIBLE
            holder.tvPower.setTextColor(Color.parseColor("#338EDD"))
            holder.img.setImageDrawable(context.getDrawable(R.drawable.dp_recycler_2))
        }
        // Items react to clicks without changing the selection
        holder.itemView.setOnClickListener {
        }
    }

    /**
     * The listener hears the index before the field changes. The value is stored unchecked:
     * updateSelectIndex(3) shows rows 0–2 with dp_recycler_1, highlights row 3 (label 200) and
     * gives rows 4–11 dp_recycler_2, while 12 or more makes every row a lower level.
     */
    public fun updateSelectIndex(selectIndex: Int) {
        listener.onPowerClicked(selectIndex)
        this.selectIndex = selectIndex
        notifyDataSetChanged()
    }

    /**
     * Converts dp to pixels with the context's display density and truncates the fraction through
     * toInt.
     */
    fun dp2px(context: Context, dpVal: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal.toFloat(),
            context.getResources().getDisplayMetrics()
        ).toInt()
    }

}
