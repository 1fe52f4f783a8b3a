/*
 * Groups the message classes posted on the EventBus; MemoryBoard posts BoardReadyEvent when a
 * board is dealt.
 */
package com.taltetor.memorygame

object GameEvents {
  class ToastEvent {
    var message: String? = null
      private set
  }
  class NavigateEvent(val screen: Screen, val argument: Any? = null)
  class LeaderboardsEvent()
  class ConsentEvent()
  class AchievementsEvent()
  class MusicOnEvent()
  class MusicOffEvent()
  class BoardReadyEvent()
  class MainMenuEvent()
  /**
   * Carries the time left in milliseconds.
   */
  class TickEvent(val remainingMillis: Long)
  class TimeUpEvent()
  class ProgressEvent()
  class ResultEvent {
    var code: Int = 0
      private set
    var message: String? = null
      private set
  }
}
