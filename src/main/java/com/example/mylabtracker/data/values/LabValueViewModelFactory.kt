/*
 * Builds LabValueViewModel for ViewModelProvider, handing each instance the repository given to
 * this factory.
 */
package com.example.mylabtracker.data.values

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LabValueViewModelFactory(
    private val repository: LabValueRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also true for supertypes such as ViewModel itself; any other requested class throws
        // below.
        if (modelClass.isAssignableFrom(LabValueViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LabValueViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
