package com.example.mylabtracker.security

/**
 * Fixed list of the selectable security questions; id is the value stored in preferences, and
 * questionText is the German prompt.
 */
enum class SecurityQuestion(val id: String, val questionText: String) {
    FIRST_PET("first_pet", "Wie hieß dein erstes Haustier?"),
    CHILDHOOD_STREET("childhood_street", "In welcher Straße hast du als Kind gewohnt?"),
    MOTHERS_MAIDEN_NAME("mothers_maiden_name", "Wie lautet der Mädchenname deiner Mutter?"),
    FIRST_OWN_CAR_COLOR("first_own_car_color", "Welche Farbe hatte dein erstes eigenes Auto?"),
    FIRST_FAVORITE_SPORTS_TEAM("first_favorite_sports_team", "Was war dein erstes Lieblingssportteam?");

    companion object {
        /**
         * Returns null for a null or unknown id.
         */
        fun fromId(id: String?): SecurityQuestion? = values().firstOrNull { it.id == id }
    }
}
