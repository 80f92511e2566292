package com.example.mylabtracker.ui.profile

import androidx.compose.runtime.MutableState

internal class DeleteBirthYearDigit(
    private val birthYearDelegate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Deleting from an empty year is a no-op, with no state write.
        if (birthYearDelegate.value.isNotEmpty()) {
            birthYearDelegate.value = birthYearDelegate.value.dropLast(1)
        }
    }
}
