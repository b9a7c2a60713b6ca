/*
 * Supplies ViewPager2 with three pages: day, week and month report fragments at positions 0, 1 and
 * 2. getItem lets callers retrieve a page fragment that FragmentStateAdapter has already created,
 * without creating a new one.
 */
package com.prirofen.asleep.view.report

import android.annotation.SuppressLint

import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import kotlin.reflect.full.superclasses

class ReportFragStateAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int) : Fragment {
        return when (position) {
            0 -> {
                ReportDayFragment()
            }
            1 -> {
                ReportWeekFragment()
            }
            2 -> {
                ReportMonthFragment()
            }

            else -> {
                // This branch is not reached while getItemCount returns 3; any other position
                // falls back to a day fragment.
                ReportDayFragment()
            }
        }
    }

    override fun getItemCount(): Int {
        return 3
    }

    /**
     * 获取缓存中的Fragment
     */
    @SuppressLint("RestrictedApi", "SoonBlockedPrivateApi")
    fun getItem(position: Int): Fragment? {
        // Reflection reads FragmentStateAdapter's private mFragments map, which is keyed by item
        // id. getItem returns null if FragmentStateAdapter is not a direct superclass.
        val stateAdapterClass = this::class.superclasses.find { it == FragmentStateAdapter::class } ?: return null
        val javaClass = stateAdapterClass.java
        // getDeclaredField throws NoSuchFieldException if the library has no field with this name.
        val field = javaClass.getDeclaredField("mFragments")
        field.isAccessible = true
        val mFragments: LongSparseArray<Fragment> = field.get(this) as LongSparseArray<Fragment>
        // With the default getItemId the id equals the position, so position 1 looks up key 1. A
        // page that has not been created yet, or was already removed, yields null.
        return mFragments[getItemId(position)]
    }
}
