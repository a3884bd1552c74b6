/*
 * Shows a list of hex colour strings as swatches and tracks a single selection. While binding,
 * selectedHex decides which swatch gets the dark border, and sIndex backs getSelectedIndex and
 * getSelectedColor. A tap on a different swatch updates both fields, rebinds every row so the
 * border moves, and then reports the index and hex to the listener.
 */
package com.prinolor.android.teamie.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.prinolor.android.teamie.R
import com.prinolor.android.teamie.interfaces.OnItemClickListener

class ColorsListAdapter(private val mContext: Context, private val dataList: List<String>, private var selectedHex:String?,
                        onItemClick: OnItemClickListener<String>) :
	RecyclerView.Adapter<ColorsListAdapter.ColorViewHolder>() {

    /**
     * Starts at selectedHex's index, or -1 when it is not in the list, so getSelectedColor throws
     * until a tap picks a colour.
     */
    private var sIndex: Int = dataList.indexOf(selectedHex)
    var onItemClickListener: OnItemClickListener<String> = onItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_color_layout, parent, false)
        return ColorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val color = dataList[position]
        val itemColorView = holder.itemColorView
        // Assumes the item view's background is a GradientDrawable; its stroke and fill are
        // changed in place on every bind.
        val bgShape = itemColorView.background as GradientDrawable

        // Matching is by string, so "FF8800" selects only an entry equal to "FF8800"; other rows
        // get a stroke in colour 0, which is fully transparent.
        val selected = StringUtils.equals(color, selectedHex)
        if(selected) {
            bgShape.setStroke(3, Color.parseColor("#2E2E2E"));
        }else{
            bgShape.setStroke(3, 0);
        }
        if(color.isNotEmpty()) {
            // Entries carry no '#', so "FF8800" is parsed as "#FF8800"; an empty entry keeps
            // whatever fill the drawable already had.
            bgShape.setColor(Color.parseColor("#$color"))
        }
        itemColorView.setOnClickListener { setSelectedPosition(position) }
    }

    fun getSelectedIndex():Int{
        return sIndex
    }

    fun getSelectedColor():String{
        return dataList[sIndex]
    }

    private fun setSelectedPosition(index:Int){
        // Tapping the swatch that is already selected does nothing and does not call the listener.
        if(sIndex != index){

            sIndex = index
            selectedHex = dataList[index]
            // A full refresh, so the previously selected row also loses its border.
            notifyDataSetChanged()

            onItemClickListener.onItemClick(sIndex,dataList[sIndex])
        }
    }



    class ColorViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        var itemColorView: View = itemView.findViewById(R.id.itemColorView)
    }


}
