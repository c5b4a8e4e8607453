/*
 * Shows an image in a dialog that the user can pinch to zoom and drag around. One constructor
 * loads the image from a URL through DDImageDownloader and shows a progress bar until the download
 * succeeds or fails. The other skips the download and displays a given bitmap at a given rotation.
 * Touch events reach onTouchEvent, which feeds the ScaleGestureDetector for zoom and follows one
 * active pointer for dragging. Both update the same ImageView, whose reference onStop clears.
 */
package com.solnofen.dddispatch.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.annotation.RequiresApi

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDImageDownloader

import kotlin.math.max
import kotlin.math.min

@Suppress("DEPRECATION")
@SuppressLint("ClickableViewAccessibility")
@RequiresApi(Build.VERSION_CODES.HONEYCOMB)
class DDImagePreviewDialog : Dialog {

    /**
     * Property initializers declared below run right after super(ctx) and before this body, so the
     * views assigned here are not reset to null afterward.
     */
    constructor(ctx: Context, url: String?) : super(ctx) {
        val v = LayoutInflater.from(ctx).inflate(R.layout.content_ddprofile_image_view, null)
        setContentView(v)

        // A null URL skips the download, leaving the image empty until the bitmap constructor
        // fills it.
        url?.let {
            initViews(v, it)
        }

        zoomableImageView = v.findViewById(R.id.profile_img)
        setOnClickListeners(v)

        scaleGestureDetector = ScaleGestureDetector(this.context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector?): Boolean {
                    if (detector != null) {
                        // The detector reports the change since the last scale event, so factors
                        // multiply: 8 times 1.5 gives 12, which the next line clamps to 10.
                        scaleFactor *= detector.scaleFactor
                        // Don't let the object get too small or too large.
                        scaleFactor = max(0.5f, min(scaleFactor, 10.0f))
                        zoomableImageView?.scaleX = scaleFactor
                        zoomableImageView?.scaleY = scaleFactor
                    }
                    return true
                }
            })
    }

    /**
     * Delegating with a null URL builds the layout and gesture handling without any download, so
     * the bitmap set here is the only image shown.
     */
    constructor(ctx: Context, bmap: Bitmap?, angle: Float): this(ctx, null) {
        zoomableImageView?.setImageBitmap(bmap)
        zoomableImageView?.rotation = angle
    }

    /**
     * Running offset applied as the image view's x and y; it starts at 0 and changes only on move
     * events.
     */
    private var mPosX = 0f
    private var mPosY = 0f

    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    /**
     * -1 marks that no pointer is being tracked.
     */
    private var mActivePointerId = -1

    /**
     * Cumulative zoom shared by both axes, kept within 0.5 to 10 by onScale.
     */
    private var scaleFactor = 1f

    private var zoomableImageView: ImageView? = null
    private var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * Function to initialize views
     * @param v View
     */
    private fun initViews(v: View, url: String) {
        val progress = v.findViewById<ProgressBar>(R.id.progress)

        progress.visibility = View.VISIBLE
        // Both callbacks hide the progress bar, so it shows only while the download is pending.
        DDImageDownloader().inTo(v.findViewById<ImageView>(R.id.profile_img), url, object: DDImageDownloader.ImageCallback {
            override fun failed() {
                progress.visibility = View.GONE
            }

            override fun success() {
                progress.visibility = View.GONE
            }
        })
    }

    /**
     * Function to manage click listener for buttons
     * @param v View
     */
    private fun setOnClickListeners(v: View) {
        v.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the scale detector first, so a pinch both zooms and, through the
        // move branch below, drags.
        scaleGestureDetector?.onTouchEvent(event)

        val action = event.actionMasked
        when(action) {
            MotionEvent.ACTION_DOWN -> {
                val pointerIndex = event.actionIndex
                val x = event.getX(pointerIndex)
                val y = event.getY(pointerIndex)

                // Remember where we started (for dragging)
                mLastTouchX = x
                mLastTouchY = y
                // Save the ID of this pointer (in case of bounces)
                mActivePointerId = event.getPointerId(0)
            }

            MotionEvent.ACTION_MOVE -> {
                // Find the index of the active pointer and fetch its position
                val pointerIndex = event.findPointerIndex(mActivePointerId)

                val x = event.getX(pointerIndex)
                val y = event.getY(pointerIndex)

                // Calculate the distance moved
                val dx = x - mLastTouchX
                val dy = y - mLastTouchY

                // Example: last touch at x 100 and now 130 gives dx 30, so mPosX grows by 30 and
                // the view's x is set to that total.
                mPosX += dx
                mPosY += dy

                zoomableImageView?.x = mPosX
                zoomableImageView?.y = mPosY

                zoomableImageView?.invalidate()

                // Remember this touch position for the next move event
                mLastTouchX = x
                mLastTouchY = y
            }

            MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
            }

            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = event.getX(newPointerIndex)
                    mLastTouchY = event.getY(newPointerIndex)
                    mActivePointerId = event.getPointerId(newPointerIndex)
                }
            }
        }
        // Returning true consumes every touch event the dialog receives.
        return true
    }

    override fun onStop() {
        super.onStop()
        // After stop, the safe calls in onScale and onTouchEvent find null and stop changing the
        // view.
        zoomableImageView?.let {
            zoomableImageView = null
        }
    }
}
