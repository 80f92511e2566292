/*
 * Starts MainActivity from freshInstall and prints every text of the first screen's semantics tree
 * under a banner line.
 */
package com.example.mylabtracker

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: launches MainActivity in Robolectric (a fresh install) and prints
 * the texts of the first screen. Not part of the test suite (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        freshInstall()
        launchApp()
        compose.waitForIdle()
        // Depth first: a node's own texts come before those of its children, so the output follows
        // the tree's order.
        fun texts(node: SemanticsNode): List<String> =
            (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                node.children.flatMap(::texts)
        println("=== MyLabTracker: first screen ===")
        // The unmerged tree keeps the children's texts that merging would fold into a parent.
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println(it) }
    }
}
