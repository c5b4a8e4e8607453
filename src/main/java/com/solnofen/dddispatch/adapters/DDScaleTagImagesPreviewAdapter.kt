package com.solnofen.dddispatch.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.dialogs.DDImagePreviewDialog
import com.solnofen.dddispatch.utilities.DDUtility

import java.io.File

/**
 * Subclasses supply lastItemDeleted. Close taps remove paths from the caller's imgList in place.
 */
abstract class DDScaleTagImagesPreviewAdapter(val imgList: MutableList<String>) :
    RecyclerView.Adapter<DDScaleTagImagesPreviewAdapter.ViewHolder>() {
    var thumbSize = 128
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.scale_tag_row, parent, false)
        // Every new holder overwrites thumbSize with the dimension resource, so the 128 default
        // only holds until the first holder exists.
        thumbSize = parent.context.resources.getDimension(R.dimen.size_64_dp).toInt()
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val options = BitmapFactory.Options()
        // This first pass reads only the image bounds and allocates no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imgList[position], options)
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        val scaleHeight = imageHeight / thumbSize
        val scaleWidth = imageWidth / thumbSize
        // Using the smaller ratio keeps both sides at least thumbSize. For example, 4000x3000 with
        // thumbSize 128 gives 31 and 23, so 23. Images smaller than thumbSize give 0, which
        // decodes at full size.
        val sampleSize = Math.min(scaleHeight, scaleWidth)
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        // The path is stored in the tag so the click handlers read the row's current path when
        // tapped.
        holder.itemView.tag = imgList[position]
        val bmp = BitmapFactory.decodeFile(imgList[position], options)
        val photoTag = holder.itemView.tag as String
        val photoFile = File(photoTag)
        val angle = DDUtility.getImageOrientationAngle(photoFile)
        holder.scaleTagImage.setImageBitmap(bmp)
        holder.scaleTagImage.rotation = angle.toFloat()
        holder.closeBtn.setOnClickListener {
            // adapterPosition is read at tap time because earlier removals shift rows away from
            // the bound position. A row already being removed has no position and is ignored.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            imgList.removeAt(holder.adapterPosition)
            // lastItemDeleted runs as soon as the list is empty, before the removal is notified.
            if (imgList.size < 1) {
                lastItemDeleted()
            }
            notifyItemRemoved(holder.adapterPosition)
        }
        holder.itemView.setOnClickListener {
            val photoTag = holder.itemView.tag as String
            val photoFile = File(photoTag)
            val angle = DDUtility.getImageOrientationAngle(photoFile)
            val bitmap = BitmapFactory.decodeFile(photoTag)
            DDImagePreviewDialog(it.context, bitmap, angle.toFloat()).show()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var scaleTagImage: ImageView
        var closeBtn: ImageButton

        init {
            scaleTagImage = itemView.findViewById(R.id.truck_iv)
            closeBtn = itemView.findViewById(R.id.close)
        }
    }

    abstract fun lastItemDeleted()
}
