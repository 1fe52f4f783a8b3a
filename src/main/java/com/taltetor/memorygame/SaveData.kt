/*
 * Keeps player progress in memory and persists it as one JSON string in SharedPreferences. load
 * must be called first: it stores the preferences and key that save uses, then resets and parses
 * the stored version, per-level scores and best score. save writes toString's JSON back with
 * apply. getTotalScore turns each level's value into stars through LevelTable.
 */
package com.taltetor.memorygame

import android.content.SharedPreferences
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

object SaveData {
	private const val TAG = "MemoryGame"
	private const val VERSION = "1.0"

	private val levels: MutableMap<Int, Int> = HashMap()
	var bestScore: Int = 0
		private set
	private lateinit var preferences: SharedPreferences
	private lateinit var key: String

	fun load(sp: SharedPreferences, key: String) {
		preferences = sp
		this.key = key
		parse(sp.getString(key, ""))
	}

	private fun parse(s: String?) {
		reset()

		if (s != null) {
			if (s.trim { it <= ' ' } == "")
				return

			try {
				val obj = JSONObject(s)
				val version = obj.getString("version")
				// This RuntimeException is not caught by either handler below, so a version
				// mismatch propagates out of load.
				if (version != VERSION)
					throw RuntimeException("Unexpected loot format $version")

				val jObj = obj.getJSONObject("levels")
				jObj.keys().forEach {
					val i = Integer.parseInt(it)
					levels[i] = jObj.getInt(it)
				}
				// toString writes best_score as a string, and getInt accepts numeric strings; any
				// failure here falls back to 0.
				bestScore = try {
					obj.getInt("best_score")
				} catch (e: Exception) {
					0
				}
			} catch (e: JSONException) {
				e.printStackTrace()
				Log.e(TAG, "Save data has a syntax error: $s", e)
				levels.clear()
			} catch (e: NumberFormatException) {
				e.printStackTrace()
				throw RuntimeException("Save data has an invalid number in it: $s", e)
			}
		}
	}

	override fun toString(): String {
		try {
			val jLevels = JSONObject()
			levels.keys.forEach { jLevels.put(it.toString(), levels[it]) }

			val obj = JSONObject()
			obj.put("version", VERSION)
			obj.put("levels", jLevels)
			obj.put("best_score", bestScore.toString())
			return obj.toString()
		} catch (e: JSONException) {
			e.printStackTrace()
			throw RuntimeException("Error converting save data to JSON.", e)
		}

	}

	private fun reset() {
		levels.clear()
		bestScore = 0
	}

	fun save() {
		val e = preferences.edit()
		e.putString(key, this.toString())
		e.apply()
	}

	fun getHighestLevel(): Int {
		// Returns -1 when no level has a stored score.
		return levels.keys.maxOrNull() ?: -1
	}

	fun getTotalScore(): Int {
		return levels.map{ (key, value) -> LevelTable.calculateStars(value, LevelTable.levels[key].optimalMoves)}.sum()
	}

	fun getLevelScore(level: Int): Int {
		return levels[level] ?: 0
	}

	fun setLevelScore(level: Int, score: Int) {
		if (score == 0) {
			if (levels.containsKey(level)) {
				levels.remove(level)
			}
		} else {
			val oldScore = levels[level]
			// A lower value replaces a higher one: with 12 stored, a new 9 is saved and a new 15
			// leaves 12.
			if (oldScore == null || oldScore == 0 || oldScore > score) {
				levels[level] = score
			}
		}
	}

	fun setBestScore(score: Int){
		bestScore =  if(bestScore > score) bestScore else score
	}

}
