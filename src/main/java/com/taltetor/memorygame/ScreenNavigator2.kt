/*
 * Keeps a stack of screens and a parallel stack of their arguments. switchScreen pushes both and
 * shows the new screen with forward animations. goBack pops both and shows the previous screen
 * again with pop animations and its original argument. Each show replaces the fragment in
 * fragment_container, records a back-stack entry, and reports the screen to analytics. SCREEN_NONE
 * sits at the bottom of screenStack with no matching argument entry.
 */
package com.taltetor.memorygame

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import java.util.Stack

class ScreenNavigator2(private val activity: Activity, private val fragmentManager: FragmentManager) : ScreenNavigator {
  private val screenStack: Stack<Screen> = Stack()
  // One entry a switch, so its top is the argument the screen on top was opened with.
  private val argumentStack: Stack<Any?> = Stack()
  private val mainFragment = MainMenuFragment()
  private var currentScreen: String = Screen.SCREEN_NONE.name

  init {
    // This gives screenStack one entry more than argumentStack.
    screenStack.push(Screen.SCREEN_NONE)
  }

  override fun switchScreen(screen: Screen, argument: Any?) {
    screenStack.push(screen)
    argumentStack.push(argument)
    show(screen, R.animator.enter, R.animator.exit, argument)
  }

  private fun show(screen: Screen, enterAnim: Int = R.animator.pop_enter, exitAnim: Int = R.animator.pop_exit, argument: Any? = null) {
    val fragmentTransaction = fragmentManager.beginTransaction()
    fragmentTransaction.setCustomAnimations(enterAnim, exitAnim)
    fragmentTransaction.replace(R.id.fragment_container, createFragment(screen, argument))
    // The entry is named after the screen now on top of screenStack, which is the one being shown.
    fragmentTransaction.addToBackStack(screenStack.peek().name)
    fragmentTransaction.commit()
    MainActivity.getAnalytics()?.setCurrentScreen(activity, screen.name, screen.name)
    currentScreen = screen.name
  }

  private fun createFragment(screen: Screen, argument: Any?): Fragment {
    when (screen) {
      // The main menu fragment is the one instance reused each time; every other screen gets a new
      // fragment.
      Screen.SCREEN_MAIN -> return mainFragment
      Screen.SCREEN_SETTINGS -> return SettingsFragment()
      Screen.SCREEN_BASIC_LEVELS -> return LevelSelectFragment()
      Screen.SCREEN_MEMORY_GAME -> {
        val fragment = MemoryGameFragment()
        if (argument != null) {
          val bundle = Bundle()
          // The argument must be an Int level position, or the cast throws.
          bundle.putInt("position", argument as Int)
          fragment.arguments = bundle
        }
        return fragment
      }
      Screen.SCREEN_MEMORY_GAME_TWO -> {
        val fragment = TwoPlayerFragment()
        val bundle = Bundle()
        if (argument != null) {
          // The argument is read as an IntArray whose first two values become size and matched.
          // Without one, 34 and 2 are used.
          argument as IntArray
            bundle.putInt("size", argument[0])
            bundle.putInt("matched", argument[1])
        } else {
        bundle.putInt("size", 34)
        bundle.putInt("matched", 2)
        }
        fragment.arguments = bundle
        return fragment
      }
      Screen.SCREEN_MEMORY_TIME_BATTLE -> return TimeBattleFragment()
      else -> return mainFragment
    }
  }

  override fun goBack(): Boolean {
    // Returning false on the main or splash screen tells the caller that nothing was popped.
    when (screenStack.last()) {
      Screen.SCREEN_MAIN, Screen.SCREEN_SPLASH -> return false
      else -> popScreen()
    }
    return true
  }

  private fun popScreen() {
    screenStack.pop()
    argumentStack.pop()
    // show() gets the default pop animations here, so going back animates in reverse, and the
    // screen's own argument, so a game comes back at its level or board size.
    show(screenStack.last(), argument = argumentStack.last())
    val oldScreen = screenStack.pop()
    screenStack.push(oldScreen)
  }

}
