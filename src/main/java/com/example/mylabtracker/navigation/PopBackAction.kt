/*
 * Back handler that pops the top entry off the held controller's back stack.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class PopBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
