package com.prirofen.asleep.view.report

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.jvm.internal.Lambda

// Resolves the view model store of the owner produced by ownerProducer.
class ReportDayFragmentStoreLambda(private val ownerProducer: () -> ViewModelStoreOwner) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * ownerProducer runs on each invoke, so the store is resolved when first requested, not at
     * construction.
     */
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
