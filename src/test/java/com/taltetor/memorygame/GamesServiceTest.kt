/*
 * Checks that the main menu's two icons start the games service's achievements and leaderboards
 * screens, and that winning a level reaches that service as an unlocked achievement and a
 * submitted total score.
 */
package com.taltetor.memorygame

import com.google.android.gms.games.PlayGames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GamesServiceTest : GameTest() {

    @Test
    fun iconsStartTheAchievementsAndLeaderboards() {
        launch()
        click(R.id.achievements)
        // nextStartedActivity takes the intent off the queue, so each check sees only what its own
        // click started.
        assertEquals(PlayGames.ACTION_ACHIEVEMENTS, shadowOf(activity).nextStartedActivity.action)
        click(R.id.leadersboard)
        assertEquals(PlayGames.ACTION_LEADERBOARDS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun wonLevelUnlocksItsAchievementAndSubmitsTheStars() {
        // four levels won with three stars each: the next win brings the stars past the bonus's 10
        prefs.edit().putString("save_data", """{"version":"1.0","levels":{"1":1,"2":1,"3":1,"4":1}}""").commit()
        launch()
        openFirstLevel()
        val faces = faces()
        idle(1000)
        for (pair in groups(faces)) {
            tap(pair[0], 1500)
            tap(pair[1], 1500)
        }
        click(dialog(), R.id.menu_button)

        click(R.id.achievements)
        // What was sent to the service is read from the started intents' extras "unlocked" and
        // "scores".
        val unlocked = shadowOf(activity).nextStartedActivity.getStringArrayListExtra("unlocked")!!
        assertTrue(activity.getString(R.string.achievement_bonus) in unlocked)
        click(R.id.leadersboard)
        val scores = shadowOf(activity).nextStartedActivity.getSerializableExtra("scores") as Map<*, *>
        // The four stored levels and the new win, three stars each, give a total of 15.
        assertEquals(15L, scores[activity.getString(R.string.leaderboard_total_score)])
    }
}
