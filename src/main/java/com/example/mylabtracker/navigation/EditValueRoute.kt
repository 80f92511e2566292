/*
 * Takes a value's id and navigates to the edit route that createRoute builds from it.
 */
package com.example.mylabtracker.navigation

import androidx.navigation.NavHostController

internal class EditValueRoute(
    private val navController: NavHostController,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.navigate(Route.EditValue.createRoute(id))
    }
}
