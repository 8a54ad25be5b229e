/*
 * Returns the host activity's ViewModelStore, so ViewModels kept there belong to the activity
 * rather than the fragment.
 */
package com.soldelio.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val fragment: Fragment): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
