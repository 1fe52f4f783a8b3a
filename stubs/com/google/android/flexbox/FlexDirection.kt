// Stand-in for the flexbox library's FlexDirection, which no registry here serves: the one direction
// the game lays cards out in.
package com.google.android.flexbox

object FlexDirection {
    const val ROW = 0
}
