/*
 * Hands out the host activity's default ViewModel factory; requireActivity throws if the fragment
 * is not attached when this is invoked.
 */
package com.soldelio.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider.Factory

class ActivityViewModelFactoryProducer(private val fragment: Fragment): () -> Factory {
    override fun invoke(): Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
