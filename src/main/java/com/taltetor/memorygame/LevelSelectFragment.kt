/*
 * Shows the level picker as pages of nine cells. A cell is playable up to one past the highest
 * saved level and shows its number and earned stars, while later cells show a lock. onCreateView
 * sizes the cells from the display, decodes every bitmap once, then builds the flexbox grid and
 * wires the menu and arrow buttons. currentPage is the state shared by the arrows and the adapter:
 * the arrows change it and make the adapter rebind, and the adapter turns each position into
 * position + currentPage * 9. The screen is left only by posting EventBus events: MainMenuEvent
 * from the menu button and NavigateEvent from an unlocked cell.
 */
package com.taltetor.memorygame

import android.app.Fragment
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import org.greenrobot.eventbus.EventBus

class LevelSelectFragment : Fragment() {
    /**
     * Shared by every decode in this class; inScaled is set to false before use so resources come
     * back at their stored pixel size rather than scaled for screen density.
     */
    private var decodeOptions: BitmapFactory.Options = BitmapFactory.Options()

    private lateinit var prefs: SharedPreferences

    private lateinit var mainScreen: ConstraintLayout
    private lateinit var gridView: RecyclerView
    private lateinit var nextButton: ImageView
    private lateinit var prevButton: ImageView
    private lateinit var menuButton: ImageView
    private lateinit var pageText: TextView

    /**
     * Side of one level cell in display pixels; 0 until computeCellSize runs, and read by
     * loadBitmaps and by the adapter when it inflates cells.
     */
    private var cellSize: Int = 0

    private lateinit var starBitmap: Bitmap
    private lateinit var starGrayBitmap: Bitmap
    private lateinit var levelBitmap: Bitmap
    private lateinit var levelPressedBitmap: Bitmap
    private lateinit var levelInactiveBitmap: Bitmap
    private lateinit var lockBitmap: Bitmap

    private lateinit var menuButtonBitmap: Bitmap
    private lateinit var menuButtonPressedBitmap: Bitmap;

    private lateinit var arrowLeftBitmap: Bitmap
    private lateinit var arrowLeftPressedBitmap: Bitmap
    private lateinit var arrowLeftInactiveBitmap: Bitmap
    private lateinit var arrowRightBitmap: Bitmap
    private lateinit var arrowRightPressedBitmap: Bitmap
    private lateinit var arrowRightInactiveBitmap: Bitmap

    /**
     * Zero-based index of the shown page; the adapter shows levels currentPage * 9 up to
     * currentPage * 9 + 8.
     */
    private var currentPage = 0
    private var pageCount = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_basic_levels, container, false)

        mainScreen = rootView as ConstraintLayout
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        mainScreen.findViewById<TextView>(R.id.level_text).typeface = MainActivity.font
        pageText = mainScreen.findViewById(R.id.page)
        pageText.typeface = MainActivity.font

        // Opens on the page holding level highest + 1, the furthest level that is not locked, or
        // the last level once all are done. For example, highest 10 gives 11 / 9 = page 1, which
        // holds levels 9 to 17.
        currentPage = Math.min(SaveData.getHighestLevel() + 1, LevelTable.levels.size - 1) / 9

        // Order matters: loadBitmaps scales the stars, lock and level images from cellSize, so
        // computeCellSize must come first, and both run before the adapter inflates any cell.
        computeCellSize()
        loadBitmaps()

        val layoutManager = FlexboxLayoutManager(activity, FlexDirection.ROW)
        layoutManager.justifyContent = 2

        val adapter = LevelAdapter()

        gridView = mainScreen.findViewById(R.id.levels)
        layoutManager.maxLine = LevelTable.levels.size - SaveData.getHighestLevel()

        gridView.setLayoutManager(layoutManager)
        gridView.setAdapter(adapter)
        // Ceiling of levels / 9, e.g. 20 levels give 2 + 1 = 3 pages and 18 levels give exactly 2.
        pageCount = LevelTable.levels.size / 9 + if (LevelTable.levels.size % 9 > 0) 1 else 0

        nextButton = mainScreen.findViewById(R.id.forward)
        prevButton = mainScreen.findViewById(R.id.back)

        menuButton = mainScreen.findViewById(R.id.main_menu)
        // Only swaps the menu image between pressed and normal; returning false leaves the event
        // unconsumed so the click listener below still fires.
        menuButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    menuButton.setImageBitmap(menuButtonPressedBitmap)
                }

                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    menuButton.setImageBitmap(menuButtonBitmap)
                }
                return false
            }
        })
        menuButton.setOnClickListener(MenuClickListener)

        bindNavigationListeners()

        return rootView
    }

    /**
     * Sets both arrows' image and enabled state from currentPage and rewrites the page label as
     * the page string with currentPage + 1 over pageCount, e.g. index 1 of 3 pages shows 2/3.
     */
    private fun updatePageControls() {
        // Disabling back on the first page is what stops currentPage from going below 0.
        if (currentPage.equals(0)) {
            prevButton.setImageBitmap(arrowLeftInactiveBitmap)
            prevButton.setEnabled(false)
        } else {
            prevButton.setImageBitmap(arrowLeftBitmap)
            prevButton.setEnabled(true)
        }

        // Next is disabled when this page ends at or past the level count. For example, 20 levels
        // on page 2 ends at 27, and 18 levels on page 1 ends at 18.
        if(LevelTable.levels.size <= currentPage * 9 + 9) {
            nextButton.setImageBitmap(arrowRightInactiveBitmap)
            nextButton.setEnabled(false)
        } else {
            nextButton.setImageBitmap(arrowRightBitmap)
            nextButton.setEnabled(true)
        }

        pageText.setText(String.format("%s %d/%d",
                resources.getString(R.string.page),
                currentPage + 1,
                pageCount))
    }

    private fun bindNavigationListeners() {
        updatePageControls()
        nextButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    nextButton.setImageBitmap(arrowRightPressedBitmap)
                }

                // A plain bitmap reset is not enough here, since the arrow may need its inactive
                // image. ACTION_UP reaches this listener before onClick changes the page, so
                // onClick calls updatePageControls again for the new page.
                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    updatePageControls()
                }
                return false
            }
        })
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Relies on the next arrow being disabled on the last page, so the index stays
                // below pageCount.
                currentPage++

                YoYo.with(Techniques.FlipOutY).duration(500).playOn(gridView)

                // Both flip animations are started in the same call without waiting on each other;
                // the rebind between them makes every cell show the new page's levels, since
                // positions now map to different levels and getItemCount may change.
                gridView.invalidate()
                gridView.getAdapter()!!.notifyDataSetChanged()

                YoYo.with(Techniques.FlipInY).duration(500).playOn(gridView)

                updatePageControls()
            }
        })

        prevButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    prevButton.setImageBitmap(arrowLeftPressedBitmap)
                }

                if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    updatePageControls()
                }
                return false
            }
        })
        prevButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                currentPage--

                YoYo.with(Techniques.FlipOutY).duration(500).playOn(gridView)

                gridView.invalidate()
                gridView.getAdapter()!!.notifyDataSetChanged()

                YoYo.with(Techniques.FlipInY).duration(500).playOn(gridView)

                updatePageControls()
            }
        })
    }

    /**
     * Decodes each image once per view creation. Stars are scaled to a third of cellSize, e.g. 300
     * gives 100 pixels wide, while the lock and level backgrounds use cellSize converted as dp;
     * menu and arrow images keep their decoded size.
     */
    private fun loadBitmaps() {
        decodeOptions.inScaled = false

        val metrics = resources.displayMetrics
        // applyDimension multiplies by the display density, e.g. cellSize 300 at density 2 gives
        // 600.
        val cellSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cellSize.toFloat(), metrics)

        starBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.star, decodeOptions),
                cellSize / 3)

        starGrayBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.star_gray, decodeOptions),
                cellSize / 3)

        lockBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.lock, decodeOptions),
                cellSizePx.toInt())

        levelBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.level, decodeOptions),
                cellSizePx.toInt())
        levelPressedBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.level_pressed, decodeOptions),
                cellSizePx.toInt())
        levelInactiveBitmap = CardTheme.ThemeHelper.scaleToWidth(
                BitmapFactory.decodeResource(resources,
                        R.mipmap.level_inactive, decodeOptions),
                cellSizePx.toInt())

        menuButtonBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.menu_button, decodeOptions)
        menuButtonPressedBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.menu_button_pressed, decodeOptions)

        arrowLeftBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_left, decodeOptions)
        arrowLeftPressedBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_left_pressed, decodeOptions)
        arrowLeftInactiveBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_left_inactive, decodeOptions)

        arrowRightBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_right, decodeOptions)
        arrowRightPressedBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_right_pressed, decodeOptions)
        arrowRightInactiveBitmap = BitmapFactory.decodeResource(resources,
                R.mipmap.arrow_right_inactive, decodeOptions)
    }

    /**
     * Reads raw display pixels and counts only 85% of the height. Because a third of a side always
     * exceeds 24% of it, the result is always the 24% value, e.g. 1080 by 1920 gives minSide 1080,
     * then 360 capped to 259, which is above the 18% floor of 194.
     */
    private fun computeCellSize() {
        val display = activity.getWindowManager().getDefaultDisplay()
        val fieldWidth: Double = display.getWidth().toDouble()
        val fieldHeight: Double = display.getHeight().toDouble()

        // A third of the usable side, kept between 18% and 24% of it
        val minSide = Math.min(fieldWidth, fieldHeight * 0.85)
        cellSize = (minSide / 3).toInt()
        cellSize = Math.min(cellSize, (0.24 * minSide).toInt())
        cellSize = Math.max((minSide * 0.18).toInt(), cellSize)
    }

    /**
     * Holds no state, so one instance serves as the menu button's click listener; it only asks the
     * rest of the app, through EventBus, to show the main menu.
     */
    object MenuClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            EventBus.getDefault().post(GameEvents.MainMenuEvent())
        }
    }

    inner class LevelAdapter(): RecyclerView.Adapter<LevelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
            val view: View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.levelview, parent, false)
            val layoutParams: ViewGroup.MarginLayoutParams =
                    view.getLayoutParams() as ViewGroup.MarginLayoutParams
            layoutParams.width = cellSize
            layoutParams.height = cellSize
            view.setLayoutParams(layoutParams)

            return LevelViewHolder(view)
        }

        override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
            decodeOptions.inScaled = false

            // Zero-based level for this cell, e.g. page 1, position 4 gives level 13, shown to the
            // player as 14.
            val currentLevel = position + currentPage * 9
            // Only levels more than one past the highest saved level are locked, so the next level
            // to play stays open, e.g. highest 10 leaves levels 0 to 11 playable.
            if (currentLevel > SaveData.getHighestLevel() + 1) {
                // Holders are recycled, so listeners set during an earlier unlocked binding may
                // still be attached; disabling the layout is what stops them, as Android skips
                // touch listeners and clicks on disabled views.
                holder.itemLayout.setEnabled(false)
                holder.lockIcon.setImageBitmap(lockBitmap)
                holder.itemView.setBackground(BitmapDrawable(resources, levelInactiveBitmap))

                // Visibility is set in both branches because a recycled holder may still show the
                // other state.
                holder.lockIcon.setVisibility(View.VISIBLE)
                holder.levelText.setVisibility((View.GONE))
                holder.starsLayout.setVisibility((View.GONE))
            } else {
                holder.itemLayout.setEnabled(true)
                holder.itemView.setBackground(BitmapDrawable(resources, levelBitmap))
                holder.levelText.setText((currentLevel + 1).toString())
                holder.levelText.setTypeface(MainActivity.font)

                holder.lockIcon.setVisibility(View.GONE)
                holder.levelText.setVisibility(View.VISIBLE)
                holder.starsLayout.setVisibility(View.VISIBLE)

                updateStars(holder, currentLevel)

                // Swaps in the pressed background on touch down and the normal one on up or
                // cancel; returning false lets the click listener below still fire.
                holder.itemLayout.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                            holder.itemLayout.setBackground(BitmapDrawable(resources, levelPressedBitmap))
                        }
                        if (motionEvent.action == MotionEvent.ACTION_UP) {
                            holder.itemLayout.setBackground(BitmapDrawable(resources, levelBitmap))
                        }
                        if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                            holder.itemLayout.setBackground(BitmapDrawable(resources, levelBitmap))
                        }
                        return false
                    }
                })
                // A new listener per bind fixes the zero-based level index this cell opens.
                holder.itemLayout.setOnClickListener(LevelClickListener(currentLevel))
            }
        }

        /**
         * All three stars are grayed first so a recycled holder keeps no gold stars from another
         * level, then one gold star is set per earned star, e.g. 2 stars make the first two gold
         * and the third gray.
         */
        private fun updateStars(holder: LevelViewHolder, currentLevel: Int) {
            val stars = LevelTable.calculateStars(SaveData.getLevelScore(currentLevel), LevelTable.levels[currentLevel].optimalMoves)

            holder.star1Icon.setImageBitmap(starGrayBitmap)
            holder.star2Icon.setImageBitmap(starGrayBitmap)
            holder.star3Icon.setImageBitmap(starGrayBitmap)
            if (stars > 0) {
                holder.star1Icon.setImageBitmap(starBitmap)
            }
            if (stars > 1) {
                holder.star2Icon.setImageBitmap(starBitmap)
            }
            if (stars > 2) {
                holder.star3Icon.setImageBitmap(starBitmap)
            }
        }

        /**
         * A page shows nine cells when the level count reaches the end of that page, otherwise the
         * leftover levels, e.g. 20 levels give 9 on pages 0 and 1 and 20 % 18 = 2 on page 2.
         */
        override fun getItemCount(): Int {
            return if (LevelTable.levels.size / (currentPage * 9 + 9) > 0)
                9
            else
                LevelTable.levels.size % (currentPage * 9)
        }

        inner class LevelClickListener(private val level: Int): View.OnClickListener {
            override fun onClick(view: View) {
                EventBus.getDefault().post(GameEvents.NavigateEvent(Screen.SCREEN_MEMORY_GAME, level))
            }
        }
    }

    /**
     * Looks up the cell's child views once when the holder is made, so binding only sets their
     * content; each id must exist in the levelview layout.
     */
    class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val levelText: TextView = itemView.findViewById<TextView>(R.id.level)
        val lockIcon: ImageView = itemView.findViewById<ImageView>(R.id.lock)
        val star1Icon: ImageView = itemView.findViewById<ImageView>(R.id.star1)
        val star2Icon: ImageView = itemView.findViewById<ImageView>(R.id.star2)
        val star3Icon: ImageView = itemView.findViewById<ImageView>(R.id.star3)
        val itemLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.item)
        val starsLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.stars)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
