package com.prirofen.asleep.view.report

import androidx.fragment.app.Fragment

import kotlin.jvm.internal.Lambda

// Supplies the fragment itself as the view model owner.
class ReportDayFragmentOwnerLambda(private val ownerFragment: Fragment) : Lambda<Fragment>(0), () -> Fragment {
    /**
     * This always returns the fragment given at construction, so view models are scoped to that
     * fragment.
     */
    override fun invoke(): Fragment {
        return ownerFragment
    }
}
