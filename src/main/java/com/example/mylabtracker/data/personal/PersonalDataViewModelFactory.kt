/*
 * Lets the ViewModel framework build PersonalDataViewModel with the given repository. Any other
 * requested class is rejected with IllegalArgumentException.
 */
package com.example.mylabtracker.data.personal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PersonalDataViewModelFactory(
    private val repository: PersonalDataRepository
) : ViewModelProvider.Factory {
    /**
     * The cast holds because the isAssignableFrom check comes before it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(PersonalDataViewModel::class.java)) {
            PersonalDataViewModel(repository) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
