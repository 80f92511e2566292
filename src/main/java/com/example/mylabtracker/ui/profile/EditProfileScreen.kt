/*
 * Edits a person's profile held by ProfileManager. It reads the active profile as state, copies
 * its values into local text, gender and year state whenever another profile id appears, and
 * writes them back only when save is tapped. Most field states are created as MutableState objects
 * and also exposed as delegated vars; the objects go to separately defined handler factories,
 * while the vars are read and written in this body. The birth year cannot be typed: a tap opens a
 * numeric keypad overlay that edits the year state directly. Save checks completeness, then either
 * updates the active profile or adds a new one, and leaves through one of two callbacks.
 */
package com.example.mylabtracker.ui.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.example.mylabtracker.ui.components.keypad.NumericKeypad

/**
 * Profile editor: edits the active profile ([editExisting]) or creates a new one, which becomes
 * active. An incomplete profile is refused with a message.
 */
@Composable
fun EditProfileScreen(
    editExisting: Boolean,
    onBack: () -> Unit,
    onSwitchProfile: () -> Unit = {},
    onProfileCompleted: () -> Unit = onBack
) {
    // The context is handed to ProfileManager on save; the profile switch row does not use it.
    val context = LocalContext.current
    // collectAsState recomposes this screen on every new value of the flow.
    val activeProfile by ProfileManager.activeProfile.collectAsState()
    // When creating, the active profile is ignored. The fields therefore start empty, and the
    // screen is always in completion mode, with the hint card and onProfileCompleted after save.
    val profile = if (editExisting) activeProfile else null
    val focusManager = LocalFocusManager.current
    // Completion mode applies when there is no profile or it has no birth year. It shows the hint
    // card, hides the profile switch and makes save call onProfileCompleted instead of onBack.
    val isMandatoryProfile = profile == null || profile?.birthYear == null

    // The holder and the delegated var refer to the same state, so a change a handler makes
    // through the holder shows up in the var and the other way round.
    val firstNameState = remember { mutableStateOf("") }
    var firstName by firstNameState
    val lastNameState = remember { mutableStateOf("") }
    var lastName by lastNameState
    val birthYearState = remember { mutableStateOf("") }
    var birthYear by birthYearState
    // The LaunchedEffect replaces this initial MALE on first composition anyway.
    val genderState = remember { mutableStateOf<Gender?>(Gender.MALE) }
    var gender by genderState
    val showKeypadState = remember { mutableStateOf(false) }
    var showKeypad by showKeypadState
    // Only the save click sets this flag, and it keeps its value until the next click, so the
    // message stays even after the user corrects the fields.
    var showIncomplete by remember { mutableStateOf(false) }

    // Keyed on the profile id, so fields reload only when a different profile becomes active. A
    // re-emission of the same profile does not overwrite what the user is typing.
    LaunchedEffect(profile?.id) {
        // orEmpty turns a missing profile or a missing name into an empty field.
        firstName = profile?.name.orEmpty()
        lastName = profile?.lastName.orEmpty()
        // A stored year of zero or below shows as an empty field, which keeps save disabled until
        // a year is entered.
        birthYear = profile?.birthYear?.takeIf { it > 0 }?.toString().orEmpty()
        // With no profile or no stored gender, the selection falls back to MALE, so the required
        // gender always has a value.
        gender = profile?.gender ?: Gender.MALE
        // Closing the keypad here stops an overlay opened for one profile from staying over
        // another profile's data.
        showKeypad = false
    }

    // The year only has to parse as an Int, so the keypad's four-digit confirm rule does not gate
    // saving. Too many digits overflow Int, toIntOrNull returns null and save stays disabled.
    val saveEnabled = firstName.isNotBlank() && birthYear.toIntOrNull() != null

    // The Box lets the keypad overlay, declared later, stack over the whole form.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = "Persönliche Daten",
                style = MaterialTheme.typography.titleLarge
            )

            // The card appears exactly when the switch row below is hidden, since both depend only
            // on isMandatoryProfile.
            if (isMandatoryProfile) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Text(
                        text = "Bitte vervollständige dein Profil.",
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }

            if (!isMandatoryProfile) {
                // Focus is cleared and the keypad closed before navigating, so neither carries
                // over to the next screen.
                OutlinedActionRow(
                    text = "Profil wechseln",
                    textStyle = MaterialTheme.typography.bodyMedium,
                    onClick = {
                        focusManager.clearFocus()
                        showKeypad = false
                        onSwitchProfile()
                    }
                )
            }

            // The asterisks in the labels mark first name, gender and birth year, the three values
            // the save logic needs.
            Card(
                modifier = Modifier.fillMaxWidth(),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The handler factory gets the holder, not the current text, so what the field
                    // shows follows whatever the handler writes into that state.
                    OutlinedTextField(
                        value = firstName,
                        onValueChange = FirstNameChanged(firstNameState),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Vorname *") },
                        singleLine = true
                    )

                    // The last name is optional and affects neither saveEnabled nor the
                    // completeness check.
                    OutlinedTextField(
                        value = lastName,
                        onValueChange = LastNameChanged(lastNameState),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nachname") },
                        singleLine = true
                    )

                    Text(
                        text = "Geschlecht *",
                        style = MaterialTheme.typography.labelLarge
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each option is marked by comparing against the current gender, so
                        // exactly one shows as chosen while gender is set.
                        GenderOption(
                            label = "Mann",
                            selected = gender == Gender.MALE,
                            onClick = SelectMale(genderState)
                        )
                        // Both options get the same holder, so picking one replaces the other.
                        GenderOption(
                            label = "Frau",
                            selected = gender == Gender.FEMALE,
                            onClick = SelectFemale(genderState)
                        )
                    }

                    // The read-only field is covered by a clickable spacer that opens the keypad
                    Box {
                        // With readOnly and a no-op change handler the field never edits itself;
                        // its text changes only through the keypad's digit and delete handlers.
                        OutlinedTextField(
                            value = birthYear,
                            onValueChange = NoOpTextChange,
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                            label = { Text("Geburtsjahr *") },
                            singleLine = true
                        )
                        Spacer(
                            modifier = Modifier
                                .matchParentSize()
                                // Clearing focus first closes the soft keyboard of a name field
                                // before the keypad overlay appears.
                                .clickable(onClick = FocusAndShowKeypad(focusManager, showKeypadState))
                        )
                    }

                }
            }

            // The flag can only be true after saveEnabled already let a click through, so this
            // message covers cases that parse but fail isComplete.
            if (showIncomplete) {
                Text(
                    text = "Profil unvollständig: Vorname und Geburtsjahr (1900–2024) angeben.",
                    color = MaterialTheme.colorScheme.error
                )
            }

            // The weighted spacer takes the remaining height and pushes the save button to the
            // bottom.
            Spacer(modifier = Modifier.weight(1f))
            // The mode is read from isMandatoryProfile as computed in this composition, before the
            // update takes effect. Names are trimmed only here, not while typing.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = saveEnabled,
                onClick = {
                    val year = birthYear.toIntOrNull() ?: return@Button
                    val chosenGender = gender ?: return@Button
                    showIncomplete = !Profile(name = firstName.trim(), gender = chosenGender, birthYear = year).isComplete
                    if (showIncomplete) return@Button
                    if (editExisting) {
                        // Reached only when a Profile built from the trimmed first name, the
                        // gender and the year passes isComplete; the last name is not part of that
                        // check.
                        ProfileManager.updateActiveProfile(context, firstName.trim(), lastName.trim(), chosenGender, year)
                    } else {
                        // Takes the same arguments as the update, and which of the two calls runs
                        // depends on editExisting alone.
                        ProfileManager.saveNewProfile(context, firstName.trim(), lastName.trim(), chosenGender, year)
                    }
                    if (isMandatoryProfile) {
                        // onProfileCompleted defaults to onBack, so unless a caller supplies
                        // another callback both branches lead to the same place.
                        onProfileCompleted()
                    } else {
                        onBack()
                    }
                }
            ) {
                Text("Speichern")
            }
        }

        // Declared after the Column inside the same Box, so it draws on top of the form. Digits go
        // straight into birthYear, so closing by tapping the backdrop keeps them, just as confirm
        // does.
        if (showKeypad) {
            // The full-size clickable backdrop receives taps before the form below it, so the form
            // cannot be used while the keypad is open, and a tap on the backdrop closes the
            // overlay.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background.copy(alpha = 0.9f))
                    .clickable(onClick = HideKeypad(showKeypadState)),
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    modifier = Modifier.padding(24.dp),
                    shape = MaterialTheme.shapes.large,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Geburtsjahr",
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Four dashes stand in while no digit has been entered.
                        Text(
                            text = if (birthYear.isEmpty()) "----" else birthYear,
                            style = MaterialTheme.typography.headlineMedium
                        )
                        // Confirm turns on at four digits; AppendBirthYearDigit caps the year there.
                        NumericKeypad(
                            maxLengthReached = birthYear.length >= 4,
                            onDigit = AppendBirthYearDigit(birthYearState),
                            onDelete = DeleteBirthYearDigit(birthYearState),
                            onConfirm = HideKeypad(showKeypadState)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Full-width bordered row that runs onClick on tap. Text is start-aligned unless centered is true.
 */
@Composable
private fun OutlinedActionRow(
    text: String,
    textStyle: TextStyle,
    centered: Boolean = false,
    onClick: () -> Unit
) {
    val fieldBorder = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)

    // The clickable modifier sits on the Surface, so the padding around the text responds to taps
    // too.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = MaterialTheme.shapes.medium,
        border = fieldBorder
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = if (centered) Alignment.Center else Alignment.CenterStart
        ) {
            Text(text = text, style = textStyle)
        }
    }
}

/**
 * Uses selectable, so the option exposes its selected state to accessibility services. The same
 * flag drives its colours and elevation.
 */
@Composable
private fun GenderOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // selectable reports the selected state and calls onClick but does not change the selection
    // itself, so the caller's onClick must update the state that feeds selected.
    Surface(
        modifier = Modifier.selectable(selected = selected, onClick = onClick),
        shape = MaterialTheme.shapes.small,
        color = if (selected) {
            // Selected options use the container colour pair, this background with
            // onPrimaryContainer text below, so the text contrast follows the background.
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surface
        },
        tonalElevation = if (selected) 2.dp else 0.dp
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = if (selected) {
                MaterialTheme.colorScheme.onPrimaryContainer
            } else {
                MaterialTheme.colorScheme.onSurface
            }
        )
    }
}
