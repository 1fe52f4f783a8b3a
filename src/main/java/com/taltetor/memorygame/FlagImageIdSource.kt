/*
 * Supplies the flag theme's card pictures: each call to getImageIds builds and returns a new list
 * of seventeen mipmap resource ids in a fixed order, so a caller can reorder or trim its copy
 * without changing what later calls get.
 */
package com.taltetor.memorygame

class FlagImageIdSource : CardTheme {
    override fun getImageIds(): ArrayList<Int> {
            val ids = ArrayList<Int>()
            ids.add(R.mipmap.australia)
            ids.add(R.mipmap.brazil)
            ids.add(R.mipmap.canada)
            ids.add(R.mipmap.czech)
            ids.add(R.mipmap.france)
            ids.add(R.mipmap.indonesia)
            ids.add(R.mipmap.ireland)
            ids.add(R.mipmap.japan)
            ids.add(R.mipmap.norway)
            ids.add(R.mipmap.nz)
            ids.add(R.mipmap.paraguay)
            ids.add(R.mipmap.poland)
            ids.add(R.mipmap.spain)
            ids.add(R.mipmap.switzerland)
            ids.add(R.mipmap.thailand)
            ids.add(R.mipmap.uk)
            ids.add(R.mipmap.usa)

            return ids
        }
}
