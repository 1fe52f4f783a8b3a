/*
 * Supplies the 17 fruit and vegetable pictures of one card theme as mipmap resource ids, in a
 * fixed order.
 */
package com.taltetor.memorygame

class FruitCardSource : CardTheme {
    override fun getImageIds(): ArrayList<Int> {
        // A fresh list is built on each call, so a caller that shuffles the result in place leaves
        // later calls unaffected.
        val resources = ArrayList<Int>()
        resources.add(R.mipmap.apple)
        resources.add(R.mipmap.aubergine)
        resources.add(R.mipmap.banana)
        resources.add(R.mipmap.beans)
        resources.add(R.mipmap.blueberries)
        resources.add(R.mipmap.broccoli)
        resources.add(R.mipmap.cabbage)
        resources.add(R.mipmap.carrot)
        resources.add(R.mipmap.cheese)
        resources.add(R.mipmap.cherries)
        resources.add(R.mipmap.orange)
        resources.add(R.mipmap.pear)
        resources.add(R.mipmap.pineapple)
        resources.add(R.mipmap.radish)
        resources.add(R.mipmap.strawberry)
        resources.add(R.mipmap.tomato)
        resources.add(R.mipmap.watermelon)
        return resources
    }
}
