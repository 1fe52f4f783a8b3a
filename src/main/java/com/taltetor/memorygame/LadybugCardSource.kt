/*
 * Supplies the 17 ladybug pictures of one card theme as mipmap resource ids, in numbered order.
 */
package com.taltetor.memorygame

class LadybugCardSource : CardTheme {
    override fun getImageIds(): ArrayList<Int> {
        // A new list on every call, so shuffling the returned list in place never changes what the
        // next call returns.
        val resources = ArrayList<Int>()
        resources.add(R.mipmap.ladybug_0)
        resources.add(R.mipmap.ladybug_1)
        resources.add(R.mipmap.ladybug_2)
        resources.add(R.mipmap.ladybug_3)
        resources.add(R.mipmap.ladybug_4)
        resources.add(R.mipmap.ladybug_5)
        resources.add(R.mipmap.ladybug_6)
        resources.add(R.mipmap.ladybug_7)
        resources.add(R.mipmap.ladybug_8)
        resources.add(R.mipmap.ladybug_9)
        resources.add(R.mipmap.ladybug_10)
        resources.add(R.mipmap.ladybug_11)
        resources.add(R.mipmap.ladybug_12)
        resources.add(R.mipmap.ladybug_13)
        resources.add(R.mipmap.ladybug_14)
        resources.add(R.mipmap.ladybug_15)
        resources.add(R.mipmap.ladybug_16)
        return resources
    }
}
