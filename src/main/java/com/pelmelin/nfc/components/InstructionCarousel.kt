/*
 * Shows a paged carousel of NFC reading instruction animations, with back and next buttons and a
 * row of dot indicators. setAnimationData builds an adapter whose pages depend on the document
 * type and NFC location, rebuilds the dots and reapplies the current position; attachAdapter must
 * then hand that adapter to the pager. Swipes and button taps both end in setPosition, which wraps
 * the index and marks the matching dot. It also posts a step that plays the selected page's
 * animation and moves the pager. Detaching from the window drops the adapter, so setAnimationData
 * must be called again before positions change.
 */
package com.pelmelin.nfc.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.nfc.animation.ClosingPassportAnimationView
import app.nfc.animation.DeviceNfcPassportAnimationView
import app.nfc.animation.DocumentAnimationView
import app.nfc.animation.NfcAnimationView
import app.nfc.animation.PassportNfcAnimationView
import app.nfc.animation.SimpleObjectAnimationView
import app.res.ColorIds
import app.res.LicenseCategoryCodes
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.utils.ColorUtils
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import databinding.InstructionCarouselBinding

class InstructionCarousel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Each step's ordinal is used as the adapter's view type, so the enum order ties each page to
     * its animation view.
     */
    private enum class CarouselStep {
        SIDE_VIEW,
        SLIDE,
        REMOVE_COVER,
        PASSPORT_PHOTO_PAGE,
        PASSPORT_BACK_PAGE
    }

    private val binding = InstructionCarouselBinding.inflate(LayoutInflater.from(context), this)
    private var adapter: InstructionAdapter? = null
    /**
     * Index of the selected page, kept within the adapter's range by setPosition and kept across
     * setAnimationData calls.
     */
    private var position = 0

    private val pageListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(pageIndex: Int) {
            super.onPageSelected(pageIndex)
            setPosition(pageIndex)
        }
    }

    init {
        binding.viewPager.registerOnPageChangeCallback(pageListener)
        // The buttons step from the pager's current item, not from position; setPosition wraps
        // past either end.
        binding.ibBack.setOnClickListener { setPosition(binding.viewPager.currentItem - 1) }
        binding.ibNext.setOnClickListener { setPosition(binding.viewPager.currentItem + 1) }
        setButtonsVisible(false)
    }

    private fun applyIconTint(resources: UIResources) {
        val tint = ColorUtils.getColorStateList(
            context,
            resources,
            UIResources.ReadIDColor.ICON_BUTTON_COLOR,
            UIResources.ReadIDColor.ICON_BUTTON_PRESSED_COLOR,
            UIResources.ReadIDColor.ICON_BUTTON_DISABLED_COLOR
        )
        binding.ibBack.imageTintList = tint
        binding.ibNext.imageTintList = tint
    }

    /**
     * position is only used to skip the start margin on the first dot, so margin spaces the dots
     * apart.
     */
    private fun addIndicator(resources: UIResources, indicatorSize: Int, position: Int, margin: Int) {
        val indicatorView = View(context)
        indicatorView.setBackgroundResource(LicenseCategoryCodes.indicatorBackground)
        indicatorView.backgroundTintList = ColorUtils.getColorStateList(
            context,
            resources,
            UIResources.ReadIDColor.CAROUSEL_INDICATOR_COLOR,
            UIResources.ReadIDColor.CAROUSEL_INDICATOR_SELECTED_COLOR
        )
        indicatorView.layoutParams = ViewGroup.MarginLayoutParams(indicatorSize, indicatorSize)
        binding.llCarouselProgress.addView(indicatorView)

        if (position > 0) {
            (indicatorView.layoutParams as MarginLayoutParams).marginStart = margin
        }
    }

    private fun setButtonsVisible(visible: Boolean) {
        binding.ibBack.visibility = if (visible) VISIBLE else GONE
        binding.ibNext.visibility = if (visible) VISIBLE else GONE
    }

    private fun updateProgress() {
        // One dot is selected when position is within the child count; that selected state
        // switches it to the selected tint set in addIndicator.
        binding.llCarouselProgress.children.forEachIndexed { index, view ->
            view.isSelected = index == position
        }
    }

    private fun setPosition(pos: Int) {
        // Without an adapter the call is ignored, so positions set before setAnimationData or
        // after detach have no effect.
        adapter?.let { adapter ->
            val itemCount = adapter.itemCount
            // Out-of-range indexes wrap: with 2 pages, next from page 1 gives 2, which becomes 0;
            // back from page 0 gives -1, which becomes 1.
            position = when {
                pos < 0 -> itemCount - 1
                pos >= itemCount -> 0
                else -> pos
            }
            postPositionUpdate()
            updateProgress()
        }
    }

    fun setAnimationData(data: NFCAnimationViewData) {
        applyIconTint(data.uiResources)

        adapter = InstructionAdapter(data)
        val itemCount = adapter?.itemCount ?: 0

        // A single page gets no buttons and no dots.
        setButtonsVisible(itemCount > 1)
        binding.llCarouselProgress.removeAllViews()

        if (itemCount > 1) {
            val indicatorSize = resources.getDimensionPixelSize(ColorIds.indicatorSize)
            val margin = resources.getDimensionPixelSize(ColorIds.indicatorMargin)
            for (i in 0 until itemCount) {
                addIndicator(data.uiResources, indicatorSize, i, margin)
            }
        }

        // Reapplies the old position to the new adapter; a stored 4 with only 2 pages wraps to 0.
        setPosition(position)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers once, whether or not init already did.
        binding.viewPager.unregisterOnPageChangeCallback(pageListener)
        binding.viewPager.registerOnPageChangeCallback(pageListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.viewPager.unregisterOnPageChangeCallback(pageListener)
        // Clearing both the pager's adapter and the stored adapter stops posted and button-driven
        // updates until setAnimationData runs again.
        binding.viewPager.adapter = null
        adapter = null
    }

    private fun postPositionUpdate() {
        // Posted so the pager and adapter update after the current call returns; the adapter is
        // read again at that point, since a detach may have cleared it.
        post {
            adapter?.let { adapter ->
                adapter.setSelectedPosition(position)
                binding.viewPager.setCurrentItem(position)
            }
        }
    }

    fun attachAdapter() {
        binding.viewPager.adapter = adapter
    }

    fun detachAdapter() {
        binding.viewPager.adapter = null
    }

    private class InstructionAdapter(private val animationData: NFCAnimationViewData) :
        RecyclerView.Adapter<InstructionAdapter.InstructionViewHolder>() {

        /**
         * Identity cards and driving licences show two steps; all other types show four or five.
         */
        private val steps: List<CarouselStep> = when (animationData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> {
                listOf(CarouselStep.SIDE_VIEW, CarouselStep.SLIDE)
            }
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> {
                listOf(CarouselStep.SIDE_VIEW, CarouselStep.SLIDE)
            }
            else -> {
                listOfNotNull(
                    CarouselStep.SIDE_VIEW,
                    CarouselStep.SLIDE,
                    CarouselStep.REMOVE_COVER,
                    CarouselStep.PASSPORT_PHOTO_PAGE,
                    if (animationData.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                        null
                    } else {
                        CarouselStep.PASSPORT_BACK_PAGE
                    }
                )
            }
        }

        private var selectedPosition = 0

        class InstructionViewHolder(val view: NfcAnimationView) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionViewHolder {
            val context = parent.context

            /**
             * viewType is a CarouselStep ordinal from getItemViewType, mapped back here to pick
             * the animation view.
             */
            val view: NfcAnimationView = when (CarouselStep.values()[viewType]) {
                CarouselStep.SIDE_VIEW -> DocumentAnimationView(context)
                CarouselStep.SLIDE -> SimpleObjectAnimationView(context)
                CarouselStep.REMOVE_COVER -> ClosingPassportAnimationView(context)
                CarouselStep.PASSPORT_PHOTO_PAGE -> DeviceNfcPassportAnimationView(context)
                CarouselStep.PASSPORT_BACK_PAGE -> PassportNfcAnimationView(context)
            }.apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                initAnimation(animationData)
            }

            return InstructionViewHolder(view)
        }

        override fun onBindViewHolder(holder: InstructionViewHolder, position: Int) {
            // Only the selected page plays; every other bound page is stopped.
            if (selectedPosition == position) {
                holder.view.playAnimation()
            } else {
                holder.view.stopAnimation()
            }
        }

        override fun getItemCount(): Int = steps.size

        override fun getItemViewType(position: Int): Int = steps[position].ordinal

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            // Rebinds all pages so the previous selection stops and the new one starts playing.
            notifyDataSetChanged()
        }
    }

}
