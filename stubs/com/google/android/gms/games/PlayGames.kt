// Stand-in for the Google Play Games services (achievements and leaderboards), a sign-in service
// that is not rebuilt here: it keeps what the game reports and hands it on in the intents of the
// two screens that would show it.
package com.google.android.gms.games

import android.content.Intent

object PlayGames {
    const val ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS"
    const val ACTION_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS"

    private val unlocked = HashSet<String>()
    private val steps = HashMap<String, Int>()
    private val scores = HashMap<String, Long>()

    fun unlock(achievementId: String) {
        unlocked.add(achievementId)
    }

    fun increment(achievementId: String, count: Int) {
        steps[achievementId] = (steps[achievementId] ?: 0) + count
    }

    /** A leaderboard keeps each player's best score. */
    fun submitScore(leaderboardId: String, score: Long) {
        scores[leaderboardId] = maxOf(scores[leaderboardId] ?: score, score)
    }

    fun achievementsIntent() = Intent(ACTION_ACHIEVEMENTS)
            .putExtra("unlocked", ArrayList(unlocked)).putExtra("steps", HashMap(steps))

    fun leaderboardsIntent() = Intent(ACTION_LEADERBOARDS).putExtra("scores", HashMap(scores))
}
