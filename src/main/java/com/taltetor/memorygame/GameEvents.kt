package com.taltetor.memorygame

object GameEvents {
  class ToastEvent {
    var message: String? = null
      private set
  }
  class NavigateEvent(val screen: Screen, val argument: Any? = null)
  /**
   * These classes carry no fields. Subscribers tell them apart by type alone.
   */
  class ExitEvent()
  class PurchaseEvent()
  class ShowSettingsEvent()
  class GameOverEvent()
  class ShowStatsEvent()
  class BoardReadyEvent()
  class RestartEvent()
  class ElapsedEvent(val elapsed: Long)
  class BackEvent()
  class LevelSelectEvent()
  /**
   * code and message can only be set inside the class; code starts at 0.
   */
  class ResultEvent {
    var code: Int = 0
      private set
    var message: String? = null
      private set
  }
}
